/*
 * Confirmation dialog whose settings are kept in fields and applied in show, which builds a new
 * AlertDialog on every call. Setter calls made after show therefore affect only the next show. The
 * accept button is always present; the cancel button appears only when asked for. The styled
 * constructor also recolours the window and the message text.
 */
package com.raldato.widgets;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * 确认框：确定/取消按钮，点击后执行对应的监听并关闭
 */
public class ESAlert {

	private Context context;
	private String title;
	private String message;
	/**
	 * True only with the styled constructor; otherwise the colours and size are never applied.
	 */
	private boolean styled;
	private int backgroundColour;
	private int textColour;
	private float textSize;
	private boolean cancelable = true;
	private String acceptText = "确定";
	private String cancelText;
	private View.OnClickListener acceptListener;
	private View.OnClickListener cancelListener;

	public ESAlert(Context context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}

	/**
	 * @param backgroundColour 背景颜色
	 * @param textColour 文字颜色
	 * @param textSize 文字大小(sp)
	 */
	public ESAlert(Context context, String title, String message, int backgroundColour, int textColour, float textSize) {
		this(context, title, message);
		this.styled = true;
		this.backgroundColour = backgroundColour;
		this.textColour = textColour;
		this.textSize = textSize;
	}

	public void setAcceptButtonText(String text) {
		this.acceptText = text;
	}

	public void setOnAcceptButtonClickListener(View.OnClickListener listener) {
		this.acceptListener = listener;
	}

	public void setCancelButtonText(String text) {
		this.cancelText = text;
	}

	public void setOnCancelButtonClickListener(View.OnClickListener listener) {
		this.cancelListener = listener;
	}

	public void setCancelable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setCancelable(cancelable)
				.setPositiveButton(acceptText, new ButtonListener(acceptListener));
		// Setting either the cancel text or the cancel listener adds the button. The label falls
		// back to "取消" when only the listener is given.
		if (cancelText != null || cancelListener != null) {
			builder.setNegativeButton(cancelText != null ? cancelText : "取消", new ButtonListener(cancelListener));
		}
		AlertDialog dialog = builder.show();
		// Styling comes after show, because the window and its message view exist only once the
		// dialog has been created.
		if (styled) {
			dialog.getWindow().setBackgroundDrawable(new ColorDrawable(backgroundColour));
			TextView messageView = dialog.findViewById(android.R.id.message);
			// The message view is found by the platform id and skipped if it is not found.
			if (messageView != null) {
				messageView.setTextColor(textColour);
				messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			}
		}
	}

	/**
	 * 按钮点击：把按钮交给监听；对话框随后自行关闭
	 */
	private static class ButtonListener implements DialogInterface.OnClickListener {

		private View.OnClickListener listener;

		ButtonListener(View.OnClickListener listener) {
			this.listener = listener;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (listener != null) {
				// which is the button constant the dialog reports, so getButton returns the
				// pressed button.
				listener.onClick(((AlertDialog) dialog).getButton(which));
			}
		}
	}
}
