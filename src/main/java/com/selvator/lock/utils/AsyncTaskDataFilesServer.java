/*
 * Sends one POST to the server URL from Users and reports the reply to the abstract onSuccess or
 * onFail. The POST carries a JSON form field built from an action code, a parameter collection and
 * a data table, plus each given file as a multipart part. execute checks connectivity and starts a
 * TaskThread, which prepares a Looper, calls post and loops, so the HTTP library's callbacks run
 * on that thread. Those callbacks turn each outcome into a Message for updateUIHandler: what 0
 * carries the parsed DataTable, and what 1 carries a text with a code in arg1. onFinish ends the
 * worker's loop once the reply has been handled.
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

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * [异步调用类]
 */
public abstract class AsyncTaskDataFilesServer {
    /**
     * One client is shared by every instance of this class, so its settings and connection pool
     * apply to all requests sent from here.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();
    private TaskThread taskThread; // 执行异步的thread
    private RequestParams requestParams;
    private Context context = null;
    private String actionCode;
    private DataTable datas;
    private DataCollection params;
    /**
     * Null or empty means only the JSON field is posted.
     */
    private File[] files = null;

    /**
     * Only the application context is kept, so a passed Activity is not held by the running
     * request; context must be non-null here.
     */
    public AsyncTaskDataFilesServer(Context context, File[] files, DataTable datas, DataCollection params, String actionCode) {
        this.context = context.getApplicationContext();
        this.files = files;
        this.datas = datas;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * When offline it only shows a toast, and neither onSuccess nor onFail is called. It returns
     * this so the caller can keep the task and later call destroy.
     */
    public final AsyncTaskDataFilesServer execute() {
        try {
            //启动TaskThread线程，不影响主界面的进行
            if (NetworkManager.isNetworkConnected(context)) {
                taskThread = new TaskThread();
                taskThread.start();
            } else {
                Util.toastShow(context, R.string.network_error);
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
        // The handler is built during field initialisation with Handler's no-argument constructor,
        // so it uses the Looper of the thread that constructs the task. onSuccess and onFail
        // therefore run there, not on the worker.
        @Override
        public void handleMessage(Message msg) {
            try {
                // what 0 is success and what 1 is failure; any other value is ignored. An
                // exception thrown by onSuccess or onFail is swallowed by the empty catch below.
                switch (msg.what) {
                    case 0:
                        if (msg.obj != null) {
                            onSuccess((DataTable) msg.obj);
                        } else {
                            onSuccess(null);
                        }
                        break;
                    case 1:
                        // A null text becomes an empty string, so toString and onFail never see
                        // null.
                        if (msg.obj == null) {
                            msg.obj = "";
                        }
                        // arg1 0 marks failures raised locally, such as timeout texts and errors
                        // while building the request, and only these are toasted. HTTP failures
                        // carry their status code and skip the toast.
                        if (msg.arg1 == 0) {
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
                // post() must run after prepare() because it creates the response handler on this
                // thread. loop() then keeps the thread alive to deliver that handler's callbacks,
                // until onFinish quits it.
                post();
                Looper.loop();

            } catch (Exception e) {

            }
        }
    }

    private void post() {
        try {
            requestParams = new RequestParams();
            String tempJsonParam = new JSONTools().dataCollectionToJSON(context, actionCode, params);
            String tempJsonResult = new JSONTools().dataTableToJSON(this.datas);
            // Drops the last two characters of the parameter JSON and appends a comma, the table
            // JSON and two closing braces, so the table becomes the last member of the inner
            // object. For example, {"a":{"b":1}} with table T becomes {"a":{"b":1,T}}. This relies
            // on the parameter JSON ending in two closing braces.
            tempJsonParam = tempJsonParam.substring(0, tempJsonParam.length() - 2) + "," + tempJsonResult + "}}";
            // The whole JSON is percent-encoded with the GBK charset before it is put in the form,
            // so the server has to decode it as GBK.
            tempJsonParam = URLEncoder.encode(tempJsonParam,"gbk");
            requestParams.put("json", tempJsonParam);
            //多文件
            if(this.files != null && this.files.length > 0) {
                for (File f : this.files) {
                    // The part name is the bare file name, not its path.
                    requestParams.put(f.getName(), f);
                }
            }
            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A 408 delivered here is reported as a timeout with arg1 0, so it is also
                    // toasted. A status other than 408 or 200 sends no message.
                    if (statusCode == 408) {
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = "网络连接超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 200) {
                        try {
                            // The reply is decoded as GBK, matching the request, and then parsed.
                            // The success, errcode and message fields of JSONTools are read after
                            // the parse.
                            String responseString = new String(responseBody, "GBK");
                            JSONTools jsonTools = new JSONTools();
                            DataTable dt = jsonTools.jsonToDataTable(responseString);
                            if (jsonTools.success) {
                                Message msg = updateUIHandler.obtainMessage(0);
                                msg.obj = dt;
                                // errcode travels in arg1, but the handler's what 0 branch does
                                // not use it.
                                msg.arg1 = jsonTools.errcode;
                                updateUIHandler.sendMessage(msg);
                            } else {
                                Message msg = updateUIHandler.obtainMessage(1);
                                // A reply the server marks as unsuccessful goes to onFail with the
                                // server's text and errcode; a nonzero errcode skips the toast.
                                msg.obj = jsonTools.message;
                                msg.arg1 = jsonTools.errcode;
                                updateUIHandler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            // A decode or parse failure reports the exception text with arg1 200,
                            // so it is not toasted.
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
                    // Status 0 means no HTTP response was received. Otherwise the body, if
                    // present, is decoded as GBK, like a success reply.
                    if (statusCode != 0) {
                        if (responseBody != null) {
                            errorResponse = new String(responseBody, Charset.forName("GBK"));
                        }
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = errorResponse;
                        msg.arg1 = statusCode;
                        updateUIHandler.sendMessage(msg);
                    }

                    // This check and the one above are exclusive, so each failure sends exactly
                    // one message.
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
            // Any exception while building the form or handing it to the client goes to onFail
            // with arg1 0, which is also toasted.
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
        // Interrupts the worker thread if execute started one; a task that was never started is
        // left alone.
        try {
            if (taskThread != null) {
                taskThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
    }

    /**
     * Runs on the handler's thread with the parsed table, or null when the parse gave none; an
     * exception thrown here is discarded.
     */
    public abstract void onSuccess(DataTable result) throws Exception;

    /**
     * errorCode is 0 for local failures, the HTTP status for HTTP errors or parse failures, or the
     * server's errcode for a reply marked unsuccessful.
     */
    public abstract void onFail(int errorCode, String message) throws Exception;
}
