package com.selvator.lock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.raldato.base.helper.ActivityManager;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.sqlite.SQLiteOpenbase;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.login.LoginActivity;
import com.selvator.lock.fragment.OrdersFragment;
import com.selvator.lock.itemData.UserData;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.listener.MessageListeners;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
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
		for (int i = 0; i < 2000; i++) {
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

	/** Whether a thread of that class (a request's worker, e.g. "com.selvator.lock.utils.AsyncTaskServer$TaskThread") still runs. */
	protected static boolean running(String threadClass) {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().equals(threadClass)) {
				return true;
			}
		}
		return false;
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertTrue(view.performClick());
	}

	/** Logs in through the password login screen and returns that screen. */
	protected static LoginActivity login(String certid, String password) throws Exception {
		final LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
		type(login, R.id.certid, certid);
		type(login, R.id.password, password);
		click(login, R.id.btnLogin);
		waitFor(() -> login.isFinishing());
		return login;
	}

	/** Logs in through the password login screen as operator 1001. */
	protected static void login() throws Exception {
		login(CERTID, PASSWORD);
	}

	protected static TextView view(Activity a, int id) {
		return a.findViewById(id);
	}

	protected static String text(Activity a, int id) {
		return view(a, id).getText().toString();
	}

	/** The text of the text view with that id under v. */
	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The next screen the app starts. */
	protected static Intent next() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Builds the screen the intent names, after checking it names that screen. */
	protected static <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup();
	}

	protected static DataCollection params(String... pairs) {
		DataCollection params = new DataCollection();
		for (int i = 0; i < pairs.length; i += 2) {
			params.add(new Data(pairs[i], pairs[i + 1]));
		}
		return params;
	}

	protected static String param(Intent intent, String name) {
		Object params = intent.getSerializableExtra("params");
		for (Object d : params == null ? Collections.emptyList() : (List<?>) params) {
			if (((Data) d).getName().equalsIgnoreCase(name)) {
				return ((Data) d).getStringValue();
			}
		}
		return null;
	}

	/** Lays the list out tall enough for all its rows and returns the row's view. */
	protected static View row(RecyclerView list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		return list.findViewHolderForAdapterPosition(position).itemView;
	}

	protected static int count(RecyclerView list) {
		return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
	}

	/** A slow drag by dy pixels (negative: up), ending at rest so that nothing flings. */
	protected static void drag(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 10, 300 + dy / 2, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 10, 300 + dy, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** Scrolls the layout's list to its top (dy > 0) or end, then drags by dy pixels: down refreshes, up loads more. */
	protected static void pull(View layout, final float dy) throws Exception {
		final RecyclerView list = layout.findViewById(R.id.recyclerView);
		list.scrollToPosition(dy > 0 ? 0 : list.getAdapter().getItemCount() - 1);
		waitFor(() -> {
			list.scrollBy(0, dy > 0 ? -100000 : 100000);
			return !list.canScrollVertically(dy > 0 ? -1 : 1);
		});
		drag(layout, dy);
	}

	/** The fragment of the given class inside the orders tab, or null. */
	protected static Fragment child(Main_TabHost main, Class<?> type) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof OrdersFragment) {
				for (Fragment c : f.getChildFragmentManager().getFragments()) {
					if (type.isInstance(c) && c.getView() != null) {
						return c;
					}
				}
			}
		}
		return null;
	}

	/** Waits for an alert other than the one given. */
	protected static AlertDialog dialogAfter(final AlertDialog before) throws Exception {
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d != before && d.isShowing();
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static String message(AlertDialog d) {
		return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
	}

	/** Picks the named rows of a BottomDialog's list, level by level. */
	protected static void pick(Dialog dialog, String... names) {
		ListView list = dialog.findViewById(R.id.listView);
		for (String name : names) {
			int at = position(list, name);
			list.performItemClick(null, at, at);
		}
	}

	protected static int position(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String text = item instanceof String ? (String) item : ((DataCollection) item).get("name").getStringValue();
			if (name.equals(text)) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Waits for Picasso's picture; its dispatcher batches on the looper clock, so the clock moves on too. */
	protected static void waitForPicture(final ImageView view) throws Exception {
		waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return view.getDrawable() != null;
		});
	}

	/** The push service's broadcast as MyReceiver gets it. */
	protected static void push(String action, String msgtype, String billno) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("cn.jpush.android.intent." + action)
				.setClassName(RuntimeEnvironment.getApplication(), "com.selvator.lock.receiver.MyReceiver")
				.putExtra("cn.jpush.android.EXTRA", "{\"msgtype\":\"" + msgtype + "\",\"billno\":\"" + billno
						+ "\",\"billtype\":\"" + msgtype + "\"}"));
	}
}
