/*
 * Robolectric tests of the account screens against one test server shared by the class. Each test
 * logs a user in, drives the activities with clicks, typing and drags, and waits for results that
 * arrive asynchronously. It then checks both the screens and the server's tables, which it reads
 * with SQL. The tests rely on seeded data: user 1001 has a 2660.00 balance, 700.00 withdrawn and a
 * card; 1002 starts without a card; 1003 has no card and a zero balance.
 */
package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.my.BankCardAddActivity;
import com.selvator.lock.activity.my.BankCardManageActivity;
import com.selvator.lock.activity.my.MyAccountActivity;
import com.selvator.lock.activity.my.TiXianActivity;
import com.selvator.lock.activity.my.TiXianProcessActivity;
import com.selvator.lock.itemData.Users;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** My tab, my account, bank card, withdraw, withdrawal progress. */
public class AccountTest extends AppTest {
	/**
	 * Login ids of two seeded users. The tests match 1002 to operid 1002 and 1003 to the user
	 * without a card.
	 */
	static final String CERTID_1002 = "310104198507222340";
	static final String CERTID_1003 = "440305198801093451";

	/** One server serves the class: withdrawals a test makes must not reach the next test. */
	@Before
	public void dropNewWithdrawals() {
		// The DELETE is wrapped in OLD TABLE so that it runs through query. 16 serves as the
		// highest seeded accountid, and withdraw counts its new rows as accountid>16.
		server.query("SELECT accountid FROM OLD TABLE (DELETE FROM accounts WHERE accountid>?)", 16);
	}

	/**
	 * Builds an intent for the screen with one named value in the "params" extra.
	 */
	static Intent with(Class<?> screen, String name, String value) {
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("params", params(name, value));
	}

	/** A server time "yyyy-MM-dd HH:mm:ss" as the account screens show it. */
	private static String shown(String time) {
		// Takes the month from chars 5-6, the day from chars 8-9 and the clock from chars 11-18,
		// dropping the year and anything after the seconds.
		return time.substring(5, 7) + "月" + time.substring(8, 10) + "日 " + time.substring(11, 19);
	}

	/**
	 * One operator's rows, newest first, with ties broken by the higher id. myAccount expects the
	 * list to show rows in this order.
	 */
	private static List<Map<String, String>> accountRows(String operid) {
		return server.query("SELECT accountid, accounttype, accountmt, accountflag, accountstatus, accounttime, statustime"
				+ " FROM accounts WHERE operid=? ORDER BY accounttime DESC, accountid DESC", operid);
	}

	/** My tab shows the login row, then name and masked ID; version check by hand; logout asks, then clears the user. */
	@Test
	public void myTab() throws Exception {
		// setup() takes the activity through create, start and resume.
		ActivityController<Main_TabHost> c = Robolectric.buildActivity(Main_TabHost.class).setup();
		Main_TabHost main = c.get();
		AlertDialog d = dialogAfter(null);
		click(main, R.id.my_layout);
		// The My tab is built asynchronously, so its views are awaited before they are read.
		waitFor(() -> main.findViewById(R.id.layout_login) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.layout_username).getVisibility());
		click(main, R.id.layout_login);
		assertEquals(LoginUsePhoneActivity.class.getName(), next().getComponent().getClassName());
		login();
		// Login happens after the tab is shown; the pause and resume come before the checks that
		// expect the tab to show the logged-in user.
		c.pause().resume();
		assertEquals(View.GONE, main.findViewById(R.id.layout_login).getVisibility());
		assertEquals("张伟", text(main, R.id.username));
		// The masked ID keeps the first four and last four of the 18 characters, with ten stars
		// between them.
		assertEquals("1101**********1233", text(main, R.id.idcard));

		// Version number 1 makes the check find nothing newer. The finally block restores 2 even
		// when the assert fails, because the server is shared.
		server.query("SELECT versionnum FROM FINAL TABLE (UPDATE versions SET versionnum=1)");
		try {
			click(main, R.id.btnVersioncheck);
			d = dialogAfter(d);
			assertEquals("当前已经是最新版本", message(d));
		} finally {
			server.query("SELECT versionnum FROM FINAL TABLE (UPDATE versions SET versionnum=2)");
		}
		// With version 2 back, the check offers the update notes and an 升级 button.
		click(main, R.id.btnVersioncheck);
		d = dialogAfter(d);
		assertEquals("1.修复已知问题;2.优化下单流程", message(d));
		assertEquals("升级", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		click(main, R.id.btnSignout);
		d = dialogAfter(d);
		assertEquals(main.getString(R.string.confirm_exit), message(d));
		assertTrue(Users.getLoginState(main));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Logout completes asynchronously; afterwards the operator name is empty and the main
		// screen is finishing.
		waitFor(() -> !Users.getLoginState(main));
		assertEquals("", Users.getOperName(main));
		assertTrue(main.isFinishing());
	}

