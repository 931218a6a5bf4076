/*
 * Marks a field to receive the view whose id is the value; ViewInjectUtils.inject finds that view
 * with findViewById and assigns it.
 */
package com.raldato.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 字段绑定的视图 id
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface BindView {
	int value();
}
