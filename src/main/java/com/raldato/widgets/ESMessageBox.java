/*
 * Message dialog whose builder is prepared once in the constructor; each show builds a new dialog
 * from it.
 */
package com.raldato.widgets;

import android.app.AlertDialog;
import android.content.Context;

/**
 * 消息框：一个“确定”按钮，点击关闭
 */
public class ESMessageBox {

	private AlertDialog.Builder builder;

	public ESMessageBox(Context context, String title, String message) {
		// A null click listener means the button only closes the dialog.
		builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("确定", null);
	}

	public void show() {
		builder.show();
	}
}
