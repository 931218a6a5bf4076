/*
 * Polls a server for a new-bill notice and a new-message count, each through an AsyncTaskServer
 * kept in a field. The first sync call builds the task and runs it; later calls run the same
 * instance again, and the cancel methods destroy it. Bill results become a toast, and message
 * results go to the unread-message notifier. syncPushNewMessage first reads the local
 * spDataCheckList table. Exceptions in each public method are caught and logged.
 */
package com.selvator.lock.utils;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.raldato.core.sqlite.SQLiteDatabase;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.utils.notification.NotificationManager;

public class PushBillMessage {

    private String tag = "PushBillMessage";
    /**
     * Context for the database, the tasks and the toast, held for the object's lifetime.
     */
    private Activity mActivity;
    private AsyncTaskServer pushBillTask;
    private AsyncTaskServer pushMessage;

    public PushBillMessage(Activity ctx){
        this.mActivity = ctx;
    }

    /**
     * 获取有无新增提单
     */
    public void syncPushNewBill(){
        try {
            DataCollection params = new DataCollection();
            // The operator number is sent as operid. The task is built only once, so it keeps the
            // params of the first call.
            params.add(new Data("operid", Users.getOperNo(mActivity)));
            if(pushBillTask != null){
                pushBillTask.execute();
            }else{
                pushBillTask = new AsyncTaskServer(mActivity, params, "获取提单数", 30) {
                    @Override
                    public void onSuccess(DataTable dataTable) throws Exception {
                        // An empty or missing table means there is nothing to report and is
                        // ignored silently, as are failures in onFail.
                        if(dataTable == null || dataTable.size() <= 0){
                            return;
                        }
                        if(dataTable.get(0).get("messdesc") != null) {
                            // Only the first row's messdesc is shown, and only when it is
                            // non-empty.
                            String billNum = dataTable.get(0).get("messdesc").getValue().toString();
                            if(billNum != null && !billNum.equals("")) {
                                // 弹窗提示
                                Toast.makeText(PushBillMessage.this.mActivity,billNum,Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) throws Exception {
                        return;
                    }
                };
                pushBillTask.execute();
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
    }

    public void cancelPushBill(){
        try {
           if(pushBillTask != null){
               pushBillTask.destroy();
           }
        } catch (Exception ex) {
            Log.e("PushBillMessage", ex.getMessage());
        }
    }

    /**
     * 获取新消息数
     */
    public void syncPushNewMessage(){
        try {
            // The local table read runs first, on the calling thread, before the message task is
            // started or run again.
            this.synchronous2Server();
            if(pushMessage != null){
                pushMessage.execute();
            }else{
                pushMessage = new AsyncTaskServer(mActivity, new DataCollection(), "获取消息数", false) {
                    @Override
                    public void onSuccess(DataTable dataTable) throws Exception {
                        if(dataTable == null || dataTable.size() <= 0){
                            return;
                        }
                        DataCollection dc = dataTable.get(0);

                        // The count is taken by position, from the first column of the first row,
                        // and passed to the notifier as a string.
                        if(dc.get(0) != null) {
                            NotificationManager.UNMessageNotifier.setMessage(dataTable.get(0).get(0).getValue().toString());                        }
                    }
                    @Override
                    public void onFail(int errorCode, String errorMsg) throws Exception {
                        return;
                    }
                }.execute();
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
    }

    public void cancelPushMessage(){
        try {
            if(pushMessage != null){
                pushMessage.destroy();
            }
        } catch (Exception ex) {
            Log.e("PushBillMessage", ex.getMessage());
        }
    }

    /**
     *  读取本地 spDataCheckList 数据
     */
    public void synchronous2Server(){
        try {
            SQLiteDatabase mSQLiteDatabase = new SQLiteDatabase(mActivity);
            // executeTable is called with the name spDataCheckList and null arguments. An empty or
            // missing result returns early.
            DataTable mDataTable = mSQLiteDatabase.executeTable("spDataCheckList", null);
            if (mDataTable == null || mDataTable.size() <= 0){
                return;
            }
            for(DataCollection item : mDataTable){
            }
        } catch (Exception ex) {
            Log.e(tag, ex.getMessage());
        }
    }
}
