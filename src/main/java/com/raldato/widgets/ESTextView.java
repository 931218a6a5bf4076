/*
 * TextView subclass with only the layout-inflation constructor; ESHiddenFeild builds on it.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 文本标签
 */
public class ESTextView extends TextView {

	public ESTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
