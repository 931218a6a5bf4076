/*
 * Robolectric tests for the message list, push notifications and the version update. The helper
 * push sends a notification of a given type and bill number, and next() and open() follow the
 * screens it starts. players() must be called before the push whose sound is checked, because it
 * collects only media players created after it runs. Server rows are added through queries that
 * wrap an INSERT in SELECT ... FROM FINAL TABLE, so the insert runs through the query helper and
 * returns the new ID.
 */
package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.message.MessageActivity;
import com.selvator.lock.activity.my.MyAccountActivity;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.MessageListeners;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/** Messages, push notifications, version update. */
public class MessagesAndUpdateTest extends AppTest {

	/** The players the app creates from now on. */
	private static List<ShadowMediaPlayer> players() {
		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every data source is reported as playable with a 100 ms duration and no preparation
		// delay, so the app's player can start at once.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		// These shadow settings are static, so they apply to every player created from here on,
		// and each one's shadow is added to the returned list.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		return players;
	}

	private static DataSource sound(int raw) {
		// Builds the resource URI for a raw sound in the app's package, to compare with a player's
		// data source.
		return DataSource.toDataSource("android.resource://com.selvator.lock/" + raw);
	}

	/** My messages lists the user's messages, pull-up pages them, pull-down reloads. */
	@Test
	public void messages() throws Exception {
		login();
		Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		click(main, R.id.my_layout);
		waitFor(() -> main.findViewById(R.id.btnNews) != null);
		click(main, R.id.btnNews);
		MessageActivity m = open(MessageActivity.class, next()).get();
		RecyclerView list = m.findViewById(R.id.recyclerView);
		waitFor(() -> count(list) == 10);
		// The last loaded row is fetched before dragging up by 200 pixels, which loads the next
		// page (12 rows).
		row(list, 9);
		drag(m.findViewById(R.id.refreshLayout), -200);
		waitFor(() -> count(list) == 12);
		// The list covers the user's own messages plus those with no operator, newest first with a
		// higher msgid first on equal times; all 12 are compared row by row.
		List<Map<String, String>> rows = server.query("SELECT msgtype, msgcontent, sendtime FROM messages"
				+ " WHERE operid=? OR operid IS NULL ORDER BY sendtime DESC, msgid DESC", "1001");
		assertEquals(12, rows.size());
		for (int i = 0; i < 12; i++) {
			assertEquals(rows.get(i).get("msgtype"), text(row(list, i), R.id.msgtype));
			assertEquals(rows.get(i).get("msgcontent"), text(row(list, i), R.id.msgcontent));
			assertEquals(rows.get(i).get("sendtime"), text(row(list, i), R.id.sendtime));
		}
		// A new message for operator 1001 is inserted with the current time, so it must come first
		// after the pull-down reload.
		server.query("SELECT msgid FROM FINAL TABLE (INSERT INTO messages(operid, msgtype, msgcontent, sendtime)"
				+ " VALUES(?,?,?,LOCALTIMESTAMP))", "1001", "账户消息", "提现已到账");
		row(list, 0);
		drag(m.findViewById(R.id.refreshLayout), 300);
		// The reload returns the first page of 10, topped by the new message.
		waitFor(() -> count(list) == 10 && "提现已到账".equals(text(row(list, 0), R.id.msgcontent)));
	}

