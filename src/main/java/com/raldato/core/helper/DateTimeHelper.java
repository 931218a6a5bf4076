/*
 * Formats and parses dates with Locale.CHINA patterns and reads calendar fields in the default
 * time zone. Each call creates its own SimpleDateFormat, so no formatter instance is shared
 * between calls.
 */
package com.raldato.core.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间
 */
public class DateTimeHelper {

	/** 当前时间，yyyy-MM-dd HH:mm:ss */
	public static String getNow() {
		return format(new Date(), "yyyy-MM-dd HH:mm:ss");
	}

	/** 今天，yyyy-MM-dd */
	public static String getToday() {
		return format(new Date(), "yyyy-MM-dd");
	}

	/**
	 * 把 yyyy-MM-dd（可带 " HH:mm:ss"）的日期按 pattern 输出，如 ("2018-07-30", "MM月dd日") 得 "07月30日"；
	 * 读不出时为 ""
	 */
	public static String getDateString(String date, String pattern) {
		// Only the length picks the input pattern. "2018-07-30 08:15" is longer than 10 characters
		// but fails the full pattern, so "" is returned. A null date throws NullPointerException.
		String input = date.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd";
		try {
			return format(new SimpleDateFormat(input, Locale.CHINA).parse(date), pattern);
		} catch (ParseException e) {
			return "";
		}
	}

	public static int getYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	/** 当前月份，从 0 起 */
	public static int getMonth() {
		// Zero-based: July gives 6.
		return Calendar.getInstance().get(Calendar.MONTH);
	}

	/** 当前小时，0-23 */
	public static int getHour() {
		return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
	}

	private static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}
}
