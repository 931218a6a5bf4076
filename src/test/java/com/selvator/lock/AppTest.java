package com.selvator.lock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.raldato.base.helper.ActivityManager;
import com.raldato.core.sqlite.SQLiteOpenbase;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.itemData.UserData;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.MessageListeners;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.server.LockServer;

/**
 * Runs the app under Robolectric against the stand-in server; requests answer on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** Operator 1001 of the seed: the top of the network, with a bank card. */
	protected static final String CERTID = "110101198203151233";
	protected static final String MOBILE = "13800010001";
	protected static final String PASSWORD = "123456";

	protected static LockServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = LockServer.start(0);
		System.setProperty("lock.server.url", server.getBaseUrl() + "/HttpService.os");
		System.setProperty("lock.cardinfo.url", server.getBaseUrl() + "/validateAndCacheCardInfo.json");
		System.setProperty("lock.web.url", server.getBaseUrl());
	}

	@AfterClass
	public static void stopServer() throws Exception {
		server.stop();
	}

	/** The app keeps its user store and screen stack in statics; each test starts from a fresh app. */
	@Before
	public void freshApp() throws Exception {
		for (Class<?> c : new Class<?>[]{Users.class, UserData.class}) {
			for (Field f : c.getDeclaredFields()) {
				if (f.getType() == UserData.class || f.getType() == android.content.SharedPreferences.class) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		while (ActivityManager.size() > 0) {
			ActivityManager.pop();
		}
		MessageListeners.clearListener();
		// the shared database handle would still point at an earlier test's copy of db.s3db
		if (SQLiteOpenbase.Db != null) {
			SQLiteOpenbase.Db.close();
			SQLiteOpenbase.Db = null;
		}
	}

	/** Idles the main looper in bounded steps until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	protected static void waitForText(final TextView view, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(view.getText().toString());
			}
		});
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Logs in through the password login screen as operator 1001. */
	protected static void login() throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.certid, CERTID);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.btnLogin);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return login.isFinishing();
			}
		});
	}
}
