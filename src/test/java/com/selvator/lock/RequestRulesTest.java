/*
 * Robolectric tests of rules that login and ordering depend on. They cover
 * LoginUsePhoneActivity.validator and its toasts, JSONTools.jsonToDataTable on good, empty and
 * non-JSON answers, AsyncTaskServer's onFail for HTTP and network errors, and paging of the orders
 * list on pull-up. The error test points the lock.server.url system property at unusable addresses
 * and restores it in a finally block; fail sends one request and collects what its callbacks
 * report.
 */
package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.raldato.core.parse.DataTable;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.orders.OrdersOutsFragment;
import com.selvator.lock.utils.AsyncTaskServer;
import com.selvator.lock.utils.JSONTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Rules login and ordering rest on: input validation, answer parsing, HTTP errors, paging. */
public class RequestRulesTest extends AppTest {

	/** ESTextBoxMobile / ESTextBoxIDCard through validator(): empty, bad format, bad check digit, lower-case x, good. */
	@Test
	public void validatorMobileAndIdRules() {
		LoginUsePhoneActivity a = Robolectric.setupActivity(LoginUsePhoneActivity.class);
		// Each case holds the mobile number, the ID number and the expected toast, where null
		// means validator must pass and show no toast.
		String[][] cases = {
				{"", CERTID, "请输入手机号码"},
				{"12800010001", CERTID, "手机号码格式不正确"},
				{"1380001000", CERTID, "手机号码格式不正确"},
				{MOBILE, "", "请输入身份证号码"},
				{MOBILE, "11010119820315123", "身份证号码格式不正确"},
				{MOBILE, "1101011982031512A3", "身份证号码格式不正确"},
				{MOBILE, "110101198203151234", "身份证号码格式不正确"},
				{MOBILE, "11010119900101004x", null},
				{MOBILE, "11010119900101004X", null},
				{MOBILE, CERTID, null}};
		for (String[] c : cases) {
			type(a, R.id.mobile, c[0]);
			type(a, R.id.certid, c[1]);
			// Toasts are reset for each case, so a toast left by the previous case cannot satisfy
			// this one.
			ShadowToast.reset();
			assertEquals(c[0] + "/" + c[1], c[2] == null, a.validator());
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	/** JSONTools.jsonToDataTable on success, failure with desc, a record object, an empty record, no record, non-JSON text, no body, a quote in a value. */
	@Test
	public void jsonToolsRules() {
		JSONTools t = new JSONTools();
		DataTable dt = t.jsonToDataTable("{\"result\":\"1\",\"errcode\":\"0\",\"desc\":\"成功\",\"record\":"
				+ "[{\"createtime\":\"2018-07-30 12:30:00\",\"opername\":\"张伟\"},{\"createtime\":\"x\",\"opername\":\"null\"}]}");
		assertTrue(t.success);
		assertEquals(2, dt.size());
		// The space inside the time value is expected to be gone, and the string null is expected
		// to read as an empty value.
		assertEquals("2018-07-3012:30:00", dt.getFirst().get("createtime").getStringValue());
		assertEquals("张伟", dt.getFirst().get("opername").getStringValue());
		assertEquals("", dt.get(1).get("opername").getStringValue());

		t = new JSONTools();
		dt = t.jsonToDataTable("{\"result\":\"0\",\"errcode\":\"7\",\"desc\":\"身份证号码或密码错误\"}");
		assertFalse(t.success);
		assertEquals("身份证号码或密码错误", t.message);
		assertEquals(7, t.errcode);
		assertEquals(0, dt.size());

		t = new JSONTools();
		// A single record object gives one row; the key t_opername is read back as opername, and
		// the space inside its value stays.
		dt = t.jsonToDataTable("{\"result\":\"1\",\"record\":{\"operid\":\"1001\",\"t_opername\":\"张 伟\"}}");
		assertTrue(t.success);
		assertEquals(1, dt.size());
		assertEquals("1001", dt.getFirst().get("operid").getStringValue());
		assertEquals("张 伟", dt.getFirst().get("opername").getStringValue());

		t = new JSONTools();
		dt = t.jsonToDataTable("{\"result\":\"1\",\"record\":[{}]}");
		assertTrue(t.success);
		assertEquals(0, dt.size());
		// An answer without a record gives null, not an empty table, while a record list holding
		// one empty object gives an empty table.
		assertNull(new JSONTools().jsonToDataTable("{\"result\":\"1\"}"));

		t = new JSONTools();
		assertEquals(0, t.jsonToDataTable("<html>busy</html>").size());
		assertFalse(t.success);
		assertEquals("<html>busy</html>", t.message);

		t = new JSONTools();
		assertEquals(0, t.jsonToDataTable(null).size());
		assertFalse(t.success);

		dt = new JSONTools().jsonToDataTable("{\"result\":\"1\",\"record\":[{\"msgcontent\":\"说\\\"好\\\"了\"}]}");
		assertEquals("说\"好\"了", dt.getFirst().get("msgcontent").getStringValue());
	}

	/** AsyncTaskServer on an HTTP error (404), on a closed port and on a server that never answers (the 1 s read timeout): onFail gets the state and the message. */
	@Test
	public void asyncTaskServerHttpErrors() throws Exception {
		String url = System.getProperty("lock.server.url");
		int closed;
		// A port is bound and closed at once, so nothing listens on it for the refused-connection
		// case.
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		try {
			System.setProperty("lock.server.url", server.getBaseUrl() + "/missing.os");
			final Object[] got = fail();
			assertEquals(404, got[0]);
			assertEquals("网络请求错误！", got[1]);
			System.setProperty("lock.server.url", "http://127.0.0.1:" + closed + "/HttpService.os");
			Object[] refused = fail();
			// A connection failure reports state 0, and its message must name the port.
			assertEquals(0, refused[0]);
			assertTrue(String.valueOf(refused[1]), String.valueOf(refused[1]).contains(String.valueOf(closed)));
			// This socket listens but never accepts or writes, so the request connects and then
			// waits out its read timeout.
			try (ServerSocket silent = new ServerSocket(0)) {
				System.setProperty("lock.server.url", "http://127.0.0.1:" + silent.getLocalPort() + "/HttpService.os");
				assertEquals(0, fail()[0]);
			}
		} finally {
			System.setProperty("lock.server.url", url);
		}
	}

	/** Sends a products request and returns {state, message} of its onFail; fails the test on onSuccess or if the request's thread stays. */
	private static Object[] fail() throws Exception {
		// Slot 0 receives the state and slot 1 the message; slot 2 is set only by onSuccess.
		final Object[] got = new Object[3];
		new AsyncTaskServer(RuntimeEnvironment.getApplication(), null, ActionType.es产品获取) {
			public void onSuccess(DataTable dt) {
				got[2] = "success";
			}

			public void onFail(int state, String message) {
				got[0] = state;
				got[1] = message;
			}
		}.execute();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return got[1] != null || got[2] != null;
			}
		});
		assertNull(got[2]);
		// Waits for the request thread to end, so it cannot report into the next case.
		waitFor(() -> !running("com.selvator.lock.utils.AsyncTaskServer$TaskThread"));
		return got;
	}

	/** Each pull-up asks from the number of rows shown (pagenumstart grows by the page); past the end nothing is added. */
	@Test
	public void pagingOffsetsOnPullUp() throws Exception {
		login();
		final Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		click(main, R.id.order_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child(main, OrdersOutsFragment.class) != null;
			}
		});
		View outs = child(main, OrdersOutsFragment.class).getView();
		final RecyclerView list = outs.findViewById(R.id.recyclerView);
		View refresh = outs.findViewById(R.id.refreshLayout);
		waitFor(() -> count(list) == 10);
		// The first page holds 10 rows, and one pull-up of 300 pixels must bring in all 12 of
		// 1001's orders with status 1 or 3.
		pull(refresh, -300);
		waitFor(() -> count(list) == 12);
		List<String> expected = new ArrayList<String>();
		for (Map<String, String> r : server.query("SELECT createtime, buynums FROM orders WHERE operid=? AND orderstatus IN (1,3)"
				+ " ORDER BY createtime DESC, orderid DESC", "1001")) {
			expected.add(r.get("createtime") + "/" + r.get("buynums"));
		}
		assertEquals(expected, shown(list));
		pull(refresh, -300);
		// The second pull-up goes past the end; once translationY is back to 0, the rows must be
		// unchanged.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return list.getTranslationY() == 0;
			}
		});
		assertEquals(expected, shown(list));
	}

	private static List<String> shown(RecyclerView list) {
		List<String> rows = new ArrayList<String>();
		// Rows are visited by adapter position up to the item count, not taken from the laid-out
		// children.
		for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
			View row = row(list, i);
			rows.add(text(row, R.id.createtime) + "/" + text(row, R.id.cp_nums));
		}
		return rows;
	}
}
