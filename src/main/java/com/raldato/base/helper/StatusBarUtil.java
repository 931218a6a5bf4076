/*
 * Makes the status bar an opaque colour on Android 5.0 and later, and does nothing on older
 * versions.
 */
package com.raldato.base.helper;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏
 */
public class StatusBarUtil {

	/** 状态栏设为不透明的 color（Android 5.0 起） */
	public static void setColorNoTranslucent(Activity activity, int color) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = activity.getWindow();
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			// setStatusBarColor only takes effect once translucency is off and the window draws
			// the system bar backgrounds, so both flags are changed first.
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(color);
		}
	}
}
