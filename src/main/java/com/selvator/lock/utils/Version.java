/*
 * Checks the server for a newer app build and downloads it. checkVersion sends the installed
 * versionCode and, when the reply is not empty, compares the reply's versionnum with the version
 * the user chose to skip. If they differ, it shows an alert with the version description.
 * Accepting the alert enqueues the APK at the reply's URL with the system DownloadManager over
 * Wi-Fi and registers DownLoadCompleteReceiver. Choosing skip stores that version in Users, so
 * later checks stay silent for it. SAVE_FILE_PATH is static, so getSaveFilePath can give the
 * latest download path to other classes.
 */
package com.selvator.lock.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.raldato.base.activity.Context;
import com.raldato.base.helper.ActivityManager;
import com.raldato.core.helper.DateTimeHelper;
import com.raldato.core.helper.File;
import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESMessageBox;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.my.DownloadManagerActivity;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.receiver.DownLoadCompleteReceiver;

/**
 * 版本检查
 */

public class Version {

    public static final int TYPE_HAND = 1;//手动检查
    public static final int TYPE_AUTO = 2;//自动检查

    private Activity context;
    private String TAG = "Version";
    private int checkType;//检查类型
    private String downloadUrl = null;
    private int newVersionCode = 0;
    private String fileName = null;
    private String content = null;
    private int noupdate = 0; // 当前版本为最新版本，不进行更新
    private int update = 1; // 当前版本不是最新版本，需要进行更新
    /**
     * Set by download; it stays empty until a download has been enqueued in this process.
     */
    private static String SAVE_FILE_PATH = "";

    private int version_inner = 0;//内部版本编号

    public Version(Activity context, int checkType) {
        this.checkType = checkType;
        this.context = context;
    }

    /**
     * Sends type "1" and the installed version code. Only the first row of the reply is read.
     */
    public void checkVersion(boolean showMessage) {
        DataCollection dc = new DataCollection();
        dc.add(new Data("type", "1"));
        dc.add(new Data("versionnum", getVersionCode(context)));
        new AsyncTaskServer(context, dc, ActionType.es版本更新, false) {
            @Override
            public void onSuccess(DataTable result) throws Exception {
                try {
                    // A null or empty result means there is no update. The method then returns
                    // silently even when showMessage is true, because only onFail shows the
                    // up-to-date message.
                    if (result == null || result.size() <= 0) {
                        return;
                    }
                    DataCollection dc = result.getFirst();

                    // A skipped build stays silent. For example, if the user skipped 42 and the
                    // server returns 42 again, no alert appears, while a later 43 is shown.
                    if (Users.getSkipVersion(context) == dc.get("versionnum").getIntValue()) {
                        return;
                    }
                    showAlertUpDesc(dc.get("versionnum").getIntValue(),
                            dc.get("versiondesc").getStringValue(),
                            dc.get("versionurl").getStringValue());

                } catch (Exception ex) {

                }
            }

            @Override
            public void onFail(int errcode, String errmsg) throws Exception {
                // A failed request is treated as "no update". The message appears only when
                // showMessage is true.
                if (showMessage) {
                    ESMessageBox msgBox = new ESMessageBox(context, "版本检查", "当前已经是最新版本");
                    msgBox.show();
                }
            }
        }.execute();
    }

