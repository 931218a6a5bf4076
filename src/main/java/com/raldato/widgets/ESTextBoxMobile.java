/*
 * Validates an 11-digit mobile number.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 手机号码输入框
 */
public class ESTextBoxMobile extends ESTextBox {

	public ESTextBoxMobile(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String validate() {
		String value = getText().toString().trim();
		if (value.length() == 0) {
			return "请输入手机号码";
		}
		// A 1, then a digit from 3 to 9, then nine more digits: 13812345678 passes and 12812345678
		// fails.
		if (!value.matches("^1[3-9]\\d{9}$")) {
			return "手机号码格式不正确";
		}
		return null;
	}
}
