/*
 * Bottom-sheet dialog built in code: a vertical column of full-width buttons, one per item, each
 * with its position as its id. A tap dismisses the dialog and then passes the tapped button to the
 * listener.
 */
package com.raldato.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 底部选择菜单：每项一个按钮，按钮 id 为该项的序号
 */
public class ESActionSheet {

	/**
	 * 选择监听，view.getId() 为所选项的序号
	 */
	public interface OnActionSheetClickListener {
		void onClick(View view);
	}

	private Dialog dialog;
	private OnActionSheetClickListener listener;

	public ESActionSheet(Activity context, View parent, String[] items) {
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		// Ids run from 0 to items.length - 1, so items {"Camera", "Album"} get ids 0 and 1.
		for (int i = 0; i < items.length; i++) {
			Button button = new Button(context);
			button.setId(i);
			button.setText(items[i]);
			// The listener field is read at tap time, so it can be set after construction. With no
			// listener set, a tap only dismisses the dialog.
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					dialog.dismiss();
					if (listener != null) {
						listener.onClick(view);
					}
				}
			});
			layout.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		dialog.setContentView(layout);
		Window window = dialog.getWindow();
		// Done after setContentView so the window sits at the bottom and spans the full width.
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setOnActionSheetClickListener(OnActionSheetClickListener listener) {
		this.listener = listener;
	}

	public void show() {
		dialog.show();
	}
}