	/** A received push plays a sound and reloads performance and my account; an opened one opens MessageActivity with its bill. */
	@Test
	public void pushNotification() throws Exception {
		login();
		Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		click(main, R.id.performance_layout);
		waitFor(() -> main.findViewById(R.id.bonusmonth) != null);
		// The bonus row below is added for the current month, in yyyyMM form, so it counts toward
		// the shown monthly bonus.
		String month = new SimpleDateFormat("yyyyMM").format(new Date());
		waitForText(view(main, R.id.bonusmonth), "125.00");
		MyAccountActivity acc = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
		// Before the push, the bonus is 125.00 and the account 2660.00; the inserts add 100 to
		// each, so the push must reload them to 225.00 and 2760.00.
		waitForText(view(acc, R.id.account_money), "2660.00");
		server.query("SELECT accountid FROM FINAL TABLE (INSERT INTO accounts(operid, accounttype, accountmt, accountflag,"
				+ " accountstatus, accounttime) VALUES(?,?,?,1,?,LOCALTIMESTAMP))", "1001", "奖金", new BigDecimal("100"), "已入账");
		server.query("SELECT bonusid FROM FINAL TABLE (INSERT INTO bonus(operid, yearmonth, rewardamt) VALUES(?,?,?))",
				"1001", month, new BigDecimal("100"));
		List<ShadowMediaPlayer> players = players();
		// A received push of type 4 plays the account sound once and reloads both the performance
		// tab and the account screen.
		push("NOTIFICATION_RECEIVED", "4", "");
		waitForText(view(acc, R.id.account_money), "2760.00");
		waitForText(view(main, R.id.bonusmonth), "225.00");
		assertEquals(1, players.size());
		assertEquals(sound(R.raw.accountsound), players.get(0).getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

		// Opening the push starts MessageActivity with the bill number and type as parameters, and
		// that screen then loads its first 10 messages.
		push("NOTIFICATION_OPENED", "4", "B20180730");
		Intent opened = next();
		assertEquals("B20180730", param(opened, "billno"));
		assertEquals("4", param(opened, "billtype"));
		MessageActivity m = open(MessageActivity.class, opened).get();
		waitFor(() -> count((RecyclerView) m.findViewById(R.id.recyclerView)) == 10);
	}

	/** A closed my-account screen no longer listens for pushes. */
	@Test
	public void closedAccountStopsListening() throws Exception {
		login();
		ActivityController<MyAccountActivity> c = Robolectric.buildActivity(MyAccountActivity.class).setup();
		// The account screen registers a push listener while it lives, and destroy() removes it.
		assertTrue(MessageListeners.hasListener(c.get()));
		c.pause().stop().destroy();
		assertFalse(MessageListeners.hasListener(c.get()));
	}

	/** Other push types play the message sound; opening a push over MessageActivity replaces that screen. */
	@Test
	public void pushOtherTypeAndOpenedOverMessages() throws Exception {
		login();
		List<ShadowMediaPlayer> players = players();
		// A received push of type 1 plays the message sound instead of the account sound.
		push("NOTIFICATION_RECEIVED", "1", "");
		waitFor(() -> players.size() == 1);
		assertEquals(sound(R.raw.messagesound), players.get(0).getDataSource());

		MessageActivity shown = Robolectric.buildActivity(MessageActivity.class).setup().get();
		// Opening a push while MessageActivity is shown finishes that screen and starts a new
		// MessageActivity.
		push("NOTIFICATION_OPENED", "2", "B1");
		waitFor(() -> shown.isFinishing());
		assertEquals(MessageActivity.class.getName(), next().getComponent().getClassName());
	}

	/** A newer version is offered; 升级 hands it to DownloadManager and the finished download opens the installer; 跳过该版本 stops that version being offered. */
	@Test
	public void versionUpdate() throws Exception {
		Main_TabHost main = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		AlertDialog d = dialogAfter(null);
		assertEquals("1.修复已知问题;2.优化下单流程", message(d));
		// The positive button hands the APK download to DownloadManager: one request for the
		// server's /app.apk, typed as an Android package, saved under the Download directory.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowDownloadManager dm = shadowOf((DownloadManager) main.getSystemService(DownloadManager.class));
		waitFor(() -> dm.getRequestCount() == 1);
		ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(0));
		assertEquals(server.getBaseUrl() + "/app.apk", request.getUri().toString());
		assertEquals("application/vnd.android.package-archive", request.getMimeType().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/app.apk"));

		// The download-complete broadcast makes the app start a VIEW intent on the saved APK with
		// the package MIME type, which opens the installer.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		Intent install = next();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("/Download/app.apk"));

		// A second tab host runs the check again; dialogAfter(d) waits for a new dialog, and its
		// negative button stores version 2 as skipped.
		Main_TabHost again = Robolectric.buildActivity(Main_TabHost.class).setup().get();
		d = dialogAfter(d);
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitFor(() -> Users.getSkipVersion(RuntimeEnvironment.getApplication()) == 2);
		// The check reads the skipped version when the server's answer arrives: a sentinel shows that it did.
		Field skip = Users.class.getDeclaredField("SKIPVERSION");
		skip.setAccessible(true);
		// The private static field is set to −1 through reflection, and it must return to 2 during
		// the manual check below.
		skip.setInt(null, -1);
		click(again, R.id.my_layout);
		waitFor(() -> again.findViewById(R.id.btnVersioncheck) != null);
		click(again, R.id.btnVersioncheck);
		waitFor(() -> skip.getInt(null) == 2);
		// The latest dialog is still the one answered above, so the skipped version was not
		// offered again.
		assertEquals(d, ShadowAlertDialog.getLatestAlertDialog());
	}
}
