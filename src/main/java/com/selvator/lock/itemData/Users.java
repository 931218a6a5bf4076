/*
 * Keeps the operator's profile and app settings in the UserData preference store through static
 * getter and setter pairs, all sharing one lazily created UserData. Each accessor first builds
 * that UserData from the caller's Context if none exists yet, so any accessor may be called first.
 * Some setters also copy the value into a public static field, but the matching getters read back
 * from the store. clearAll resets the login-related keys, and getParams turns several stored
 * values into a DataCollection of request parameters stamped with the current time.
 */
package com.selvator.lock.itemData;

import android.content.Context;

import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.File;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;

public class Users {
    public static String OperName;
    public static String OperNo;
    public static String BILLNO;
    /**
     * Starts at 595 and is separate from the DeptID string that setDeptID stores; no code here
     * keeps the two in step.
     */
    public static int DeptID = 595;
    public static String DeptName = "";
    public static String ONEGRID;
    /**
     * Cached unread count; getUnReadMessageCount and setUnReadMessageCount refresh it.
     */
    public static int UNREADMESSAGE_COUNT;
    public static boolean SIGNED;

    private static String CITY_NAME;
    private static String CITY_CODE;
    private static String INTRODUCE;
    /**
     * Shared by every accessor and created on first use from whichever Context arrives first.
     */
    private static UserData userdata;
    /**
     * Starts at 1 but getSkipVersion overwrites it with the stored value, which is -1 when nothing
     * was saved.
     */
    private static int SKIPVERSION = 1;
    public static String faultversion;
    public static String billTypeversion;
    public static String gridversion;


    /**
     * Reads the lock.server.url system property, so the endpoint can be changed without a code
     * change, and falls back to a built-in HTTP address.
     */
    public static String getServerUrl() {
        return System.getProperty("lock.server.url", "http://203.0.113.10:8001/HttpService.os");
    }

    /**
     * Creates the cache directory under the SD card path if it is missing, so callers can write
     * straight into the returned path; the result of mkdirs is not checked, and the path is
     * returned either way.
     */
    public static String getBitmapCachePath() {
        String path = File.getSDCardPath() + "//qdcatv//cache//";
        java.io.File file = new java.io.File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return File.getSDCardPath() + "//qdcatv//cache//";
    }

    /**
     * Returns "" when no name was saved, because UserData.getString falls back to an empty string
     * for missing keys.
     */
    public static String getOperName(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("OperName");
    }

    public static void setOperName(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("OperName", value);
    }

    public static String getOperNo(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("OperNo");
    }

    public static void setOperNo(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("OperNo", value);
    }

    public static String getMobile(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("Mobile");
    }

    public static void setMobile(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("Mobile", value);
    }

    public static String getIdCard(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("IdCard");
    }

    public static void setIdCard(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("IdCard", value);
    }

    public static String getDeptName(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("DeptName");
    }

    public static void setDeptName(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("DeptName", value);
    }

    /**
     * The department id is kept as text here, unlike the int static field DeptID.
     */
    public static String getDeptID(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("DeptID");
    }

    public static void setDeptID(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("DeptID", value);
    }

    /**
     * Returns the Base64 digest written by setPassword, not the plain password, so a check must
     * hash the input the same way before comparing.
     */
    public static String getPassword(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("Password");
    }

    /**
     * A null value makes value.length() throw, and the catch turns that into "", so null also
     * clears the stored password.
     */
    public static void setPassword(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        // 只保存密码的SHA-256摘要，不保存明文；空串即清除
        try {
            // Empty input skips hashing and is stored as ""; any other input, such as "abc", is
            // stored as the Base64 text of its 32-byte digest, which is 44 characters with no line
            // breaks.
            if (value.length() > 0)
                value = android.util.Base64.encodeToString(java.security.MessageDigest.getInstance("SHA-256")
                        .digest(value.getBytes("UTF-8")), android.util.Base64.NO_WRAP);
        } catch (Exception ex) {
            value = "";
        }
        userdata.put("Password", value);
    }

    public static String getDeviceNo(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("DeviceNo");
    }

