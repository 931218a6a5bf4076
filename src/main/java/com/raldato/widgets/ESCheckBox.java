/*
 * CheckBox subclass with only the constructor used when inflating layouts.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 复选框
 */
public class ESCheckBox extends CheckBox {

	public ESCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
