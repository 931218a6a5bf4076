/*
 * Places phone calls and reads the system call log. call first writes one row per bill number
 * found in Users.BILLNO to the local database through spTelPhoneCallListAdd, all rows sharing one
 * timestamp. It then either dials directly or handles a missing CALL_PHONE permission.
 * getLatestCallTime queries the call log for answered incoming or outgoing calls with a number
 * after a given time, and returns the cursor for the caller to read and close.
 */
package com.selvator.lock.utils;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.raldato.base.helper.ActivityManager;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.itemData.Users;

/**
 * 电话拨打工具类
 */

public class TelPhoneHelper {

    /**
     * Request code passed to requestPermissions; the activity's permission result callback
     * receives this value.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 1;
    private boolean isCalled = false;

    public static void call(Activity activity, String number) {
        try {
            // Logging is skipped when BILLNO is null or empty, but the call itself still goes
            // ahead.
            if (Users.BILLNO != null && !"".equals(Users.BILLNO)) {
                // The timestamp is taken once, so every row written for this call carries the same
                // callDateTime.
                Long callDateTime = System.currentTimeMillis();
                // A comma-separated value such as "A1,B2" gives two rows, one per bill, each with
                // the same number and time; a single value gives one row. A trailing comma adds no
                // row, because split drops trailing empty strings.
                if (Users.BILLNO.contains(",")) {
                    String[] billNo = Users.BILLNO.split(",");
                    for (int i = 0; i < billNo.length; i++) {
                        DataCollection params = new DataCollection();
                        params.add(new Data("number", number));
                        params.add(new Data("billno", billNo[i]));
                        params.add(new Data("callDateTime", callDateTime));
                        params.add(new Data("hours", DateTimeHelper.getHour()));
                        MainApplication.DB.execute("spTelPhoneCallListAdd", params);
                    }
                } else {
                    DataCollection params = new DataCollection();
                    params.add(new Data("number", number));
                    params.add(new Data("billno", Users.BILLNO));
                    params.add(new Data("callDateTime", callDateTime));
                    params.add(new Data("hours", DateTimeHelper.getHour()));
                    MainApplication.DB.execute("spTelPhoneCallListAdd", params);
                }
            }

            // Without CALL_PHONE the method returns before dialing, although the log rows above
            // have already been written.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                // If the user has refused before, the app's system settings page opens so the
                // permission can be granted by hand; otherwise the system permission dialog
                // appears. In both cases nothing is dialed, and call must be invoked again once
                // the permission is granted.
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                        Manifest.permission.CALL_PHONE)) {
                    Toast.makeText(activity, "请授权！", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", activity.getPackageName(), null);
                    intent.setData(uri);
                    activity.startActivity(intent);
                } else {
                    ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE},
                            MY_PERMISSIONS_REQUEST_CALL_PHONE);
                }
                return;
            }
            // ACTION_CALL dials straight away without showing the dialer, which is why the
            // permission check above comes first.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_CALL);
            activity.startActivity(intent);

        } catch (Exception e) {
            Toast.makeText(activity, "呼叫号码失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns a cursor with date, duration and number, or null if the query throws. time should be
     * milliseconds since the epoch written as text, to match the DATE column it is compared with.
     */
    public static Cursor getLatestCallTime(String number, String time) {
        Cursor c = null;
        try {
            ContentResolver cr = MainApplication.getInstance().getContentResolver();
            // The permission request only opens a dialog and does not wait for it, so the query
            // below runs in the same pass.
            if (ActivityCompat.checkSelfPermission(MainApplication.getInstance(), Manifest.permission.READ_CALL_LOG)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ActivityManager.first(),
                        new String[]{Manifest.permission.READ_CALL_LOG}, 1000);
            }
            // Only the outgoing and incoming types pass the filter, so missed and rejected calls
            // are left out. Matches must be strictly later than time and have a duration of zero
            // or more.
            c = cr.query(
                    CallLog.Calls.CONTENT_URI,
                    new String[]{
                            CallLog.Calls.DATE,//拨打时间
                            CallLog.Calls.DURATION,//拨打时长
                            CallLog.Calls.NUMBER},
                    CallLog.Calls.NUMBER + "=? and " + CallLog.Calls.DATE
                            + ">? and " + CallLog.Calls.TYPE
                            + " in(" + CallLog.Calls.OUTGOING_TYPE
                            + "," + CallLog.Calls.INCOMING_TYPE
                            + ") and " + CallLog.Calls.DURATION + ">=0 ",
                    new String[]{number, time},
                    null);

        } catch (Exception e) {
            Log.e("", e.getMessage());
        }
        return c;
    }
}
