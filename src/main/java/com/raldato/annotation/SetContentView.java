/*
 * Names the layout resource that Activity.createRootView inflates below the title bar. The
 * annotation is not marked @Inherited, so getAnnotation on a subclass does not see one placed on a
 * superclass.
 */
package com.raldato.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 界面的布局
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SetContentView {
	int value();
}
