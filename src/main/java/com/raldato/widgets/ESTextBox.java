/*
 * Edit box that Activity.validator checks. This base version accepts any input, and subclasses
 * override validate.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 文本输入框
 */
public class ESTextBox extends EditText {

	public ESTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 校验输入
	 * @return null 表示通过，否则为提示信息
	 */
	public String validate() {
		return null;
	}
}
