/*
 * Shows a confirmation dialog for signing out. On acceptance it clears the stored login state and
 * user data, finishes the given activity and pops every activity tracked by ActivityManager;
 * cancelling leaves everything unchanged.
 */
package com.selvator.lock.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import cn.jpush.android.api.JPushInterface;

import com.raldato.base.helper.ActivityManager;
import com.raldato.widgets.ESAlert;
import com.raldato.widgets.ESProgressDialog;
import com.selvator.lock.itemData.Users;

public class Logout {

    private ESProgressDialog mESProgressDialog;

    private ESAlert mAlert;

    private String mAlertStr = "确定退出吗？";

    private Activity mContext;

    /**
     * 退出工具类
     * @param activity
     */
    public Logout(Activity activity) {
        mContext = activity;
    }

    /**
     * 退出
     */
    public void confirmExit(String alertStr) {
        // A null or whitespace-only message falls back to the default prompt in mAlertStr.
        if (alertStr == null || alertStr.trim().equals("")) {
            alertStr = mAlertStr;
        }
        mESProgressDialog = new ESProgressDialog(mContext, "正在退出...");
        mAlert = new ESAlert(mContext, "退出", alertStr,
                Color.WHITE, Color.BLACK, 16);
        mAlert.setAcceptButtonText("退出");
        mAlert.setOnAcceptButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login flag is cleared first, then the stored user data, before the activity
                // finishes and the tracked stack is emptied.
                Users.setLoginState(mContext,false);
                Users.clearAll(mContext);
                mContext.finish();
                close();
            }
        });
        mAlert.setCancelButtonText("取消");
        mAlert.setOnCancelButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mAlert.show();
    }

    /**
     * 关闭所有Activity
     */
    private void close() {
        try {
            // The size is read once, so pop is called that many times; an exception ends the loop
            // and is only logged.
            int i = ActivityManager.size();
            for (int j = 0; j < i; j++) {
                ActivityManager.pop();
            }
        } catch (Exception e) {
            Log.e("退出异常", e.getMessage());
        }

    }

    /**
     * 停止极光推送服务
     * @param context
     */
    private void stopJPush(Context context){
        JPushInterface.stopPush(context);
    }

}
