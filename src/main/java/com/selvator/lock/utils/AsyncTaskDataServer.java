/*
 * Posts a JSON form field to the server URL held by Users and reports the outcome through the
 * abstract onSuccess and onFail. The field is built from an action code, a parameter collection
 * and a data table. When a network is present, execute starts a TaskThread that prepares a Looper,
 * calls post and loops so the HTTP callbacks run on it; onFinish quits that loop. Every outcome
 * becomes a Message to updateUIHandler: what 0 carries the parsed DataTable, and what 1 carries a
 * text with a code in arg1. Unlike the file-sending variant, being offline also reaches onFail,
 * with code 500.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.R;
import com.selvator.lock.itemData.Users;
import com.selvator.lock.network.NetworkManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;

import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * [异步调用类]
 */
public abstract class AsyncTaskDataServer {
    /**
     * This static client is shared by all instances, so its configuration and connections are
     * common to every request sent through this class.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private TaskThread taskThread; // 执行异步的thread
    protected HttpRequest httpRequest = null;
    private RequestParams requestParams;
    private Context context = null;
    private String actionCode;
    private DataTable datas;
    private DataCollection params;

    /**
     * Keeping the application context means an Activity passed in is not held while the request
     * runs; context must not be null.
     */
    public AsyncTaskDataServer(Context context, DataTable datas, DataCollection params, String actionCode) {
        this.context = context.getApplicationContext();
        this.datas = datas;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * Offline, it toasts the network error and also queues what 1 with arg1 500. Because arg1 is
     * nonzero, the handler does not toast a second time, so onFail receives the same text
     * silently.
     */
    public final AsyncTaskDataServer execute() {
        try {
            if (NetworkManager.isNetworkConnected(context)) {
                taskThread = new TaskThread();
                taskThread.start();
            } else {
                Util.toastShow(context, R.string.network_error);

                Message msg = updateUIHandler.obtainMessage(1);
                msg.obj = context.getResources().getString(R.string.network_error);
                msg.arg1 = 500;
                updateUIHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
        return this;
    }

    /**
     * 完成时操作
     */
    Handler updateUIHandler = new Handler() {
        // Built with Handler's no-argument constructor during field initialisation, it is bound to
        // the Looper of the thread that creates the task, and callbacks are delivered there.
        @Override
        public void handleMessage(Message msg) {
            try {
                // Only what 0 and what 1 are handled. Exceptions from onSuccess or onFail end in
                // the empty catch below.
                switch (msg.what) {
                    case 0:
                        if (msg.obj != null) {
                            onSuccess((DataTable) msg.obj);
                        } else {
                            onSuccess(null);
                        }
                        break;
                    case 1:
                        if (msg.obj == null) {
                            msg.obj = "";
                        }
                        // Only local failures (arg1 0) with a non-empty text are toasted. An empty
                        // or null text still reaches onFail, as an empty string.
                        if (msg.arg1 == 0 && !msg.obj.equals("")) {
                            Util.toastShow(context, msg.obj.toString());
                        }
                        onFail(msg.arg1, msg.obj.toString());
                        break;
                }
            } catch (Exception e) {

            }
        }

        ;
    };

    class TaskThread extends Thread {
        public void run() {
            try {
                //解决：Can't create handler inside thread 错误
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // post() creates the response handler, so it has to follow prepare(). loop() then
                // delivers its callbacks on this thread, until onFinish quits it.
                post();
                Looper.loop();

            } catch (Exception e) {

            }
        }
    }

    /**
     * Builds the single JSON field and posts it. An exception raised before or during client.post
     * is turned into what 1 with arg1 0 by the catch at the end.
     */
    private void post() {
        try {
            requestParams = new RequestParams();
            String tempJsonParam = new JSONTools().dataCollectionToJSON(context, actionCode, params);
            String tempJsonResult = new JSONTools().dataTableToJSON(this.datas);
            // The last two characters of the parameter JSON are cut off and replaced with a comma,
            // the table JSON and two closing braces. For example, {"a":{"b":1}} plus table T gives
            // {"a":{"b":1,T}}, so the parameter JSON must end in two closing braces.
            tempJsonParam = tempJsonParam.substring(0, tempJsonParam.length() - 2) + "," + tempJsonResult + "}}";
            // The spliced JSON is percent-encoded using GBK, so the receiving side must decode it
            // with that charset.
            tempJsonParam = URLEncoder.encode(tempJsonParam,"gbk");
            requestParams.put("json", tempJsonParam);
            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A 408 arriving here is sent as a timeout text with arg1 0 and is toasted.
                    // Statuses other than 408 and 200 produce no message at all.
                    if (statusCode == 408) {
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = "网络连接超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 200) {
                        try {
                            // Decoded as GBK to match the request encoding; after jsonToDataTable,
                            // the success and message fields of JSONTools decide the branch.
                            String responseString = new String(responseBody, "GBK");
                            JSONTools jsonTools = new JSONTools();
                            DataTable dt = jsonTools.jsonToDataTable(responseString);
                            if (jsonTools.success) {
                                Message msg = updateUIHandler.obtainMessage(0);
                                // arg1 stays 0 here; the handler's success branch uses only the
                                // table.
                                msg.obj = dt;
                                updateUIHandler.sendMessage(msg);
                            } else {
                                Message msg = updateUIHandler.obtainMessage(1);
                                msg.obj = jsonTools.message;
                                // A reply the server marks as failed carries the HTTP status, 200,
                                // in arg1 rather than a server code, so it reaches onFail without
                                // a toast.
                                msg.arg1 = statusCode;
                                updateUIHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // A decoding or parsing exception goes to onFail with its message and
                            // arg1 200.
                            Message msg = updateUIHandler.obtainMessage(1);
                            msg.obj = e.getMessage();
                            msg.arg1 = statusCode;
                            updateUIHandler.sendMessage(msg);
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                    String errorResponse = e.getMessage();
                    // Status 0 means no HTTP response arrived. Otherwise a body, if present,
                    // replaces the exception message and is decoded as GBK, like a success reply.
                    if (statusCode != 0) {
                        if (responseBody != null) {
                            errorResponse = new String(responseBody, Charset.forName("GBK"));
                        }
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = errorResponse;
                        msg.arg1 = statusCode;
                        updateUIHandler.sendMessage(msg);
                    }

                    // Exclusive with the branch above, so one failure yields one message.
                    if (statusCode == 0) {
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = "网络连接已断开或请求超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onRetry(int retryNo) {
                    //重试时的操作
                }

                @Override
                public void onFinish() {
                    // the answer is handed on: this thread's looper has nothing left to do
                    Looper.myLooper().quitSafely();
                }
            });
        } catch (Exception e) {
            Message msg = updateUIHandler.obtainMessage(1);
            msg.obj = e.getMessage();
            msg.arg1 = 0;
            updateUIHandler.sendMessage(msg);
        }
    }

    /**
     * [用于结束异步任务]
     */
    public void destroy() {
        try {
            // Interrupts the worker thread when execute has started one; otherwise it does
            // nothing.
            if (taskThread != null) {
                taskThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
    }

    /**
     * Called on the handler's thread with the parsed table or null; anything it throws is
     * discarded.
     */
    public abstract void onSuccess(DataTable result) throws Exception;

    /**
     * errorCode is 500 when offline, 0 for local failures, and otherwise the HTTP status.
     */
    public abstract void onFail(int errorCode, String message) throws Exception;
}