    public static void setDeviceNo(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("DeviceNo", value);
    }

    public static String getPhone(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("Phone");
    }

    public static void setPhone(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("Phone", value);
    }

    public static String getToKen(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("ToKen");
    }

    public static void setToKen(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("ToKen", value);
    }

    public static Boolean getRememberPwd(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getBoolean("RememberPwd");
    }

    public static void setRememberPwd(Context context, Boolean value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("RememberPwd", value);
    }

    /**
     * Reads false when the key was never written, since UserData.getBoolean defaults to false.
     */
    public static Boolean getLoginState(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getBoolean("LoginState");
    }

    public static void setLoginState(Context context, Boolean value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("LoginState", value);
    }

    public static Boolean getLoged(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getBoolean("loged");
    }

    public static void setLoged(Context context, Boolean value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("loged", value);
    }

    /**
     * A missing key gives -1 from UserData.getInt, and the result also replaces the cached
     * SKIPVERSION.
     */
    public static int getSkipVersion(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        SKIPVERSION = userdata.getInt("skipversion");
        return SKIPVERSION;
    }

    public static void setSkipVersion(Context context, int value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put("skipversion", value);
    }

    /**
     * Clamps negatives to 0, so the -1 that UserData.getInt returns for a missing key becomes 0;
     * for example, a stored 5 returns 5 and nothing stored returns 0.
     */
    public static int getUnReadMessageCount(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        UNREADMESSAGE_COUNT = userdata.getInt("unreadmessagecount");
        if (UNREADMESSAGE_COUNT < 0)
            UNREADMESSAGE_COUNT = 0;

        return UNREADMESSAGE_COUNT;
    }

    /**
     * Updates the cached field before persisting, so the field holds the new value even if the
     * store write does nothing.
     */
    public static void setUnReadMessageCount(Context context, int value) {
        if (userdata == null)
            userdata = new UserData(context);
        UNREADMESSAGE_COUNT = value;
        userdata.put("unreadmessagecount", value);
    }

    /**
     * The second parameter is the preference key itself; the method returns the string stored
     * under it, or "" if there is none.
     */
    public static String getOrderTime(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString(value);
    }

