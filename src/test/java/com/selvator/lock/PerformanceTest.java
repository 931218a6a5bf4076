/*
 * Robolectric tests of the performance screens for operator 1001. Each test opens screens through
 * clicks, the navigation bar and date pickers, then compares what the views show with sums and
 * rows read straight from the server's database through server.query. Every expected money value
 * comes from sum, which casts to two decimals so it matches the screen's text. Lists are read with
 * rows, which lays a RecyclerView out at a fixed size and collects the visible texts of each row.
 * An ESMaterialTabHost is always read by position: child 0 holds the tab headers and child 1 the
 * tab contents.
 */
package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.raldato.widgets.tabHost.ESMaterialTabHost;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.ChangePasswordActivity;
import com.selvator.lock.activity.yeji.YeJiFenLeiFragment;
import com.selvator.lock.activity.yeji.YeJiFenLeiQueryActivity;
import com.selvator.lock.activity.yeji.YeJiManageDetailActivity;
import com.selvator.lock.activity.yeji.YejiDetailActivity;
import com.selvator.lock.activity.yeji.YejiPaiHangMoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PerformanceTest extends AppTest {
	/**
	 * Computed once when the class loads, in the same yyyyMM form as
	 * FORMATDATETIME(createtime,'yyyyMM') and the bonus yearmonth column, so every current-month
	 * query here compares against one string.
	 */
	private static final String MONTH = new SimpleDateFormat("yyyyMM").format(new Date());

	/** Totals match the server's sums, A1-A3 tabs and fee list show, pushes 3 and 4 reload. */
	@Test
	public void performanceTab() throws Exception {
		final Main_TabHost main = openPerformance();
		// Appended to a base query to narrow it to one month; its placeholder takes the last
		// parameter passed to sum, here MONTH.
		String m = " AND FORMATDATETIME(createtime,'yyyyMM')=?";
		// Orders with orderstatus 3 are left out of every sales figure in these tests; this line
		// checks the all-time sum and the next line this month's.
		waitForText(view(main, R.id.salemoneytotal), sum("SELECT SUM(orderamt) FROM orders WHERE operid='1001' AND orderstatus<>3"));
		waitForText(view(main, R.id.salemoney), sum("SELECT SUM(orderamt) FROM orders WHERE operid='1001' AND orderstatus<>3" + m, MONTH));
		waitForText(view(main, R.id.bonus_money), sum("SELECT SUM(rewardamt) FROM bonus WHERE operid='1001'"));
		waitForText(view(main, R.id.bonusmonth), sum("SELECT SUM(rewardamt) FROM bonus WHERE operid='1001' AND yearmonth=?", MONTH));
		String fee = "SELECT COALESCE(SUM(shareamt),0) FROM shares WHERE earner='1001'";
		waitForText(view(main, R.id.manager_money), sum(fee));
		waitForText(view(main, R.id.manager_money_month), sum(fee + m, MONTH));
		ESMaterialTabHost tabs = main.findViewById(R.id.materialTabHost);
		// assertRanking needs each tab to list exactly as many names as given, and all of them, in
		// any order.
		assertRanking(tabs, 0, "王芳", "李娜");
		assertRanking(tabs, 1, "刘洋", "陈静", "杨帆");
		assertRanking(tabs, 2, "赵磊", "黄敏");
		// The fee list has no id used here: it is taken as the second sibling after the tab host
		// in the same parent, so moving views in that layout breaks this lookup.
		ViewGroup box = (ViewGroup) tabs.getParent();
		final RecyclerView fees = (RecyclerView) box.getChildAt(box.indexOfChild(tabs) + 2);
		waitFor(() -> count(fees) == 10);
		// The newest share row, ordered by createtime and then orderid, both descending, must be
		// the list's first row, with its amount as the third visible text.
		assertEquals(server.query("SELECT shareamt FROM shares WHERE earner='1001' ORDER BY createtime DESC, orderid DESC").get(0).get("shareamt"),
				rows(fees).get(0).get(2));

		// The new order by operator 1002 is expected to add a share for 1001 on the server; the
		// test relies on the kind-3 push that follows to make the screen reload the fee totals and
		// the list.
		placeOrder("1002", 1);
		push("NOTIFICATION_RECEIVED", "3", "1");
		waitForText(view(main, R.id.manager_money), sum(fee));
		waitForText(view(main, R.id.manager_money_month), sum(fee + m, MONTH));
		// After the reload the new share must head the list while the list still holds 10 rows, so
		// the reload fetches the first page again instead of appending to it.
		waitFor(() -> rows(fees).get(0).get(2).equals("128.00"));
		assertEquals(10, count(fees));
		assertEquals("王芳", rows(fees).get(0).get(0));

		// Wrapped in SELECT … FROM FINAL TABLE so the insert returns rows like every other
		// server.query call; it adds 50 to this month's bonus, and the kind-4 push must then bring
		// both bonus figures up to the new sums.
		server.query("SELECT * FROM FINAL TABLE (INSERT INTO bonus(operid, yearmonth, rewardamt) VALUES('1001', ?, 50))", MONTH);
		push("NOTIFICATION_RECEIVED", "4", "1");
		waitForText(view(main, R.id.bonus_money), sum("SELECT SUM(rewardamt) FROM bonus WHERE operid='1001'"));
		waitForText(view(main, R.id.bonusmonth), sum("SELECT SUM(rewardamt) FROM bonus WHERE operid='1001' AND yearmonth=?", MONTH));
	}

	/** bonus_money opens BonusDetailActivity with that amount and this year's bonus rows. */
	@Test
	public void bonusDetail() throws Exception {
		Main_TabHost main = openPerformance();
		String total = sum("SELECT SUM(rewardamt) FROM bonus WHERE operid='1001'");
		waitForText(view(main, R.id.bonus_money), total);
		click(main, R.id.bonus_money);
		Activity bonus = next(main);
		assertEquals(total, text(bonus, R.id.bonusMoney));
		RecyclerView list = bonus.findViewById(R.id.recyclerView);
		List<List<String>> expected = new ArrayList<>();
		// Only bonus rows whose yearmonth starts with the current year count, newest first; each
		// map's values are taken in iteration order, so the comparison assumes yearmonth comes
		// before rewardamt, matching the two texts of a list row.
		for (Map<String, String> r : server.query("SELECT yearmonth, rewardamt FROM bonus WHERE operid='1001' AND yearmonth LIKE ?"
				+ " ORDER BY yearmonth DESC", new SimpleDateFormat("yyyy").format(new Date()) + "%")) {
			expected.add(new ArrayList<>(r.values()));
		}
		waitFor(() -> count(list) == expected.size());
		assertEquals(expected, rows(list));
	}

	/** Personal and team tabs; a month range ending before its start is refused, a good one reloads both. */
	@Test
	public void rankingByKind() throws Exception {
		YeJiFenLeiFragment kinds = openRankingByKind();
		ESMaterialTabHost outer = kinds.findViewById(R.id.materialTabHost);
		ESMaterialTabHost personal = find(outer.getChildAt(1), ESMaterialTabHost.class, outer);
		assertRanking(personal, 0, "王芳", "李娜");
		assertRanking(personal, 2, "赵磊", "黄敏");
		// Navigation-bar child 2 opens the query screen. Only the end month is set, to last month,
		// so the range ends before it starts; it must be refused with this dialog while the screen
		// stays open.
		kinds.getNavigationBar().getChildAt(2).performClick();
		YeJiFenLeiQueryActivity query = (YeJiFenLeiQueryActivity) next(kinds);
		String last = lastMonth();
		click(query, R.id.querymonthend);
		pickMonth(last);
		click(query, R.id.btnOK);
		assertEquals("结束时间必须大于开始时间", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(!query.isFinishing());
		// With start and end both set to last month the range is accepted, since equal months
		// pass, and the query screen finishes.
		click(query, R.id.querymonthstart);
		pickMonth(last);
		click(query, R.id.btnOK);
		assertTrue(query.isFinishing());
		assertRanking(personal, 0, "王芳", "李娜");
		// Operator 1002's own sales in the picked month, formatted by sum, must appear in some row
		// of the personal tab that is showing.
		String own = sum("SELECT SUM(orderamt) FROM orders WHERE operid='1002' AND orderstatus<>3 AND FORMATDATETIME(createtime,'yyyyMM')=?", last);
		waitFor(() -> rows(shownList((ViewGroup) personal.getChildAt(1))).toString().contains(own));
		// Outer header tab 1 is the team ranking. Its host is found as the first tab host under
		// the content other than the personal one, because find ignores visibility and the
		// personal host can still be in the tree.
		assertTrue(((ViewGroup) outer.getChildAt(0)).getChildAt(1).performClick());
		ESMaterialTabHost team = find(outer.getChildAt(1), ESMaterialTabHost.class, outer, personal);
		assertEquals(2, ((ViewGroup) team.getChildAt(0)).getChildCount());
		assertRanking(team, 0, "王芳", "李娜");
		String sale = teamSale("1002", last);
		waitFor(() -> rows(shownList((ViewGroup) team.getChildAt(1))).toString().contains(sale));
	}

	/** A reload whose ranking comes back empty empties that tab's list. */
	@Test
	public void rankingReloadedEmpty() throws Exception {
		YeJiFenLeiFragment kinds = openRankingByKind();
		ESMaterialTabHost outer = kinds.findViewById(R.id.materialTabHost);
		ESMaterialTabHost personal = find(outer.getChildAt(1), ESMaterialTabHost.class, outer);
		assertRanking(personal, 2, "赵磊", "黄敏");
		// Setting parentid to null detaches operators 1007 and 1008, which leaves personal tab 2
		// with nobody. The finally block gives them back the parents 1004 and 1006, so later tests
		// see the same tree even when this one fails.
		String move = "SELECT operid FROM FINAL TABLE (UPDATE operators SET parentid=? WHERE operid=?)";
		server.query(move, null, "1007");
		server.query(move, null, "1008");
		try {
			kinds.getNavigationBar().getChildAt(2).performClick();
			// OK is clicked with the query screen's default months, only to make the ranking
			// reload.
			click(next(kinds), R.id.btnOK);
			RecyclerView a3 = shownList((ViewGroup) personal.getChildAt(1));
			waitFor(() -> rows(a3).isEmpty());
		} finally {
			server.query(move, "1004", "1007");
			server.query(move, "1006", "1008");
		}
	}

	/** Fee detail lists this month's rows, pages by pull-up, reloads for a picked month; an empty month says so. */
	@Test
	public void feeDetail() throws Exception {
		Main_TabHost main = openPerformance();
		click(main, R.id.btn_manager_money);
		YeJiManageDetailActivity detail = (YeJiManageDetailActivity) next(main);
		RecyclerView list = detail.findViewById(R.id.recyclerView);
		String feeRows = "SELECT COUNT(*) n FROM shares WHERE earner='1001' AND FORMATDATETIME(createtime,'yyyyMM')=?";
		// More than 10 rows this month are required so that a second page exists for the pull-up.
		int all = Integer.parseInt(server.query(feeRows, MONTH).get(0).get("n"));
		assertTrue(all > 10);
		waitFor(() -> count(list) == 10);
		// Pulling the refresh layout up by 600 pixels must load the remaining rows.
		pull(detail.findViewById(R.id.refreshLayout), -600);
		waitFor(() -> count(list) == all);
		String last = lastMonth();
		click(detail, R.id.btnDatePicker);
		pickMonth(last);
		int lastCount = Integer.parseInt(server.query(feeRows, last).get(0).get("n"));
		waitFor(() -> count(list) == lastCount);
		// The label shows the picked month as its four-digit year, 年, its two-digit month and 月.
		assertEquals(last.substring(0, 4) + "年" + last.substring(4) + "月", text(detail, R.id.datepicker));
		click(detail, R.id.btnDatePicker);
		// For a month with no share rows, the test expects the 暂无排行信息！ dialog and an empty list.
		pickMonth("201501");
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && "暂无排行信息！".equals(
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		assertEquals(0, count(list));
	}

	/** A ranking row opens that person's overall and monthly contribution rankings; 查看明细 opens the fee detail. */
	@Test
	public void rankingDetail() throws Exception {
		Main_TabHost main = openPerformance();
		ESMaterialTabHost tabs = main.findViewById(R.id.materialTabHost);
		assertRanking(tabs, 0, "王芳", "李娜");
		RecyclerView a1 = shownList((ViewGroup) tabs.getChildAt(1));
		// assertRanking has left exactly two rows, so the row clicked is 0 when its first text is
		// the first name and 1 otherwise.
		int row = rows(a1).get(0).get(0).equals("王芳") ? 0 : 1;
		assertTrue(a1.getChildAt(row).performClick());
		YejiDetailActivity detail = (YejiDetailActivity) next(main);
		ESMaterialTabHost own = detail.findViewById(R.id.materialTabHost);
		assertRanking(own, 0, "刘洋", "陈静");
		// share with a null month gives the all-time fee from operator 1004's team, which must
		// appear in the overall tab.
		assertTrue(rows(shownList((ViewGroup) own.getChildAt(1))).toString().contains(share("1004", null)));
		assertRanking(own, 1, "刘洋", "陈静");
		ViewGroup monthly = (ViewGroup) own.getChildAt(1);
		assertTrue(rows(shownList(monthly)).toString().contains(share("1004", MONTH)));
		String last = lastMonth();
		View picker = null;
		// Each visible child overwrites picker, so the button used is the one in the last visible
		// child of the monthly content.
		for (int i = 0; i < monthly.getChildCount(); i++) {
			if (monthly.getChildAt(i).getVisibility() == View.VISIBLE) {
				picker = monthly.getChildAt(i).findViewById(R.id.btnDatePicker);
			}
		}
		assertTrue(picker.performClick());
		pickMonth(last);
		waitFor(() -> rows(shownList(monthly)).toString().contains(share("1004", last)));
		detail.getNavigationBar().getChildAt(2).performClick();
		YeJiManageDetailActivity fees = (YeJiManageDetailActivity) next(detail);
		RecyclerView list = fees.findViewById(R.id.recyclerView);
		// The fee detail opened from this screen must list this month's shares on orders placed by
		// the four operators named, the set the test expects for the clicked person.
		int n = Integer.parseInt(server.query("SELECT COUNT(*) n FROM shares s JOIN orders o ON o.orderid=s.orderid WHERE s.earner='1001'"
				+ " AND o.operid IN ('1002','1004','1005','1007') AND FORMATDATETIME(s.createtime,'yyyyMM')=?", MONTH).get(0).get("n"));
		waitFor(() -> count(list) == n);
	}

	/** YejiPaiHangMoreActivity shows three ranking tabs; its right button opens ChangePasswordActivity. */
	@Test
	public void moreRanking() throws Exception {
		login();
		YejiPaiHangMoreActivity more = Robolectric.buildActivity(YejiPaiHangMoreActivity.class).setup().get();
		ESMaterialTabHost tabs = more.findViewById(R.id.materialTabHost);
		assertRanking(tabs, 0, "王芳", "李娜");
		assertRanking(tabs, 1, "刘洋", "陈静", "杨帆");
		assertRanking(tabs, 2, "赵磊", "黄敏");
		more.getNavigationBar().getChildAt(2).performClick();
		assertEquals(ChangePasswordActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
	}

	/** Sales of the operator's team (itself and two levels below) in one month. */
	private static String teamSale(String operid, String month) {
		// a is the order's operator, b its parent and c its grandparent, so an order counts when
		// the given operator is any of the three; for example, an order by 1007, whose parent is
		// 1004, counts for 1007 and for 1004.
		return sum("SELECT SUM(o.orderamt) FROM orders o JOIN operators a ON a.operid=o.operid LEFT JOIN operators b ON b.operid=a.parentid"
				+ " LEFT JOIN operators c ON c.operid=b.parentid WHERE o.orderstatus<>3 AND ? IN (a.operid, b.operid, c.operid)"
				+ " AND FORMATDATETIME(o.createtime,'yyyyMM')=?", operid, month);
	}

	/** The fee 1001 earned from the operator's team (itself and two levels below), over all time or in one month. */
	private static String share(String operid, String month) {
		// With no month the clause becomes ? IS NULL, which keeps two placeholders so operid and
		// the null month are always passed, and the condition holds.
		return sum("SELECT SUM(s.shareamt) FROM shares s JOIN orders o ON o.orderid=s.orderid JOIN operators a ON a.operid=o.operid"
				+ " LEFT JOIN operators b ON b.operid=a.parentid LEFT JOIN operators c ON c.operid=b.parentid WHERE s.earner='1001'"
				+ " AND ? IN (a.operid, b.operid, c.operid)" + (month == null ? " AND ? IS NULL" : " AND FORMATDATETIME(s.createtime,'yyyyMM')=?"),
				operid, month);
	}

	private static String lastMonth() {
		Calendar c = Calendar.getInstance();
		// Calendar.add moves the year back when needed, so in January this gives December of the
		// year before.
		c.add(Calendar.MONTH, -1);
		return new SimpleDateFormat("yyyyMM").format(c.getTime());
	}

	/** Sets the latest date picker to the 1st of the yyyyMM month and confirms it. */
	private static void pickMonth(String yyyyMM) throws Exception {
		// The main looper is idled first so the dialog opened by the preceding click is the latest
		// one, and again after confirming so the pick's effects run before the test goes on.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog counts months from 0, so the month digits minus 1 are passed; month 07
		// becomes 6.
		dialog.updateDate(Integer.parseInt(yyyyMM.substring(0, 4)), Integer.parseInt(yyyyMM.substring(4)) - 1, 1);
		assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Activity next(Activity from) throws Exception {
		// getNextStartedActivity removes the intent it returns, so each call consumes one start;
		// the assert makes a missing start fail here instead of with a null pointer.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue("no screen opened", intent != null);
		// The new activity is built from the intent's class name and gets that same intent, so its
		// extras arrive; setup takes it through create, start and resume.
		return Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
	}

	private Main_TabHost openPerformance() throws Exception {
		login();
		Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		click(main, R.id.performance_layout);
		// The salemoneytotal view appearing marks that the performance page has replaced the home
		// content.
		waitFor(() -> main.findViewById(R.id.salemoneytotal) != null);
		return main;
	}

	/** Performance tab, then its btn_moreranking. */
	private YeJiFenLeiFragment openRankingByKind() throws Exception {
		Main_TabHost main = openPerformance();
		click(main, R.id.btn_moreranking);
		return (YeJiFenLeiFragment) next(main);
	}

	private void assertRanking(ESMaterialTabHost tabs, int tab, String... names) throws Exception {
		assertTrue(((ViewGroup) tabs.getChildAt(0)).getChildAt(tab).performClick());
		final ViewGroup content = (ViewGroup) tabs.getChildAt(1);
		// The wait is for at least as many rows as names; the exact count is checked below, so
		// extra rows still fail.
		waitFor(() -> {
			RecyclerView list = shownList(content);
			return list != null && count(list) >= names.length;
		});
		List<String> shown = new ArrayList<>();
		for (List<String> row : rows(shownList(content))) {
			// A row may begin with a rank number: when the first text is all digits the name is
			// the second text, so both [1, name, amount] and [name, amount] give the name.
			shown.add(row.get(row.get(0).matches("\\d+") ? 1 : 0));
		}
		assertEquals(shown.toString(), names.length, shown.size());
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList(names)));
	}

	private static RecyclerView shownList(ViewGroup content) {
		// The first visible child of the content is taken as the selected tab's page; null means
		// no page shows, which the wait in assertRanking treats as not ready.
		for (int i = 0; i < content.getChildCount(); i++) {
			View v = content.getChildAt(i);
			if (v.getVisibility() == View.VISIBLE) {
				return find(v, RecyclerView.class);
			}
		}
		return null;
	}

	/** The first view of the type under v (in layout order), other than the ones named. */
	private static <T> T find(View v, Class<T> type, Object... not) {
		// Depth-first, the view before its children, ignoring visibility; a view listed in not is
		// skipped, but its children are still searched.
		if (type.isInstance(v) && !Arrays.asList(not).contains(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), type, not);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** The texts of each row the list shows (laid out at full height). */
	private static List<List<String>> rows(RecyclerView list) {
		// Laying out at 480 by 20000 pixels makes the RecyclerView create as many rows as fit in
		// that height, and only those created rows are read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 20000);
		List<List<String>> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			List<String> texts = new ArrayList<>();
			texts(list.getChildAt(i), texts);
			rows.add(texts);
		}
		return rows;
	}

	private static void texts(View v, List<String> out) {
		// A view that is not VISIBLE adds no text, and nothing under it does either, so indices
		// such as get(2) count visible TextViews only.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static String sum(String sql, Object... params) {
		// COALESCE turns a sum over no rows into 0 and the cast fixes two decimals, so expected
		// strings look like 0.00 or 128.00.
		return server.query("SELECT CAST(COALESCE((" + sql + "),0) AS DECIMAL(12,2)) s", params).get(0).get("s");
	}

	/** Places an order at the server's HTTP API as the given operator. */
	private static void placeOrder(String operid, int pctid) throws Exception {
		// Posts a multipart form with a small fixed PNG as its file part, buying one item of
		// product pctid for the given operator.
		RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("wsspathtype", "5")
				.addFormDataPart("operid", operid).addFormDataPart("pctid", String.valueOf(pctid)).addFormDataPart("buynums", "1")
				.addFormDataPart("recvname", "x").addFormDataPart("recvphone", "13800010002")
				.addFormDataPart("file", "p.png", RequestBody.create(MediaType.parse("image/png"), new byte[]{1, 2, 3})).build();
		String answer = new OkHttpClient().newCall(new Request.Builder().url(server.getBaseUrl() + "/HttpService.os").post(body).build())
				.execute().body().string();
		// The answer must contain result 1, the value JSONTools reads as success; otherwise the
		// raw answer becomes the failure message.
		assertTrue(answer, answer.contains("\"result\":\"1\""));
	}
}
