/*
 * Robolectric tests for password login, code login, password change and the orders tab. Each test
 * drives a screen through inherited helpers and then checks what Users stored and the rows the
 * test server holds. Codes the app asks for are read back with server.lastCode. finishing(a)
 * builds the condition used to wait for a screen to close after a successful request.
 */
package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.ChangePasswordActivity;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.orders.OrderDetailActivity;
import com.selvator.lock.activity.orders.OrdersCompFragment;
import com.selvator.lock.activity.orders.OrdersOutsFragment;
import com.selvator.lock.itemData.Users;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Password login, phone login, change password, orders. */
public class LoginAndOrdersTest extends AppTest {

	/** A wrong password shows the server's message; btn_changpsw opens ChangePasswordActivity; the right password stores the operator. */
	@Test
	public void passwordLogin() throws Exception {
		final LoginActivity a = Robolectric.setupActivity(LoginActivity.class);
		// With a wrong password the server's message is shown as a toast, the screen stays open
		// and no login state is stored.
		type(a, R.id.certid, CERTID);
		type(a, R.id.password, "000000");
		click(a, R.id.btnLogin);
		waitForToast("身份证号码或密码错误");
		assertFalse(a.isFinishing());
		assertFalse(Users.getLoginState(a));
		click(a, R.id.btn_changpsw);
		// The change-password intent is taken from the login screen's own queue and built, so that
		// ChangePasswordActivity starts; the test then returns to the still-open login screen.
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(ChangePasswordActivity.class, next).setup();
		type(a, R.id.password, PASSWORD);
		click(a, R.id.btnLogin);
		// A successful login closes the screen, and the operator's number, name, ID number and
		// mobile are stored through Users.
		waitFor(finishing(a));
		assertTrue(Users.getLoginState(a));
		assertEquals("1001", Users.getOperNo(a));
		assertEquals("张伟", Users.getOperName(a));
		assertEquals(CERTID, Users.getIdCard(a));
		assertEquals(MOBILE, Users.getMobile(a));
	}