    /**
     * Accept starts the download of url and cancel records version as skipped. Any exception while
     * building the alert is swallowed, so no alert appears.
     */
    private void showAlertUpDesc(final int version, String desc, final String url) {
        try {
            ESAlert alert = new ESAlert(
                    context,
                    "版本更新",
                    desc,
                    Color.WHITE,
                    Color.BLACK,
                    16.0f);
            alert.setAcceptButtonText("升级");
            alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // desc becomes the notification title and description; the saved file name
                    // comes from the URL through getFileName.
                    download("仪米智能锁正在下载",url);
                    DataCollection params = new DataCollection();
                    params.add(new Data("url", url));
                }
            });
            alert.setCancelButtonText("跳过该版本");
            alert.setOnCancelButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Once stored, checkVersion returns early for exactly this version number.
                    Users.setSkipVersion(context, version);
                }
            });
            alert.show();
        } catch (Exception e) {

        }
    }
    /**
     * 下载
     */
    private void download(String desc,String url) {
        try {
            //在后台开启下载服务
            DownloadManager.Request request = new DownloadManager.Request(Uri
                    .parse(url));
            //只允许使用wifi下载
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
            //下载中和下载完后都显示通知栏
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            //设置通知栏的标题，如果不设置，默认使用文件名
            request.setTitle(desc);
            //设置通知栏的描述
            request.setDescription(desc);
            //不允许漫游时下载
            request.setAllowedOverRoaming(false);
            request.addRequestHeader("User-Agent","android");
            //设置下载文件保存的路径和文件名

            request.setMimeType("application/vnd.android.package-archive");
            // The file is saved in the public Downloads folder under the URL's last path segment.
            // The same name builds SAVE_FILE_PATH, so getSaveFilePath points at this file.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, getFileName(url));
            SAVE_FILE_PATH = com.raldato.core.helper.File.getSDCardPath() + "//" + Environment
                    .DIRECTORY_DOWNLOADS + "//" + getFileName(url);
            // enqueue returns at once; the system service performs the download and finishes
            // later.
            DownloadManager dm = (DownloadManager) context.getSystemService(android.content.Context.DOWNLOAD_SERVICE);

            dm.enqueue(request);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.DOWNLOAD_COMPLETE");
            // The receiver listens for the system DOWNLOAD_COMPLETE broadcast while it stays
            // registered on this activity context.
            context.registerReceiver(new DownLoadCompleteReceiver(), intentFilter);
        } catch (Exception ex) {

        }
    }
    /**
     * 获取文件名称
     */
    private String getFileName(String url) {
        // A null or empty url falls back to the package name plus ".apk". Otherwise the name is
        // the text after the last slash, so "a/b/v2.apk" gives "v2.apk". A URL ending in a slash
        // yields the segment before that slash, because split drops trailing empty strings.
        String name = context.getPackageName() + ".apk";

        try {
            if (url != null && url.length() > 0) {
                String[] parts = url.split("/");
                name = parts[parts.length - 1];
            }
        } catch (Exception ex) {

        }

        return name;
    }

    /**
     * 升级
     */
    private void usefulUpgrade() throws Exception {
        Users.setCheckUpgradeDate(context, DateTimeHelper.getToday());
        if (TYPE_AUTO == checkType) {

            //已被忽略的版本不再提示
            if (version_inner == Users.getSkipVersion(context))
                return;
        }

        ESAlert alert = new ESAlert(context, "版本检查", content);
        alert.setCancelable(false);
        alert.setAcceptButtonText("立即更新");
        alert.setOnAcceptButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DataCollection params = new DataCollection();
                params.add(new Data("url", downloadUrl));
                params.add(new Data("mustUpgrade", false));
                Context.pushViewController(context,
                        DownloadManagerActivity.class.getName(), params, true);
            }
        });
    }

    /**
     * 关闭程序
     */
    private void close() {
        try {
            int len = ActivityManager.size();

            for (int i = 0; i < len; i++) {
                ActivityManager.pop();
            }

            android.os.Process.killProcess(android.os.Process.myPid());
        } catch (Exception ex) {
            Log.e("退出异常", ex.getMessage());
        }

    }

    private Handler onHasNew = new Handler() {
        public void handleMessage(Message msg) {
            try {
                usefulUpgrade();
            } catch (Exception ex) {
                Toast.makeText(context, "处理新版本时发生异常！" + ex.getMessage(), Toast
                        .LENGTH_LONG).show();
            }
        }
    };

    /**
     * 获取当前程序的版本号
     */
    private static int getVersionCode(android.content.Context ctx) {
        // 获取packagemanager的实例
        int version = 1;
        // Reads this package's versionCode from PackageManager; checkVersion sends that int as
        // versionnum.
        android.content.pm.PackageManager packageManager = ctx.getPackageManager();
        // 0代表是获取版本信息
        android.content.pm.PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        version = packInfo.versionCode;
        return version;
    }

    /**
     * Returns the user-visible version name, using the same package lookup as getVersionCode.
     */
    public static String getVersionName(android.content.Context ctx) {
        // 获取packagemanager的实例
        android.content.pm.PackageManager packageManager = ctx.getPackageManager();
        // 0代表是获取版本信息
        android.content.pm.PackageInfo packInfo = null;
        try {
            packInfo = packageManager.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packInfo.versionName;
    }

    /**
     * Returns an empty string until download has run; after that it returns the SD card Downloads
     * path of the most recently enqueued file.
     */
    public static String getSaveFilePath() {
        return SAVE_FILE_PATH;
    }
}
