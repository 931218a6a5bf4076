/*
 * Plain Button subclass with the constructor used when inflating layouts.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 按钮
 */
public class ESButton extends Button {

	public ESButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
