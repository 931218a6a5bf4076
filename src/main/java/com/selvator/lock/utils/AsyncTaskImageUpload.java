/*
 * Uploads files one at a time and calls complete once all have been sent. Each file goes in its
 * own POST, carrying the JSON form field made from the action code and parameters plus that single
 * file. execute starts a TaskThread that prepares a Looper and calls upload. upload advances
 * currentFileIndex and posts, and each request's onFinish calls upload again, so the files go
 * strictly in order on that one thread. The last upload call schedules what 2 on updateUIHandler
 * five seconds later and quits the worker's loop. Each 200 reply is parsed into the public result
 * field, failures go as what 1 to onFail, and optional progress bars follow each file's upload.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.ProgressBar;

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

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * [异步调用类]
 */
public abstract class AsyncTaskImageUpload {
    private static AsyncHttpClient client = new AsyncHttpClient();
    private TaskThread taskThread; // 执行异步的thread
    protected HttpRequest httpRequest = null;
    private RequestParams requestParams;
    private Context context = null;
    private String actionCode;
    private DataCollection params;
    private File[] files = null;
    /**
     * Index of the file being sent, -1 before the first. Only upload advances it, and post and
     * onProgress read it.
     */
    private int currentFileIndex = -1;
    /**
     * Optional. When given, entry i shows progress for files[i], so it needs at least as many
     * entries as there are files.
     */
    private ProgressBar[] progressBars;
    /**
     * Each successful parse overwrites this, so complete receives the table from the last file
     * whose reply parsed, or null if none did.
     */
    public DataTable result;

    /**
     * Without progress bars, onProgress only logs.
     */
    public AsyncTaskImageUpload(Context context, File[] files, DataCollection params, String actionCode) {
        this.context = context.getApplicationContext();
        this.files = files;
        this.params = params;
        this.actionCode = actionCode;
    }

    public AsyncTaskImageUpload(Context context, File[] files, ProgressBar[] progressBars, DataCollection params, String actionCode) {
        this.context = context.getApplicationContext();
        this.files = files;
        this.progressBars = progressBars;
        this.params = params;
        this.actionCode = actionCode;
    }

    /**
     * When offline it sends what 1 with arg1 500, which is dispatched to onFail.
     */
    public final AsyncTaskImageUpload execute() {
        // The toast and the queued what 1 carry the same text. This class's handler does not
        // toast, so the user sees it once.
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
        // As in the other async classes, what 0 goes to onSuccess and what 1 (a failure's message)
        // to onFail; what 2 goes to complete. Exceptions from these callbacks are dropped.
        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                    case 1:
                        onFail(msg.arg1, msg.obj.toString());
                        break;
                    case 0:
                        if (msg.obj != null) {
                            onSuccess((DataTable) msg.obj);
                        } else {
                            onSuccess(null);
                        }
                        break;
                    case 2:
                        complete(result);
                        break;
                }
            } catch (Exception e) {

            }
        };
    };

    class TaskThread extends Thread {
        public void run() {
            try {
                //解决：Can't create handler inside thread 错误
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
                // upload() starts the first file. loop() keeps the thread alive for the callbacks
                // that chain the remaining files, until upload() quits it after the last.
                upload();
                Looper.loop();

            } catch (Exception e) {

            }
        }
    }

    // 逐个上传文件，全部上传后延时通知完成
    private void upload(){
        // With three files, the calls see -1, 0 and 1 and post files 0, 1 and 2; the fourth call
        // sees 2, which equals length - 1, and finishes. An empty array finishes on the first
        // call, so nothing is posted and complete gets null. files must not be null.
        if(currentFileIndex < files.length - 1){
            currentFileIndex++;
            post();
        } else {
            // complete runs 5000 ms after the last upload() call, which comes after the last
            // reply, with whatever result holds at that moment.
            updateUIHandler.sendEmptyMessageDelayed(2, 5000);
            // Runs on the worker thread, from run or from onFinish, so myLooper is the worker's
            // loop; quitSafely still lets messages already due be handled.
            Looper.myLooper().quitSafely();
        }
    }

    private void post() {
        try {
            requestParams = new RequestParams();
            // Unlike the other async classes, no data table is spliced in; the parameter JSON is
            // sent as is, percent-encoded with GBK.
            String tempJsonParam = new JSONTools().dataCollectionToJSON(context, actionCode, params);
            tempJsonParam = URLEncoder.encode(tempJsonParam,"gbk");
            requestParams.put("json", tempJsonParam);

            // Only the current file is attached, under a part named by its file name.
            requestParams.put(files[currentFileIndex].getName(), files[currentFileIndex]);

            client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    // A 408 here reports a timeout with arg1 0, and the next file is still started
                    // by onFinish.
                    if (statusCode == 408) {
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = "网络连接超时，请重试";
                        msg.arg1 = 0;
                        updateUIHandler.sendMessage(msg);
                    }
                    if (statusCode == 200) {
                        try {
                            String responseString = new String(responseBody, "GBK");
                            JSONTools jsonTools = new JSONTools();
                            // A successful reply sends no message; the table is only stored for
                            // complete. It is stored whatever the parsed success flag says.
                            result = jsonTools.jsonToDataTable(responseString);

                        } catch (Exception e) {
                            // A decode or parse failure goes to onFail with arg1 200, and the
                            // previous result is kept.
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
                    // Either branch sends one failure message. onFinish then still calls upload,
                    // so one failed file does not stop the rest.
                    if (statusCode != 0) {
                        if (responseBody != null) {
                            errorResponse = new String(responseBody, Charset.forName("GBK"));
                        }
                        Message msg = updateUIHandler.obtainMessage(1);
                        msg.obj = errorResponse;
                        msg.arg1 = statusCode;
                        updateUIHandler.sendMessage(msg);
                    }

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
                    // The next file starts once the server has replied to this one.
                    upload();
                }

                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    super.onProgress(bytesWritten, totalSize);
                    if (progressBars != null) {
                        // Percent for the current file: 512 of 2048 bytes gives 0.25 * 100 = 25,
                        // truncated to an int.
                        progressBars[currentFileIndex].setProgress((int)((double)bytesWritten * 1.0 / totalSize * 100));
                    }

                    // Every progress callback is logged at error level under a fixed tag.
                    Log.e("上传 Progress>>>>>", bytesWritten + " / " + totalSize);
                }
            });
        } catch (Exception e) {
            // A failure while building the form or posting it goes to onFail with arg1 0.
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
            // Interrupts the worker thread only if execute has started one.
            if (taskThread != null) {
                taskThread.interrupt();
            }
        } catch (Exception e) {
            Log.e("异步任务", e.getMessage());
        }
    }

    public void onSuccess(DataTable result) throws Exception {
    }

    /**
     * Can run several times per task, once for each failed file or local error, because uploading
     * continues after a failure.
     */
    public void onFail(int errorCode, String message) throws Exception {
    }

    /**
     * Runs on the handler's thread about five seconds after the last file finished, with the
     * current value of result.
     */
    public void complete(DataTable result){}
}
