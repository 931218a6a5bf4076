/*
 * Robolectric tests that drive the app through launch, the home page, the product list, a product
 * page, the order form and order confirmation, checking screens, toasts, started intents and the
 * rows the test server stored. Each test builds an activity and acts on its views through helpers
 * inherited from the base class (click, type, pick, waitFor, login). It follows each screen change
 * with next(), which waits for the next started intent that names a component and builds that
 * activity. AddressShadow replaces Geocoder.getFromLocation with a static list that startTheApp
 * fills before launching, so the location fix resolves to an address the test chose. orderFill is
 * the shared setup for the three order tests; it logs in first because ordering asks for a login.
 */
package com.selvator.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.activity.home.NewLockActivity;
import com.selvator.lock.activity.location.DistrictChange;
import com.selvator.lock.activity.login.LoginUsePhoneActivity;
import com.selvator.lock.activity.login.SplashScreen;
import com.selvator.lock.activity.message.MessageActivity;
import com.selvator.lock.activity.orders.OrderConfirmActivity;
import com.selvator.lock.activity.orders.OrderFillActivity;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.fragment.HomeFragment;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.widget.photoView.ActivityPhotoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

/** Start, home, products, product page, order form, order confirmation. */
public class HomeAndOrderingTest extends AppTest {

	/** The platform geocoder's answer (ShadowGeocoder keeps it per instance; the location client makes its own). */
	@Implements(Geocoder.class)
	public static class AddressShadow {
		/**
		 * Static, so every Geocoder instance the app creates gets the same answer; it stays null,
		 * and the shadowed call returns null, until a test assigns it, and it keeps its value
		 * until reassigned.
		 */
		static List<Address> addresses;

