/*
 * Assigns views to @BindView fields by reflection, walking from the object's own class up through
 * its superclasses.
 */
package com.raldato.annotation;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

/**
 * 按 @BindView 绑定视图
 */
public class ViewInjectUtils {

	/**
	 * 绑定界面的 @BindView 字段，再次调用只是重新赋同样的视图
	 */
	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	/**
	 * 在 root 中查找 target 及其父类（android.* 以下）中 @BindView 字段的视图并赋值
	 */
	public static void inject(Object target, View root) {
		// The walk stops at the first class whose name starts with "android.", so fields of
		// framework and support-library classes are never scanned.
		for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				BindView bindView = field.getAnnotation(BindView.class);
				if (bindView == null) {
					continue;
				}
				field.setAccessible(true);
				try {
					// findViewById returns null when root has no such id, and the field is then
					// set to null. If the field's type does not fit the view, Field.set throws
					// IllegalArgumentException, which is not caught here.
					field.set(target, root.findViewById(bindView.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}
}
