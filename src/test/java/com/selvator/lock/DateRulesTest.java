package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldato.core.helper.DateTimeHelper;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** DateTimeHelper's rules that the performance screens' month queries and labels rest on. */
public class DateRulesTest {

	/** getDateString reads a date alone (the pickers' yyyy-MM-dd) or with its time (getNow), and gives "" when unreadable. */
	@Test
	public void dateString() {
		assertEquals("07月30日", DateTimeHelper.getDateString("2018-07-30", "MM月dd日"));
		assertEquals("201601", DateTimeHelper.getDateString("2016-01-05", "yyyyMM"));
		assertEquals("2018年07月 12:30", DateTimeHelper.getDateString("2018-07-30 12:30:00", "yyyy年MM月 HH:mm"));
		assertEquals("201512", DateTimeHelper.getDateString("2015-12-31 23:59:59", "yyyyMM"));
		assertEquals("", DateTimeHelper.getDateString("30/07/2018", "yyyyMM"));
	}

	/** getNow is yyyy-MM-dd HH:mm:ss of now; getMonth counts from 0 like Calendar, getYear is the calendar year. */
	@Test
	public void now() {
		Calendar c = Calendar.getInstance();
		String now = DateTimeHelper.getNow();
		assertTrue(now, now.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), now.substring(0, 10));
		assertEquals(c.get(Calendar.MONTH), DateTimeHelper.getMonth());
		assertEquals(Integer.parseInt(now.substring(5, 7)), DateTimeHelper.getMonth() + 1);
		assertEquals(c.get(Calendar.YEAR), DateTimeHelper.getYear());
		assertEquals(new SimpleDateFormat("yyyyMM").format(c.getTime()), DateTimeHelper.getDateString(now, "yyyyMM"));
	}
}
