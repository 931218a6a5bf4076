/*
 * Title bar built entirely in code: a RelativeLayout 48 dp high holding three single-line white
 * TextViews. The left button is pinned to the left edge, the title is centred and the right button
 * is pinned to the right. The two constructor listeners are called from the buttons' own click
 * handlers. Activity and Fragment pass their onLeftClick and onRightClick here.
 */
package com.raldato.base.activity;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldato.base.event.OnClickedListener;

/**
 * 标题栏：左按钮（返回箭头或文字）、居中的标题、右按钮（文字或图片），在代码中创建
 */
public class UINavigationBar extends RelativeLayout {
	/** 新建标题栏的背景色 */
	public static int BACKGROUND_COLOR = 0xFF303034;

	private TextView leftButton;
	private TextView titleView;
	private TextView rightButton;

	public UINavigationBar(android.content.Context context, OnClickedListener onLeftClick, OnClickedListener onRightClick) {
		super(context);
		// BACKGROUND_COLOR is read here, so changing it affects only bars created afterwards.
		setBackgroundColor(BACKGROUND_COLOR);
		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

		leftButton = newTextView(28);
		leftButton.setText("‹");
		leftButton.setPadding(dp(14), 0, dp(14), 0);
		// Both listeners must be non-null, because they are called without a check when a button
		// is tapped.
		leftButton.setOnClickListener(view -> onLeftClick.onClicked());
		LayoutParams leftParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		leftParams.addRule(ALIGN_PARENT_LEFT);
		addView(leftButton, leftParams);

		titleView = newTextView(18);
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Centred in the whole bar, whatever the widths of the buttons.
		titleParams.addRule(CENTER_IN_PARENT);
		addView(titleView, titleParams);

		rightButton = newTextView(16);
		rightButton.setPadding(dp(14), 0, dp(14), 0);
		rightButton.setOnClickListener(view -> onRightClick.onClicked());
		LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rightParams.addRule(ALIGN_PARENT_RIGHT);
		addView(rightButton, rightParams);
	}

	public void setTitleText(String text) {
		titleView.setText(text);
	}

	/** 左按钮显示文字，代替返回箭头 */
	public void setLeftText(String text) {
		// Drops from the arrow's 28 sp to 16 sp, the same size as the right button.
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		leftButton.setText(text);
	}

	public void setLeftButtonVisibility(int visibility) {
		leftButton.setVisibility(visibility);
	}

	public void setRightText(String text) {
		rightButton.setText(text);
	}

	public void setRightButtonImage(int resId) {
		// The image goes in the left drawable slot, before any right-button text. A resId of 0
		// removes it.
		rightButton.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
	}

	private TextView newTextView(int textSizeSp) {
		TextView textView = new TextView(getContext());
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setSingleLine(true);
		return textView;
	}

	private int dp(int value) {
		// The cast truncates the float from applyDimension: 14 dp at density 1.33 is 18.62, giving
		// 18 px, whereas dip2px would round.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}
}
