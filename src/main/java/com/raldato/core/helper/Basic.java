/*
 * Decodes URL-encoded server text, but only when it contains a %XX escape.
 */
package com.raldato.core.helper;

import java.net.URLDecoder;
import java.util.regex.Pattern;

/**
 * 基础工具
 */
public class Basic {
	private static final Pattern ENCODED = Pattern.compile("%[0-9a-fA-F]{2}");

	/**
	 * 解码服务端 URL 编码（UTF-8）的值；不含 %XX 的普通文字原样返回
	 */
	public static String decode(String value) {
		// Checking first keeps plain text intact: "a+b" is returned as is, while "a+b%20c" decodes
		// to "a b c". Input such as "%zz%20" makes the decoder throw, and the original string is
		// returned.
		if (!ENCODED.matcher(value).find()) {
			return value;
		}
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			return value;
		}
	}
}
