package com.raldato.widgets;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待提示框
 */
public class ESProgressDialog extends ProgressDialog {

	/**
	 * @param context 上下文
	 * @param message 提示信息
	 */
	public ESProgressDialog(Context context, String message) {
		super(context);
		setMessage(message);
	}
}
