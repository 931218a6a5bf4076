/*
 * Button that opens the screen named in its tag when tapped.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 打开界面的按钮：点击后打开 android:tag 指定的界面（完整类名）
 */
public class ESButtonOpen extends ESButton {

	public ESButtonOpen(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Object tag = getTag();
				// An empty or missing tag makes a tap do nothing. The screen opens with no params
				// and with animation. If the view's context is not an Activity, the new-task flag
				// is added.
				if (tag != null && tag.toString().length() > 0) {
					com.raldato.base.activity.Context.pushViewController(getContext(), tag.toString(), null, true);
				}
			}
		});
	}
}