		/**
		 * The coordinates and the max count are ignored and the whole list is returned, so the fix
		 * set in startTheApp only has to exist; its values never reach the answer.
		 */
		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int max) {
			return addresses;
		}
	}

	/** The launcher intent after MainApplication: db copied, push and location started, home tab shown, city stored. */
	@Test
	@Config(shadows = AddressShadow.class)
	public void startTheApp() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		// The database asset must equal the app's database file byte for byte, which shows the
		// application copied it at startup before any screen ran.
		assertArrayEquals(read(app.getAssets().open("db.s3db")), Files.readAllBytes(app.getDatabasePath("db.s3db").toPath()));
		assertFalse("no copy on shared storage", new java.io.File(android.os.Environment.getExternalStorageDirectory(), "db.s3db").exists());
		// A log entry under the push library's tag is the only sign checked that push start-up
		// ran.
		assertFalse(ShadowLog.getLogsForTag("JPushInterface").isEmpty());
		// Permissions are granted before the splash screen starts, so the location request made at
		// launch is allowed.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.54);
		fix.setLongitude(113.93);
		fix.setTime(System.currentTimeMillis());
		// The provider is enabled and given a last known fix, so a location is available as soon
		// as the app asks for one.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		// The locality ends in 市, and the stored city name waited for below is expected without
		// that final character.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea("广东省");
		address.setLocality("深圳市");
		address.setSubLocality("南山区");
		AddressShadow.addresses = Collections.singletonList(address);

		// The launcher intent matches how the system would start the app.
		SplashScreen splash = Robolectric.buildActivity(SplashScreen.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The city is stored asynchronously once the location and the geocoder answer arrive, so
		// the test waits for it before following the splash to the tab host.
		waitFor(() -> "深圳".equals(Users.getCityName(app)));
		Main_TabHost main = next(Main_TabHost.class);
		assertTrue(splash.isFinishing());
		HomeFragment home = fragment(main, HomeFragment.class);
		assertTrue(home.isVisible());
		// The left title-bar button shows the stored city, with the same final character dropped.
		assertEquals("深圳", navButton(home, 0).getText().toString());
	}

	/** Home page loads and reloads on pull-down; city button and DistrictChange; messages need a login; a newer version alerts. */
	@Test
	public void homeTab() throws Exception {
		ActivityController<Main_TabHost> controller = Robolectric.buildActivity(Main_TabHost.class).setup();
		Main_TabHost main = controller.get();
		HomeFragment home = fragment(main, HomeFragment.class);
		WebView web = main.findViewById(R.id.webView);
		String page = server.getBaseUrl() + "/html/sy/";
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// Loading a blank page first means the URL check after the drag can only pass if the
		// pull-down really reloaded the home page.
		web.loadUrl("about:blank");
		// Dragging the refresh layout down by 390 pixels triggers the reload.
		drag(main.findViewById(R.id.refreshLayout), 390);
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		// The update dialog comes from an asynchronous version check, so the test waits for it
		// before reading the server's release notes.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("1.修复已知问题;2.优化下单流程", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		TextView left = navButton(home, 0);
		// No city is stored in this test, so the button shows its fallback label.
		assertEquals("定位", left.getText().toString());
		left.performClick();
		// The tab host is paused while DistrictChange is in front, so that resume() below runs the
		// code that rereads the chosen city and relabels the button.
		controller.pause();
		DistrictChange cities = next(DistrictChange.class);
		ListView list = cities.findViewById(R.id.cityList);
		// The row is found by its text, so the test does not depend on the list's order.
		int at = position(list, "杭州市");
		list.performItemClick(null, at, at);
		assertTrue(cities.isFinishing());
		controller.resume();
		// Resuming the tab host shows the chosen city without its final 市.
		assertEquals("杭州", left.getText().toString());

		// Index 2 is the right-hand button: logged out it opens the login screen, and after
		// login() the same click opens MessageActivity.
		navButton(home, 2).performClick();
		next(LoginUsePhoneActivity.class);
		login();
		navButton(home, 2).performClick();
		next(MessageActivity.class);
	}

	/** A link on the home page goes only to an app that takes links from a browser. */
	@Test
	public void homeLinkGoesToBrowsableApp() throws Exception {
		Main_TabHost main = Robolectric.setupActivity(Main_TabHost.class);
		WebView web = main.findViewById(R.id.webView);
		String link = server.getBaseUrl() + "/html/news/20180730/151.html";
		// A true return means the page's client took the link itself and did not load it in the
		// WebView.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		Intent opened;
		// Intents started while the screen was set up are skipped until the first VIEW intent,
		// which is the one the link produced.
		do {
			opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (!Intent.ACTION_VIEW.equals(opened.getAction()));
		assertEquals(link, opened.getDataString());
		// The browsable category limits the chooser to apps that accept links from a browser.
		assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	/** The products tab shows the server's products (model, colour, picture); WeChat / Alipay show their numbered images. */
	@Test
	public void products() throws Exception {
		Main_TabHost main = Robolectric.setupActivity(Main_TabHost.class);
		final RecyclerView list = products(main);
		// The test server answers with five products.
		assertEquals(5, list.getAdapter().getItemCount());
		View row = row(list, 0);
		assertEquals("S1", text(row, R.id.lock_name));
		assertEquals("香槟金", text(row, R.id.lock_color));
		// The picture loads asynchronously, so the test waits until the image view has it before
		// going on.
		waitForPicture(row.findViewById(R.id.lock_img));
		click(main, R.id.btnWechat);
		// Each button must open the photo viewer on a fixed drawable resource, compared by the
		// resource ID the shown drawable was created from.
		assertEquals(2131492998, shownImage(next(ActivityPhotoView.class)));
		click(main, R.id.btnAlipay);
		assertEquals(2131492865, shownImage(next(ActivityPhotoView.class)));
	}

	/** A product's picture opens its page; the page's order button asks for a login, then opens OrderFillActivity. */
	@Test
	public void productPage() throws Exception {
		Main_TabHost main = Robolectric.setupActivity(Main_TabHost.class);
		// The second row is used so that the product ID passed on below ("2") differs from the
		// first product's ID.
		row(products(main), 1).findViewById(R.id.lock_img).performClick();
		NewLockActivity page = next(NewLockActivity.class);
		assertEquals(server.getBaseUrl() + "/html/news/20180730/151.html",
				shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
		// The first click meets no login and opens the login screen; after login() the same button
		// opens the form.
		click(page, R.id.btn_order_submit);
		next(LoginUsePhoneActivity.class);
		login();
		click(page, R.id.btn_order_submit);
		OrderFillActivity fill = next(OrderFillActivity.class);
		// The form receives the product ID through its received-data parameters.
		assertEquals("2", fill.getReceiveDataParams().get("pctid").getStringValue());
	}

	/** Region picker province to district, a bad ID number refused, good input opens OrderConfirmActivity with product and address. */
	@Test
	public void fillInAnOrder() throws Exception {
		OrderFillActivity fill = orderFill();
		// The area button joins province, city and district as picked in orderFill.
		assertEquals("浙江省杭州市西湖区", text(fill, R.id.btnArea));
		// This ID number is refused, so the toast appears, and nextIntent() returning null shows
		// that no screen was started.
		type(fill, R.id.sellercertid, "110101198203151234");
		click(fill, R.id.btnCollect);
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		assertNull(nextIntent());
		type(fill, R.id.sellercertid, CERTID);
		click(fill, R.id.btnCollect);
		OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
		assertEquals("智能指纹锁", text(confirm, R.id.pctname));
		// The receiving address is the picked region followed by the street typed in orderFill,
		// while the install address is the region alone.
		assertEquals("浙江省杭州市西湖区文三路1号", text(confirm, R.id.recvaddr));
		assertEquals("浙江省杭州市西湖区", text(confirm, R.id.installaddr));
		assertEquals("王五", text(confirm, R.id.recvname));
	}

	/** Quantity and totals, missing receiver or proof refused, proof through the action sheet and picker, an HTTP error reported, order stored as shown. */
	@Test
	public void confirmAndPlaceAnOrder() throws Exception {
		OrderFillActivity fill = orderFill();
		type(fill, R.id.sellercertid, CERTID);
		click(fill, R.id.btnCollect);
		OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
		assertEquals("香槟金", text(confirm, R.id.pctcolour));
		// Unit price of the first product, with two decimals.
		assertEquals("1280.00", text(confirm, R.id.pctprice));
		// Minus at quantity 1 leaves it at 1, so the floor is 1. Then 1 +1 = 2, +1 = 3, −1 = 2,
		// and 2 × 1280.00 = 2560.00 for both the goods amount and the total.
		click(confirm, R.id.order_num_minus);
		assertEquals("1", text(confirm, R.id.buynums));
		assertEquals("1280.00", text(confirm, R.id.order_total));
		click(confirm, R.id.order_num__add);
		click(confirm, R.id.order_num__add);
		click(confirm, R.id.order_num_minus);
		assertEquals("2", text(confirm, R.id.buynums));
		assertEquals("2560.00", text(confirm, R.id.order_cpmoney));
		assertEquals("2560.00", text(confirm, R.id.order_total));

		// The receiver is checked before the payment proof: with an empty name the receiver toast
		// shows even though no proof is attached yet.
		type(confirm, R.id.recvname, "");
		click(confirm, R.id.btn_order_submit);
		assertEquals("请填写收货人信息", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.recvname, "赵六");
		click(confirm, R.id.btn_order_submit);
		assertEquals("请上传付款凭证", ShadowToast.getTextOfLatestToast());

		click(confirm, R.id.upload_image_view);
		// The upload view opens a dialog whose view with ID 1 starts the picker's image grid.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(1).performClick());
		Intent pick = nextIntent();
		assertEquals(ImageGridActivity.class.getName(), pick.getComponent().getClassName());
		File proof = File.createTempFile("proof", ".png");
		proof.deleteOnExit();
		// A real 8 × 6 PNG is written so that the upload has a readable file whose length the
		// server can record.
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", proof);
		ImageItem item = new ImageItem();
		item.path = proof.getPath();
		ArrayList<ImageItem> items = new ArrayList<>(Collections.singletonList(item));
		// This delivers the picker's result as if the user had chosen exactly one image.
		shadowOf(confirm).receiveResult(pick, ImagePicker.RESULT_CODE_ITEMS, new Intent().putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items));
		// The server URL property is pointed at a missing path so the submit gets an HTTP error
		// and the toast carries the server's reason; the finally block restores it so the retry
		// below and later tests reach the real server.
		String url = System.getProperty("lock.server.url");
		try {
			System.setProperty("lock.server.url", server.getBaseUrl() + "/missing.os");
			click(confirm, R.id.btn_order_submit);
			waitForToast("下单失败：not found");
		} finally {
			System.setProperty("lock.server.url", url);
		}
		click(confirm, R.id.btn_order_submit);
		waitForToast("已成功下单");
		// the upload's thread ends once the answer is handed on
		waitFor(() -> !running("com.selvator.lock.utils.AsyncTaskUpload$TaskThread"));
		// A successful order finishes both the confirmation screen and the form behind it.
		assertTrue(confirm.isFinishing());
		assertTrue(fill.isFinishing());
		// The newest order of operator 1001, the operator login() signs in as, is the one just
		// placed.
		Map<String, String> order = server.query("SELECT pctid, buynums, orderamt, recvname, recvphone, recvaddr, province, city, district, proof"
				+ " FROM orders WHERE operid=? ORDER BY orderid DESC LIMIT 1", "1001").get(0);
		assertEquals("1", order.get("pctid"));
		assertEquals("2", order.get("buynums"));
		assertEquals("2560.00", order.get("orderamt"));
		assertEquals("赵六", order.get("recvname"));
		assertEquals("13900001111", order.get("recvphone"));
		assertEquals("浙江省杭州市西湖区文三路1号", order.get("recvaddr"));
		// The region is stored as three separate columns.
		assertEquals("浙江省/杭州市/西湖区", order.get("province") + "/" + order.get("city") + "/" + order.get("district"));
		// The proof column is compared with the size of the uploaded file in bytes, which shows
		// the whole file arrived.
		assertEquals(String.valueOf(proof.length()), order.get("proof"));
	}

	/** Picking a region without districts after one with a district drops the old district, on both order screens. */
	@Test
	public void regionWithoutDistricts() throws Exception {
		OrderFillActivity fill = orderFill();
		// Adds to the app's local area table the city picked below; the test then expects the
		// picker to end at that city with no district chosen.
		MainApplication.DB.open().execSQL("INSERT INTO area VALUES (?, ?, ?, ?, ?)", new Object[]{441900, 440000, "东莞市", "441900", 2});
		pickDongguan(fill, R.id.btnArea);
		assertEquals("广东省东莞市", text(fill, R.id.btnArea));
		type(fill, R.id.sellercertid, CERTID);
		click(fill, R.id.btnCollect);
		OrderConfirmActivity confirm = next(OrderConfirmActivity.class);
		// After a region without districts, the confirmation screen's district is empty.
		assertEquals("", text(confirm, R.id.district));
		click(confirm, R.id.installaddr);
		// A three-level region is picked first so that a district is set, which makes the cleared
		// district after pickDongguan meaningful.
		pick(ShadowDialog.getLatestDialog(), "浙江省", "杭州市", "西湖区");
		pickDongguan(confirm, R.id.installaddr);
		assertEquals("广东省东莞市", text(confirm, R.id.installaddr));
		assertEquals("", text(confirm, R.id.district));
	}

	/** Opens the screen's region picker again and picks 广东省, 东莞市 from its first tab. */
	private static void pickDongguan(Activity screen, int button) {
		click(screen, button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Clicking the first tab returns the reopened picker to the province list before picking.
		assertTrue(((ViewGroup) dialog.findViewById(R.id.layout_tab)).getChildAt(0).performClick());
		pick(dialog, "广东省", "东莞市");
	}

	/** Logged in, products tab, first product's order button, form filled but for the ID number. */
	private static OrderFillActivity orderFill() throws Exception {
		login();
		Main_TabHost main = Robolectric.setupActivity(Main_TabHost.class);
		// The first product's order button goes straight to the form, because login() already ran.
		row(products(main), 0).findViewById(R.id.btn_createorder).performClick();
		OrderFillActivity fill = next(OrderFillActivity.class);
		click(fill, R.id.btnArea);
		pick(ShadowDialog.getLatestDialog(), "浙江省", "杭州市", "西湖区");
		type(fill, R.id.myAddress, "文三路1号");
		type(fill, R.id.sellername, "王五");
		type(fill, R.id.sellermobile, "13900001111");
		return fill;
	}

	private static RecyclerView products(Main_TabHost main) throws Exception {
		click(main, R.id.axt_layout);
		// A one-element array lets the lambda hand the found list out; the wait ends only once the
		// view exists and has an adapter.
		final RecyclerView[] list = new RecyclerView[1];
		waitFor(() -> (list[0] = main.findViewById(R.id.locks_recycler_view)) != null && list[0].getAdapter() != null);
		return list[0];
	}

	private static <T extends Fragment> T fragment(Main_TabHost main, Class<T> type) {
		// Returns the first fragment of the given type that the support fragment manager holds, or
		// fails the test if there is none.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(f)) {
				return type.cast(f);
			}
		}
		throw new AssertionError(type.getSimpleName() + " not shown");
	}

	/** A fragment's title-bar button: 0 left, 2 right. */
	private static TextView navButton(com.raldato.base.activity.Fragment fragment, int index) {
		// The root view's first child is the title bar, and its children are taken by index.
		return (TextView) ((ViewGroup) ((ViewGroup) fragment.getRootView()).getChildAt(0)).getChildAt(index);
	}

	private static int shownImage(ActivityPhotoView view) {
		// Returns the resource ID that the shown drawable was created from, for comparing with a
		// fixed resource.
		return shadowOf(((ImageView) view.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId();
	}

	/** The next started screen (permission requests skipped), or null. */
	static Intent nextIntent() {
		Intent intent;
		do {
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		} while (intent != null && intent.getComponent() == null);
		return intent;
	}

	/** Builds the screen the app started next, which must be of the given type. */
	static <T extends Activity> T next(Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		// The one-element array carries the intent out of the lambda; open builds the activity
		// from that intent.
		waitFor(() -> (intent[0] = nextIntent()) != null);
		return open(type, intent[0]).get();
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		// Reads in 8 KB chunks until read returns −1, then closes the stream.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