	/** My account shows balance and withdrawn totals, pages its rows by pull-up; a withdrawal row opens its progress. */
	@Test
	public void myAccount() throws Exception {
		login();
		Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		click(main, R.id.my_layout);
		waitFor(() -> main.findViewById(R.id.btnMyaccount) != null);
		click(main, R.id.btnMyaccount);
		MyAccountActivity acc = open(MyAccountActivity.class, next()).get();
		// These are the seeded totals of user 1001.
		waitForText(view(acc, R.id.account_money), "2660.00");
		assertEquals("700.00", text(acc, R.id.tixian_money));
		RecyclerView list = acc.findViewById(R.id.recyclerView);
		// The first page holds 10 rows. Row 9 is fetched before the drag, because a pull-up only
		// starts once the list cannot scroll further down.
		waitFor(() -> count(list) == 10);
		row(list, 9);
		// A negative drag pulls up, which loads 5 more rows for 15 in all.
		drag(list, -200);
		waitFor(() -> count(list) == 15);
		List<Map<String, String>> rows = accountRows("1001");
		for (int i = 0; i < 15; i++) {
			View r = row(list, i);
			assertEquals(rows.get(i).get("accounttype"), text(r, R.id.money_type));
			assertEquals(rows.get(i).get("accountmt"), text(r, R.id.money_total));
			assertEquals(shown(rows.get(i).get("accounttime")), text(r, R.id.money_time));
		}
		// The newest row is a withdrawal (flag 2) that is still under review.
		assertEquals("2", rows.get(0).get("accountflag"));
		assertEquals("审核中", text(row(list, 0), R.id.money_status));
		row(list, 0).findViewById(R.id.detail_layout).performClick();
		Intent progress = next();
		assertEquals(TiXianProcessActivity.class.getName(), progress.getComponent().getClassName());
		assertEquals(rows.get(0).get("accountid"), param(progress, "accountid"));
		// credit ends at the index of the first row that is not a withdrawal.
		int credit = 0;
		while ("2".equals(rows.get(credit).get("accountflag"))) {
			credit++;
		}
		RecyclerView.ViewHolder recycled = list.findViewHolderForAdapterPosition(0);
		RecyclerView.Adapter adapter = list.getAdapter();
		// Rebinds the holder that showed row 0 to that non-withdrawal row. A reused holder must
		// not open a progress screen left over from its earlier binding.
		adapter.bindViewHolder(recycled, credit);
		// Drops the intents started earlier, so the null check below sees only what this click
		// starts.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		recycled.itemView.findViewById(R.id.detail_layout).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** With no card the bank card screen prompts; a bad number is refused, a good one saved, shown, then edited in place. */
	@Test
	public void bankCard() throws Exception {
		login(CERTID_1002, PASSWORD);
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		click(acc, R.id.btn_bankcard);
		ActivityController<BankCardManageActivity> mc = open(BankCardManageActivity.class, next());
		BankCardManageActivity manage = mc.get();
		// The third child of the navigation bar is the right-hand button, whose text tells adding
		// apart from editing.
		TextView right = (TextView) manage.getNavigationBar().getChildAt(2);
		waitForText(right, "添加");
		assertEquals(View.VISIBLE, manage.findViewById(R.id.tishi_text).getVisibility());
		assertEquals(View.GONE, manage.findViewById(R.id.cardmodle).getVisibility());

		right.performClick();
		Intent intent = next();
		// A new card gets no bankseq; the edit below passes the saved card's bankseq.
		assertEquals(null, param(intent, "bankseq"));
		BankCardAddActivity add = open(BankCardAddActivity.class, intent).get();
		type(add, R.id.cardholder, "王芳");
		// The two numbers differ only in their last digit: the one ending in 4 fails the Luhn
		// check digit and is refused, and the one ending in 3 passes it.
		type(add, R.id.bankcard, "6228480012345678904");
		click(add, R.id.addcard);
		waitForToast("银行卡号有误");
		assertFalse(add.isFinishing());
		type(add, R.id.bankcard, "6228480012345678903");
		click(add, R.id.addcard);
		waitForToast("设置银行卡成功");
		assertTrue(add.isFinishing());
		// Exactly one card is saved for 1002, with bank code ABC and the typed holder name.
		List<Map<String, String>> cards = server.query("SELECT bankseq, bankcard, bankcode, cardholder FROM bankcards WHERE operid=?", "1002");
		assertEquals(1, cards.size());
		assertEquals("ABC", cards.get(0).get("bankcode"));
		assertEquals("王芳", cards.get(0).get("cardholder"));

		mc.pause().resume();
		waitForText(view(manage, R.id.banknumber), "6228480012345678903");
		assertEquals("ABC", text(manage, R.id.bankname));
		assertEquals("王芳", text(manage, R.id.cardholder));
		assertEquals(View.VISIBLE, manage.findViewById(R.id.cardmodle).getVisibility());
		assertEquals("编辑", right.getText().toString());

		right.performClick();
		intent = next();
		assertEquals(cards.get(0).get("bankseq"), param(intent, "bankseq"));
		add = open(BankCardAddActivity.class, intent).get();
		type(add, R.id.cardholder, "王芳");
		type(add, R.id.bankcard, "6217001234567890122");
		click(add, R.id.addcard);
		// Editing replaces the card in place: the newest row changes to CCB and 1002 still has
		// only one card.
		waitFor(() -> "CCB".equals(server.query("SELECT bankcode FROM bankcards WHERE operid=? ORDER BY bankseq DESC", "1002").get(0).get("bankcode")));
		assertEquals(1, server.query("SELECT bankseq FROM bankcards WHERE operid=?", "1002").size());
	}

	/** A card-info service out of reach, or a card the server refuses, leaves the add screen open with a message. */
	@Test
	public void bankCardNotSavedStaysOpen() throws Exception {
		login(CERTID_1002, PASSWORD);
		BankCardAddActivity add = Robolectric.buildActivity(BankCardAddActivity.class).setup().get();
		// A blank holder name, so once the card lookup works again the second submit fails on the
		// name.
		type(add, R.id.cardholder, " ");
		type(add, R.id.bankcard, "6228480012345678903");
		String cardinfo = System.getProperty("lock.cardinfo.url");
		// GetBankCardInfo.getBankInfo builds its url from this property, so pointing it at port 1
		// on localhost makes the lookup fail.
		System.setProperty("lock.cardinfo.url", "http://127.0.0.1:1/validateAndCacheCardInfo.json");
		try {
			click(add, R.id.addcard);
		} finally {
			System.setProperty("lock.cardinfo.url", cardinfo);
		}
		// The toast is read without waiting, so the failed lookup's message must already be shown
		// when the click returns.
		assertEquals("银行卡信息查询失败", ShadowToast.getTextOfLatestToast());
		click(add, R.id.addcard);
		waitForToast("请输入持卡人姓名");
		assertFalse(add.isFinishing());
	}

	/** Withdraw shows balance and card, btn_total fills the amount, submit records the typed amount and the balance drops by it. */
	@Test
	public void withdraw() throws Exception {
		login();
		ActivityController<MyAccountActivity> ac = Robolectric.buildActivity(MyAccountActivity.class).setup();
		MyAccountActivity acc = ac.get();
		waitForText(view(acc, R.id.account_money), "2660.00");
		click(acc, R.id.btn_tixian);
		TiXianActivity tx = open(TiXianActivity.class, next()).get();
		// The account screen stays paused while the withdraw screen is open. It is resumed later
		// so that it reloads its totals.
		ac.pause();
		waitForText(view(tx, R.id.total_money), "2660.00");
		waitForText(view(tx, R.id.card_info), "6222020200112345679");
		// Submit stays disabled until an amount is filled in.
		assertFalse(tx.findViewById(R.id.btn_tixian).isEnabled());
		click(tx, R.id.btn_total);
		assertEquals("2660.00", text(tx, R.id.tixian_money));
		assertTrue(tx.findViewById(R.id.btn_tixian).isEnabled());
		type(tx, R.id.tixian_money, "500");
		click(tx, R.id.btn_tixian);
		waitForToast("提现成功");
		assertTrue(tx.isFinishing());
		List<Map<String, String>> made = server.query("SELECT accountmt, accountflag, bankcard, drawstatus FROM accounts"
				+ " WHERE operid=? AND accountid>?", "1001", 16);
		assertEquals(1, made.size());
		assertEquals("500.00", made.get(0).get("accountmt"));
		assertEquals("2", made.get(0).get("accountflag"));
		assertEquals("6222020200112345679", made.get(0).get("bankcard"));
		ac.resume();
		// 2660.00 - 500 leaves 2160.00, and 700.00 + 500 gives 1200.00 withdrawn.
		waitForText(view(acc, R.id.account_money), "2160.00");
		waitForText(view(acc, R.id.tixian_money), "1200.00");
	}

	/** A withdraw screen whose balance went stale is refused by the server with its message, and nothing is recorded. */
	@Test
	public void withdrawOverBalanceRefused() throws Exception {
		login();
		TiXianActivity first = Robolectric.buildActivity(TiXianActivity.class).setup().get();
		TiXianActivity second = Robolectric.buildActivity(TiXianActivity.class).setup().get();
		// Both screens load the same balance and fill in the full 2660.00. After the first one
		// submits, the second one's amount exceeds the balance that is left.
		for (TiXianActivity tx : new TiXianActivity[]{first, second}) {
			waitForText(view(tx, R.id.total_money), "2660.00");
			waitForText(view(tx, R.id.card_info), "6222020200112345679");
			click(tx, R.id.btn_total);
		}
		click(first, R.id.btn_tixian);
		waitForToast("提现成功");
		click(second, R.id.btn_tixian);
		waitForToast("提现金额超过可提金额");
		assertFalse(second.isFinishing());
		// Only the first withdrawal is recorded.
		assertEquals(1, server.query("SELECT accountid FROM accounts WHERE accountid>?", 16).size());
	}

	/** Without a card the withdraw screen shows the server's message and its submit stays disabled. */
	@Test
	public void withdrawWithoutCard() throws Exception {
		login(CERTID_1003, PASSWORD);
		TiXianActivity tx = Robolectric.buildActivity(TiXianActivity.class).setup().get();
		waitForToast("您还没有添加银行卡");
		waitForText(view(tx, R.id.total_money), "0.00");
		click(tx, R.id.btn_total);
		assertEquals("0.00", text(tx, R.id.tixian_money));
		assertEquals("", text(tx, R.id.card_info));
		assertFalse(tx.findViewById(R.id.btn_tixian).isEnabled());
	}

	/** A paid withdrawal's row opens its progress: time, amount, card, status and its time. */
	@Test
	public void withdrawalProgress() throws Exception {
		login();
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		RecyclerView list = acc.findViewById(R.id.recyclerView);
		waitFor(() -> count(list) == 10);
		List<Map<String, String>> rows = accountRows("1001");
		int paid = 0;
		// Index of the newest row whose status is 已到账; the same position in the list is clicked
		// below.
		while (!"已到账".equals(rows.get(paid).get("accountstatus"))) {
			paid++;
		}
		row(list, paid).findViewById(R.id.detail_layout).performClick();
		TiXianProcessActivity p = open(TiXianProcessActivity.class, next()).get();
		waitForText(view(p, R.id.result_text), "已到账");
		assertEquals(shown(rows.get(paid).get("accounttime")), text(p, R.id.create_time));
		assertEquals("500.00", text(p, R.id.tixian_money));
		assertEquals("6222020200112345679", text(p, R.id.tixian_bankcard));
		assertEquals(shown(rows.get(paid).get("statustime")), text(p, R.id.result_time));
		// A paid withdrawal has no reason, so result_desc is removed from the layout.
		assertEquals(View.GONE, p.findViewById(R.id.result_desc).getVisibility());
	}

	/** A refused withdrawal shows its status, time and the reason; one in progress shows no result time or reason. */
	@Test
	public void withdrawalProgressRefusedAndPending() throws Exception {
		login();
		// drawstatus 3 is taken as refused and 1 as in progress, matching the 已驳回 and pending
		// checks below.
		Map<String, String> refused = server.query("SELECT accountid, statustime, verifydesc FROM accounts WHERE drawstatus=3").get(0);
		TiXianProcessActivity p = Robolectric.buildActivity(TiXianProcessActivity.class,
				with(TiXianProcessActivity.class, "accountid", refused.get("accountid"))).setup().get();
		waitForText(view(p, R.id.result_text), "已驳回");
		assertEquals("300.00", text(p, R.id.tixian_money));
		assertEquals(shown(refused.get("statustime")), text(p, R.id.result_time));
		assertEquals(View.VISIBLE, p.findViewById(R.id.result_desc).getVisibility());
		assertEquals(refused.get("verifydesc"), text(p, R.id.result_desc));

		String pending = server.query("SELECT accountid FROM accounts WHERE drawstatus=1").get(0).get("accountid");
		p = Robolectric.buildActivity(TiXianProcessActivity.class, with(TiXianProcessActivity.class, "accountid", pending)).setup().get();
		waitForText(view(p, R.id.tixian_money), "200.00");
		assertEquals("", text(p, R.id.result_time));
		// A pending withdrawal keeps the space of result_desc (INVISIBLE), while a paid one
		// removes it (GONE).
		assertEquals(View.INVISIBLE, p.findViewById(R.id.result_desc).getVisibility());
	}
}
