/*
 * Runs the login flow for an activity. login shows a progress dialog, and execute first stores the
 * device and operator numbers in Users and saves the parameters to the local database. It then
 * sends the login request through AsyncTaskServer. On success, setUserInfo copies the server's
 * first row into Users, the operator number becomes the JPush alias, Main_TabHost opens and the
 * calling activity finishes. The progressDialog field is shared between login and the asynchronous
 * callbacks, so login must create it before execute runs.
 */
package com.selvator.lock.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.raldato.widgets.ESProgressDialog;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.activity.home.Main_TabHost;
import com.selvator.lock.itemData.Users;

/**
 * 用户登录
 */

public class Register {

    private String tag = "Login";
    private Activity mContext;
    /**
     * Login form values, which must contain the deviceno, operno and password keys. execute and
     * setUserInfo read these keys, and the whole collection is also passed to the local procedure
     * and to the server request.
     */
    private DataCollection mParams;
    private ESProgressDialog progressDialog;
    private int deptID;
    private int cityCode = 1;

    public Register(Activity context,
                    DataCollection params) {
        mContext = context;
        mParams = params;
    }

    /**
     * The dialog is created and shown before execute so that the later callbacks can close it
     * through the shared field. If setup throws, the dialog is closed here and the exception
     * message is shown in a toast.
     */
    public void login() {
        try {
                progressDialog = new ESProgressDialog(mContext, "正在登录...");
                progressDialog.show();
                execute();
        } catch (Exception e) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            Toast.makeText(mContext, "登录失败，原因：" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void execute() {
        try {
            // These values are written to Users before any request is sent, so they stay stored
            // even when the login later fails. A missing key throws here and is caught at the end
            // of this method.
            Users.setDeviceNo(mContext, mParams.get("deviceno").getValue().toString());
            Users.setPhone(mContext, "00000000000");
            Users.setOperNo(mContext, mParams.get("operno").getValue().toString());
            //保存密码
            SQLiteDatabase sql = new SQLiteDatabase(mContext);
            // The full parameter collection, including the password, goes to the local
            // spPasswordAdd procedure before the server answers.
            sql.execute("spPasswordAdd", mParams);

            // The callbacks below run only after the server replies; the final true argument is
            // handled inside AsyncTaskServer.
            new AsyncTaskServer(mContext, mParams, ActionType.es登录, true) {

                @Override
                public void onSuccess(DataTable dataTable) {
                    try {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        // setUserInfo must finish before navigation. If a column is missing it
                        // throws, the catch below logs and shows a toast, and the user stays on
                        // this screen.
                        setUserInfo(dataTable);
                        // The alias is read back from Users after setUserInfo has stored it, so it
                        // is the operator number from this login.
                        setupJPush(mContext.getApplicationContext(), 123, Users.getOperNo(mContext));
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Intent intent = new Intent(mContext, Main_TabHost.class);
                        mContext.startActivity(intent);
                        // Finishing the calling activity takes the login screen off the back
                        // stack.
                        mContext.finish();
                    } catch (Exception e) {
                        Log.e("Register", e.getMessage());
                        Toast.makeText(mContext, "登录失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFail(int errorCode, String errorMsg) throws Exception {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }.execute();
        } catch (Exception e) {
            Toast.makeText(mContext, "登录失败，请重试", Toast.LENGTH_SHORT).show();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Copies the form values and the first row of the server result into Users. CityCode,
     * OperName, DeptID and DeptName must be present, otherwise the lookup throws and the exception
     * reaches onSuccess. The login state is set last, after every other value has been stored.
     */
    private void setUserInfo(DataTable data) throws Exception {
        try {
            Users.setOperNo(mContext, mParams.get("operno").getValue().toString());
            Users.setPassword(mContext, mParams.get("password").getValue().toString());
            Users.setDeviceNo(mContext, mParams.get("deviceno").getValue().toString());
            Users.setRememberPwd(mContext, true);
            Users.setCityCode(mContext, data.getFirst().get("CityCode").getValue().toString());
            Users.setOperName(mContext, data.getFirst().get("OperName").getValue().toString());
            Users.setDeptID(mContext, data.getFirst().get("DeptID").getValue().toString());
            Users.setDeptName(mContext, data.getFirst().get("DeptName").getValue().toString());
            Users.setOneGrid(mContext, data.getFirst().get("OneGrid").getStringValue());
            Users.setLoginState(mContext, true);
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * 极光推送注册
     */
    private void setupJPush(Context context, int sequence, String alias) {
        // The alias is set first; push delivery is then resumed if it had been stopped earlier.
        JPushInterface.setAlias(context, sequence, alias);
        if (JPushInterface.isPushStopped(context)) {
            JPushInterface.resumePush(context);
        }
    }

}