	/** The countdown button asks for a code only when validator() passes; the code logs in and sets getLoged. */
	@Test
	public void phoneLogin() throws Exception {
		final String mobile = "13800010003";
		final LoginUsePhoneActivity a = Robolectric.setupActivity(LoginUsePhoneActivity.class);
		TextView countDown = a.findViewById(R.id.btnCountDown);
		type(a, R.id.mobile, mobile);
		// This ID number differs from the accepted one only in its last character and is refused,
		// so no code reaches the server.
		type(a, R.id.certid, "440305198801093452");
		countDown.performClick();
		waitForToast("身份证号码格式不正确");
		// The countdown button is disabled right after the click even though validation failed;
		// advancing the main looper 61 seconds runs the countdown out and restores its label.
		assertFalse(countDown.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(countDown.isEnabled());
		assertEquals("获取验证码", countDown.getText().toString());
		// No code was issued for this mobile, which confirms the refused click sent nothing.
		assertNull(server.lastCode(mobile));
		type(a, R.id.certid, "440305198801093451");
		countDown.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode(mobile) != null;
			}
		});
		// getLoged stays false until the code login succeeds.
		assertFalse(Users.getLoged(a));
		type(a, R.id.validatecode, server.lastCode(mobile));
		click(a, R.id.btnLogin);
		waitFor(finishing(a));
		assertTrue(Users.getLoged(a));
		assertTrue(Users.getLoginState(a));
		assertEquals("1003", Users.getOperNo(a));
		assertEquals("李娜", Users.getOperName(a));
		assertEquals(mobile, Users.getMobile(a));
		assertEquals("440305198801093451", Users.getIdCard(a));
	}

	/** Code plus new password change it at the server and the new one logs in; the eye box shows and hides it. */
	@Test
	public void changePassword() throws Exception {
		final String mobile = "13800010002", certid = "310104198507222340";
		final ChangePasswordActivity a = Robolectric.setupActivity(ChangePasswordActivity.class);
		type(a, R.id.mobile, mobile);
		type(a, R.id.certid, certid);
		a.findViewById(R.id.btnCountDown).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return server.lastCode(mobile) != null;
			}
		});
		type(a, R.id.validatecode, server.lastCode(mobile));
		type(a, R.id.newpassword, "654321");
		TextView pwd = a.findViewById(R.id.newpassword);
		// Each click toggles the password field between shown and hidden: the first shows it, the
		// second hides it again.
		a.findViewById(R.id.btnEye).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		a.findViewById(R.id.btnEye).performClick();
		assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
		click(a, R.id.btnChangePwd);
		waitFor(finishing(a));
		// The server holds the new password for operator 1002, and logging in with it returns a
		// context whose stored operator number is 1002.
		assertEquals("654321", server.query("SELECT password FROM operators WHERE operid=?", "1002").get(0).get("password"));
		assertEquals("1002", Users.getOperNo(login(certid, "654321")));
	}

	/** Orders tab titles carry the counts; lists page; a row opens its detail; cancel asks, cancels at the server, drops the row. */
	@Test
	public void orders() throws Exception {
		login();
		ActivityController<Main_TabHost> screen = Robolectric.buildActivity(Main_TabHost.class).setup();
		final Main_TabHost main = screen.get();
		click(main, R.id.order_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return main.findViewById(R.id.materialTabHost) != null;
			}
		});
		final ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.materialTabHost)).getChildAt(0);
		// The tab titles carry counts from the server: 11 unshipped, 4 shipped.
		waitForText((TextView) tabs.getChildAt(0), "未发货(11)");
		assertEquals("已发货(4)", ((TextView) tabs.getChildAt(1)).getText().toString());
		Fragment outs = child(main, OrdersOutsFragment.class);
		final RecyclerView list = outs.getView().findViewById(R.id.recyclerView);
		// The first page shows 10 rows; pulling up (−300) adds the next page for 12 rows in all.
		waitFor(() -> count(list) == 10);
		View refresh = outs.getView().findViewById(R.id.refreshLayout);
		pull(refresh, -300);
		waitFor(() -> count(list) == 12);
		// Pause and resume reload the list back to its first page of 10 rows.
		screen.pause().resume();
		waitFor(() -> count(list) == 10);
		pull(refresh, -300);
		waitFor(() -> count(list) == 12);
		// Pulling down (+300) reloads the first page, dropping the appended rows.
		pull(refresh, 300);
		waitFor(() -> count(list) == 10);

		// The expected order of the list is newest createtime first, with a higher orderid first
		// on equal times, over statuses 1 and 3.
		List<Map<String, String>> rows = server.query("SELECT orderid, createtime, recvname FROM orders"
				+ " WHERE operid=? AND orderstatus IN (1,3) ORDER BY createtime DESC, orderid DESC", "1001");
		View row = row(list, 0);
		assertEquals(rows.get(0).get("createtime"), text(row, R.id.createtime));
		row.findViewById(R.id.btn_getmore).performClick();
		// The detail screen is built from the intent the row's button started, and must show that
		// row's order.
		OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(rows.get(0).get("orderid"), text(detail, R.id.orderid));
		assertEquals(rows.get(0).get("recvname"), text(detail, R.id.recvname));

		final String id = rows.get(0).get("orderid");
		// Cancelling asks for confirmation first; only the positive button sends the cancel.
		row.findViewById(R.id.btnCancel).performClick();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要取消当前订单吗？", shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the cancel the row leaves the list (9 rows) and the server marks the order status
		// 3.
		waitFor(() -> count(list) == 9);
		assertEquals("3", server.query("SELECT orderstatus FROM orders WHERE orderid=?", id).get(0).get("orderstatus"));
		assertEquals(rows.get(1).get("createtime"), text(row(list, 0), R.id.createtime));
		// the row that moves up into a cancel button's holder is an order cancelled before
		View cancelled = row(list, 2);
		assertEquals("已取消", text(cancelled, R.id.orderstatus));
		assertEquals(View.GONE, cancelled.findViewById(R.id.btnCancel).getVisibility());

		// The second tab creates OrdersCompFragment on demand, so the test waits until it exists
		// before reading its list.
		tabs.getChildAt(1).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return child(main, OrdersCompFragment.class) != null;
			}
		});
		RecyclerView shipped = child(main, OrdersCompFragment.class).getView().findViewById(R.id.recyclerView);
		waitFor(() -> count(shipped) == 4);
		// Shipped orders hide the cancel button.
		assertEquals(View.GONE, row(shipped, 0).findViewById(R.id.btnCancel).getVisibility());
	}

	/**
	 * Condition for waitFor that turns true once the given activity is finishing.
	 */
	static Callable<Boolean> finishing(final android.app.Activity a) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		};
	}
}
