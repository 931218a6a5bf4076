/*
 * Sets up process-wide state when the app starts: a static database handle, a crash handler, the
 * navigation bar colour and push messaging. It also offers static factories for a configured image
 * picker and a photo-source action sheet, plus accessors for the running application object.
 * mInstance and DB are filled in onCreate, so reading them before that returns null.
 */
package com.selvator.lock.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Color;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.raldato.base.activity.UINavigationBar;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.raldato.widgets.ESActionSheet;
import com.selvator.lock.utils.DatabaseTools;
import com.selvator.lock.utils.ExceptionHandler;
import com.selvator.lock.utils.PicassoImageLoader;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.view.CropImageView;

public class MainApplication extends Application {

	private static final String TAG = "QApplication";
	public static SQLiteDatabase DB;
	public static MainApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup step, so getInstance already returns this object while
		// those steps run.
		mInstance = this;
		// DatabaseTools.write runs before the SQLiteDatabase handle is opened on the same context.
		DatabaseTools.write(this);
		DB = new SQLiteDatabase(this);
		ExceptionHandler.getInstance().init(getApplicationContext());

		// A static colour shared by every navigation bar built after this point.
		UINavigationBar.BACKGROUND_COLOR = Color.parseColor("#303034");
		// 网络变化广播的过滤器
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("android.intent.action.SCREEN_ON");

		setupJiGuang();
	}

	private void setupJiGuang() {

		// Debug mode is switched on before init runs.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}

	public static ImagePicker getImagePicker(boolean crop, boolean save, int limit, int focusWidth, int focusHeight, int outX, int outY) {
		// Each call rewrites every setting listed here on the returned instance, so values from an
		// earlier call do not remain for these fields.
		ImagePicker imagePicker = ImagePicker.getInstance();
		imagePicker.setImageLoader(new PicassoImageLoader());
		imagePicker.setShowCamera(true);
		imagePicker.setCrop(crop);
		imagePicker.setSaveRectangle(save);
		imagePicker.setSelectLimit(limit);
		imagePicker.setStyle(CropImageView.Style.RECTANGLE);
		imagePicker.setFocusWidth(focusWidth);
		imagePicker.setFocusHeight(focusHeight);
		imagePicker.setOutPutX(outX);
		imagePicker.setOutPutY(outY);
		return imagePicker;
	}

	public static ESActionSheet getActionSheetPicker(Activity context, View parentView, ESActionSheet.OnActionSheetClickListener listener) {
		// Item order is take photo, choose from album, then cancel.
		String[] items = {"拍照", "相册选择", "取消"};
		ESActionSheet actionSheet = new ESActionSheet(context, parentView, items);
		actionSheet.setOnActionSheetClickListener(listener);
		return actionSheet;
	}

	public static MainApplication get(Context context) {
		// Throws ClassCastException if the application context is not a MainApplication.
		return (MainApplication) context.getApplicationContext();
	}

	public static MainApplication getInstance() {
		return mInstance;
	}

}