    public static void setOrderTime(Context context, String key, String value) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put(key, value);
    }

    /**
     * Looks up a caller-supplied key and yields false until setDownload stores true under it.
     */
    public static boolean getDownload(Context context, String key) {
        if (userdata == null)
            userdata = new UserData(context);
        return userdata.getBoolean(key);
    }

    public static void setDownload(Context context, String key, boolean flag) {
        if (userdata == null)
            userdata = new UserData(context);

        userdata.put(key, flag);

    }

    /**
     * The try block means a failure to create UserData or to write is ignored.
     */
    public static void setCheckUpgradeDate(Context context, String date) {
        try {
            if (userdata == null)
                userdata = new UserData(context);

            userdata.put("checkUpgradeDate", date);
        } catch (Exception ex) {

        }
    }

    /**
     * Falls back to "" if anything throws; a missing key also reads as "" through
     * UserData.getString.
     */
    public static String getCheckUpgradeDate(Context context) {
        try {
            if (userdata == null)
                userdata = new UserData(context);

            return userdata.getString("checkUpgradeDate");
        } catch (Exception ex) {

        }
        return "";
    }


    public static String getFaultVersion(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("FaultVersion");
    }

    /**
     * Stores the version in the public static field and in the preference store; getFaultVersion
     * reads only the store.
     */
    public static void setFaultVersion(Context context, String faultversion) {
        if (userdata == null)
            userdata = new UserData(context);
        Users.faultversion = faultversion;
        userdata.put("FaultVersion", faultversion);
    }

    public static String getBillTypeVersion(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("BillTypeVersion");
    }

    /**
     * Same pattern as setFaultVersion: the static field is updated, but getBillTypeVersion reads
     * the store.
     */
    public static void setBillTypeVersion(Context context, String billTypeversion) {
        if (userdata == null)
            userdata = new UserData(context);
        Users.billTypeversion = billTypeversion;
        userdata.put("BillTypeVersion", billTypeversion);
    }

    public static String getGridVersion(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("GridVersion");
    }

    /**
     * Same pattern: the static field is updated, but getGridVersion reads the store.
     */
    public static void setGridVersion(Context context, String gridversion) {
        if (userdata == null)
            userdata = new UserData(context);
        Users.gridversion = gridversion;
        userdata.put("GridVersion", gridversion);
    }


    public static String getOneGrid(Context context) {
        if (userdata == null)
            userdata = new UserData(context);

        return userdata.getString("OneGrid");
    }

    /**
     * Updates the static ONEGRID and the store; getOneGrid reads only the store.
     */
    public static void setOneGrid(Context context, String value) {
        if (userdata == null)
            userdata = new UserData(context);
        ONEGRID = value;
        userdata.put("OneGrid", value);
    }

    /**
     * When this is the first accessor called, UserData is built from the application context
     * rather than the caller's Context.
     */
    public static void setCityCode(Context context, String cityCode) {
        if (userdata == null)
            userdata = new UserData(context.getApplicationContext());
        userdata.put("cityCode", cityCode);
    }

    /**
     * Refreshes the private CITY_CODE cache from the store on every read.
     */
    public static String getCityCode(Context context) {
        if (userdata == null)
            userdata = new UserData(context.getApplicationContext());
        CITY_CODE = userdata.getString("cityCode");
        return CITY_CODE;
    }

    public static void setCityName(Context context, String cityName) {
        if (userdata == null)
            userdata = new UserData(context.getApplicationContext());
        userdata.put("cityName", cityName);
    }

    public static String getCityName(Context context) {
        if (userdata == null)
            userdata = new UserData(context.getApplicationContext());
        CITY_NAME = userdata.getString("cityName");
        return CITY_NAME;
    }

    /**
     * Resets identity, password, device, phone, unread count and login state, while keys such as
     * RememberPwd, ToKen, loged, cityCode and the version keys keep their values. An exception
     * stops the remaining resets without being reported.
     */
    public static void clearAll(Context context) {
        try {
            Users.setOperName(context, "");// 代办人
            Users.setOperNo(context, "");// 职员
            Users.setDeptID(context, "");// 部门编号
            Users.setDeptName(context, "");// 部门名称
            Users.setDeptID(context, "");// 部门编号
            // The empty string skips hashing in setPassword, so the stored password becomes ""
            // rather than a digest.
            Users.setPassword(context, "");// 密码
            Users.setDeviceNo(context, "");// 设备ID
            Users.setPhone(context, "");// 帐号
            // Setting 0 also resets the static UNREADMESSAGE_COUNT.
            Users.setUnReadMessageCount(context, 0);// 未读消息
            Users.setLoginState(context, false);
        } catch (Exception ex) {

        }

    }

    /**
     * Each entry reads its value from the store at call time, so unset string keys contribute "".
     * Several names share one source: operid, operno, workman and operator all carry the operator
     * number, and deviceno and pdano both carry the device number. If a read throws, the entries
     * added before it are still returned.
     */
    public static DataCollection getParams(Context context) {
        DataCollection params = new DataCollection();
        try {
            params.add(new Data("phone", getPhone(context)));
            params.add(new Data("operid", Users.getOperNo(context)));
            params.add(new Data("operno", Users.getOperNo(context)));
            params.add(new Data("opername", Users.getOperName(context)));
            params.add(new Data("deptid", Users.getDeptID(context)));
            params.add(new Data("deptname", Users.getDeptName(context)));
            params.add(new Data("deviceno", Users.getDeviceNo(context)));
            params.add(new Data("pdano", Users.getDeviceNo(context)));
            params.add(new Data("phone", Users.getPhone(context)));
            params.add(new Data("workman", Users.getOperNo(context)));
            params.add(new Data("operator", Users.getOperNo(context)));
            // Stamps the time the parameters are built, so build a new collection for each request
            // instead of reusing one.
            params.add(new Data("opertime", DateTimeHelper.getNow()));
        } catch (Exception ex) {

        }
        return params;
    }
}
