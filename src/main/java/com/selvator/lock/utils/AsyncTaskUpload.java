/*
 * Uploads files and form fields in one POST to the server URL using a single shared
 * AsyncHttpClient, and reports the parsed reply to a subclass through onSuccess or onFail.
 * execute() creates the result handler on the calling thread and starts TaskThread, which prepares
 * a Looper and calls post(). The response handler is created on that thread, so its callbacks run
 * there and forward messages to the result handler. The messages follow AsyncTaskServer's scheme:
 * what 0 with a DataTable, what 1 with error text, and arg1 0 for connection-level failures.
 * onFinish quits the looper, which lets TaskThread end.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.raldato.core.parse.Data;
import com.raldato.core.parse.DataCollection;
import com.raldato.core.parse.DataTable;
import com.selvator.lock.action.ActionType;
import com.selvator.lock.itemData.Users;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.HttpRequest;

import java.io.File;
import java.lang.ref.WeakReference;

public abstract class AsyncTaskUpload {
	private DataCollection params ;
	private String actionCode;
	private TaskThread taskThread;
	private UpdateUIHandler updateUIHandler;
	protected HttpRequest httpRequest = null;
	private Context context = null;
	private File[] files = null;
	public String netSeqNo;
	/**
	 * One client is shared by every upload in the process, so the timeout set in post() applies to
	 * all of them.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient();

	private RequestParams requestParams;

	/**
	 * Only the application context is kept, so neither the task nor its handler holds a reference
	 * to an activity passed in.
	 */
	public AsyncTaskUpload(Context context, File[] files, DataCollection params, String actionCode) {
		this.context = context.getApplicationContext();
		this.files = files;
		this.params = params;
		this.actionCode = actionCode;
	}

	public abstract void onSuccess(DataTable dt) throws Exception;
	public abstract void onFail(int state, String message) throws Exception;

	/**
	 * As in AsyncTaskServer, this must run on a thread with a Looper, and that thread then
	 * receives onSuccess and onFail.
	 */
	public final AsyncTaskUpload execute() {
		try{
			updateUIHandler = new UpdateUIHandler(this, context);
			taskThread = new TaskThread(this);
			taskThread.start();
		}catch (Exception ex){
			Log.e("异步任务", ex.getMessage());
		}

		return this;
	}

	private void post(){
		try {
			requestParams = new RequestParams();
			requestParams.setContentEncoding("utf-8");
			if(files!=null){
				// All files go into one field named "file", which makes the request multipart.
				requestParams.put("file", files);
			}

			if (params != null) {
				for (Data data:params) {
					if (data.getValue() != null) {
						requestParams.add(data.getName(), data.getStringValue());
					} else {
						requestParams.add(data.getName(), "");
					}
				}
			}

			// operid is added for a logged-in user except on es登录. wsspathtype always carries
			// actionCode.
			if (Users.getLoginState(context) && !actionCode.equals(ActionType.es登录)) {
				requestParams.add("operid", Users.getOperNo(context));
			}
			requestParams.add("wsspathtype", actionCode);
			// Sets a 5000 ms timeout on the shared client before every upload.
			client.setTimeout(5000);

			client.post(Users.getServerUrl(), requestParams, new AsyncHttpResponseHandler(){//异步httpClient的post方法，后面参数为回调接口。
				@Override

				public void onStart() {
					// 开始执行前
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, final byte[] response) {

					if (statusCode== 408) {//超时
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = "网络连接超时，请重试";
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);
					}
					if (statusCode == 200) {//请求和响应都成功了
						try {
							// Decoded as UTF-8. netSeqNo is stored first, then JSONTools' success
							// flag picks message 0 or 1 and its errcode goes into arg1.
							String text = new String(response, "utf-8");
							Log.e("服务端参数",text);
							JSONTools jsonTools = new JSONTools();
							DataTable dt = jsonTools.jsonToDataTable(text);
							netSeqNo = jsonTools.netSeqNo;

							if (jsonTools.success) {
								Message msg = updateUIHandler.obtainMessage(0);
								msg.obj = dt;
								msg.arg1 = jsonTools.errcode;
								updateUIHandler.sendMessage(msg);
							} else {
								Message msg = updateUIHandler.obtainMessage(1);
								msg.obj = jsonTools.message;
								msg.arg1 = jsonTools.errcode;
								updateUIHandler.sendMessage(msg);
							}
						} catch (Exception ex) {
							// A parse error carries status 200 in arg1, so the handler does not
							// toast it.
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj= ex.getMessage();
							msg.arg1 = statusCode;
							updateUIHandler.sendMessage(msg);
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					String text = error.getMessage();

					// Status 0 means no reply arrived. It is reported with a fixed text and arg1
					// 0, which the handler toasts.
					if (statusCode == 0) {//连接服务器失败
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = "网络连接已断开或请求超时，请重试";
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);
					}
					// For an HTTP error, the body text, when present, replaces the exception
					// message. The status goes into arg1, so this error is not toasted.
					if (statusCode != 0 && responseBody != null) {
						text = new String(responseBody);
					}
					if (statusCode != 0) {//请求失败
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = text;
						msg.arg1 = statusCode;
						updateUIHandler.sendMessage(msg);
					}

				}

				@Override
				public void onFinish() {
					// the answer is handed on: the looper that post() ran on has nothing left to do
					Looper.myLooper().quitSafely();
				}
			});

		}catch (Exception ex){
			// Errors while building or posting the request are reported as a connection-level
			// failure, with arg1 0.
			Message msg = updateUIHandler.obtainMessage(1);
			msg.obj= ex.getMessage();
			msg.arg1 = 0;
			updateUIHandler.sendMessage(msg);
		}
	}

	static class TaskThread extends Thread {
		WeakReference<AsyncTaskUpload> weakReference;
		// held until run() takes it: a collection before the thread starts would drop the request
		private AsyncTaskUpload starting;

		public TaskThread(AsyncTaskUpload asyncTaskUpload) {
			weakReference = new WeakReference<AsyncTaskUpload>(asyncTaskUpload);
			starting = asyncTaskUpload;
		}

		public void run() {
			AsyncTaskUpload asyncTaskUpload = weakReference.get();
			starting = null;
			try {
				if (Looper.myLooper() == null)
					Looper.prepare();
				if (asyncTaskUpload != null) {
					asyncTaskUpload.post();
				}
				// Blocks until onFinish quits the looper, which lets the client's callbacks run on
				// this thread.
				Looper.loop();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * There is no thread to interrupt here. Only pending messages are dropped, and an upload in
	 * flight carries on.
	 */
	public void destroy() {
		try {
			if (updateUIHandler != null) {
				updateUIHandler.removeCallbacksAndMessages(null);
			}
		} catch (Exception ex) {
			Log.e("异步任务", ex.getMessage());
		}
	}

	private static class UpdateUIHandler extends Handler {
		// held until its answer is handled: nothing else keeps the task alive while the request runs
		private final AsyncTaskUpload asyncTaskUpload;
		private Context context;
		public UpdateUIHandler(AsyncTaskUpload asyncTaskUpload, Context context) {
			this.asyncTaskUpload = asyncTaskUpload;
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				AsyncTaskUpload asyncTaskUpload = this.asyncTaskUpload;
				switch (msg.what) {
					case 0:
						if (msg.obj != null && asyncTaskUpload!=null) {
							asyncTaskUpload.onSuccess((DataTable) ((DataTable)msg.obj).clone());
						} else
							asyncTaskUpload.onSuccess(null);
						break;
					case 1:
						if (msg.obj == null)
							msg.obj = "";
						// There is no showMessage switch here, so every connection-level failure
						// with text is toasted.
						if (msg.arg1 == 0 && !msg.obj.equals("")) {
							Util.toastShow(context, msg.obj.toString());
						}
						if (asyncTaskUpload != null) {
							asyncTaskUpload.onFail(msg.arg1, msg.obj.toString());
						}
						break;
				}
			} catch (Exception ex) {

			}
		}
	}

	public DataCollection getParams() {
		return params;
	}
}
