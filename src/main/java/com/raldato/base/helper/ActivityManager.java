/*
 * Keeps every live Activity in a static list in onCreate order, so the last element is the newest
 * screen. previous returns the screen opened just before a given one. Activity's lifecycle methods
 * add and remove the entries.
 */
package com.raldato.base.helper;

import com.raldato.base.activity.Activity;

import java.util.LinkedList;

/**
 * 存活界面的栈，按创建顺序
 */
public class ActivityManager {
	private static final LinkedList<Activity> activities = new LinkedList<Activity>();

	public static void add(Activity activity) {
		activities.add(activity);
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** 栈中 activity 下面一层的界面，没有时为 null */
	public static Activity previous(Activity activity) {
		int index = activities.indexOf(activity);
		// Both index 0 (the bottom screen) and -1 (not registered) give null.
		return index > 0 ? activities.get(index - 1) : null;
	}

	public static int size() {
		return activities.size();
	}

	/** 关闭并移除栈顶界面 */
	public static void pop() {
		// Throws NoSuchElementException when the list is empty. When the popped screen's onDestroy
		// later calls remove, there is nothing left to remove.
		activities.removeLast().finish();
	}

	/** 栈顶界面，没有时为 null */
	public static Activity last() {
		return activities.peekLast();
	}

	/** 栈底界面，没有时为 null */
	public static Activity first() {
		return activities.peekFirst();
	}
}
