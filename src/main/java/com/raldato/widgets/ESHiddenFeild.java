/*
 * Text view hidden with GONE: it takes no space but still appears in getViews, so collect and fill
 * can reach it.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 隐藏域：不显示，值取自布局的 android:text
 */
public class ESHiddenFeild extends ESTextView {

	public ESHiddenFeild(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVisibility(GONE);
	}
}
