package com.raldato.base.activity;

import android.content.Intent;

import com.raldato.core.parse.DataCollection;

/**
 * 打开界面
 */
public class Context {

	/**
	 * 打开类名为 className 的界面，参数放在 Intent 的 "params" 中
	 * @param animated false 时不播放切换动画
	 */
	public static void pushViewController(android.content.Context context, String className, DataCollection params, boolean animated) {
		Intent intent = new Intent();
		intent.setClassName(context, className);
		if (params != null) {
			intent.putExtra("params", params);
		}
		// 非 Activity（如 BroadcastReceiver 的上下文）须新建任务
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
		if (!animated && context instanceof android.app.Activity) {
			((android.app.Activity) context).overridePendingTransition(0, 0);
		}
	}
}
