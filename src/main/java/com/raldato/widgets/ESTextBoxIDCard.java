/*
 * Validates an 18-character identity number by its format and by a weighted checksum.
 */
package com.raldato.widgets;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 身份证号码输入框
 */
public class ESTextBoxIDCard extends ESTextBox {

	private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	private static final String CHECKS = "10X98765432";

	public ESTextBoxIDCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public String validate() {
		String value = getText().toString().trim().toUpperCase();
		if (value.length() == 0) {
			return "请输入身份证号码";
		}
		// Seventeen digits followed by a digit or X. A lowercase x passes because the value was
		// upper-cased first.
		if (!value.matches("^\\d{17}[\\dX]$")) {
			return "身份证号码格式不正确";
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (value.charAt(i) - '0') * WEIGHTS[i];
		}
		// Example: seventeen 1s give a weighted sum of 100, and 100 % 11 is 1. CHECKS.charAt(1) is
		// '0', so 111111111111111110 passes.
		if (CHECKS.charAt(sum % 11) != value.charAt(17)) {
			return "身份证号码格式不正确";
		}
		return null;
	}
}
