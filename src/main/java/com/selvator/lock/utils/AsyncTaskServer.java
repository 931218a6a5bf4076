/*
 * Sends one form-encoded POST to the server URL from Users, or repeats it at a fixed interval, and
 * passes the parsed reply to a subclass through onSuccess or onFail. execute() creates the result
 * handler on the calling thread and starts a background thread that calls post(). OkHttp enqueues
 * the call, then turns the reply into a message for that handler on its own callback thread. A
 * message with what 0 carries a DataTable and a message with what 1 carries error text; arg1 holds
 * an errcode or HTTP status, and 0 marks a connection-level failure. The handler then calls the
 * subclass callbacks on the thread that called execute().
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

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public abstract class AsyncTaskServer<P, R> {
	private OkHttpClient httpClient = null;
	private DataCollection params = null;
	private String actionCode;
	private TaskThread taskThread;
	private UpdateUIHandler updateUIHandler;
	private Context context;

	/**
	 * Polling interval in seconds. With 0, post() runs once. Any other value makes TaskThread
	 * repeat it; for example, 5 gives a new request every 5000 ms until destroy().
	 */
	private int time = 0;
	/**
	 * Sequence number from the last parsed reply. It is written on OkHttp's callback thread before
	 * the matching message is sent, so it is already set when onSuccess or onFail runs for that
	 * reply.
	 */
	public String netSeqNo;
	/**
	 * Controls only the toast for connection-level failures that have text (arg1 0). onFail is
	 * called either way.
	 */
	private boolean showMessage = false;
	private static int connectTimeout = 2000;  // 配置连接超时,默认2秒
	private static int maxPerRoute=1500;  // 配置目标服务器最大连接数,默认1500
	private static int maxConnNum=4000;  // 配置最大连接数,默认4000
	private static int socketTimeout=1000;   // 配置读取超时,默认1秒

	/**
	 * Single-shot task with no toast. Each instance builds its own client with a 2000 ms connect
	 * timeout and 1000 ms read and write timeouts.
	 */
	public AsyncTaskServer(Context context, DataCollection params, String actionCode) {
		this.context = context;
		this.params = params;
		this.actionCode = actionCode;
		this.httpClient = new OkHttpClient.Builder()
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
				.writeTimeout(socketTimeout, TimeUnit.MILLISECONDS)
				.build();
	}

	public AsyncTaskServer(Context context, DataCollection params, String actionCode, int time) {
		this.context = context;
		this.params = params;
		this.actionCode = actionCode;
		this.time = time;
		this.httpClient = new OkHttpClient.Builder()
				.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
				.readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
				.writeTimeout(socketTimeout, TimeUnit.MILLISECONDS)
				.build();

	}

	/**
	 * Same as the first constructor, plus the toast switch. Any exception while building is only
	 * logged.
	 */
	public AsyncTaskServer(Context context, DataCollection params, String actionCode, boolean showMessage) {
		try {
			this.context = context;
			this.params = params;
			this.actionCode = actionCode;

			this.showMessage = showMessage;
			this.httpClient = new OkHttpClient.Builder()
					.connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
					.readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
					.writeTimeout(socketTimeout, TimeUnit.MILLISECONDS)
					.build();

		} catch (Exception ex) {
			Log.e("AsyncTaskServer", ex.getMessage());
		}
	}

	/**
	 * Runs on the handler's thread. It receives the table's clone(), or null when the message
	 * carried no table.
	 */
	public abstract void onSuccess(DataTable dt) throws Exception;
	/**
	 * state is the server errcode, the HTTP status, or 0 for connection-level errors. message is
	 * never null, because a null text is replaced by "" first.
	 */
	public abstract void onFail(int state, String message) throws Exception;

	/**
	 * Must be called on a thread that has a Looper, normally the main thread, because the handler
	 * binds to the calling thread's looper. It returns this so it can be chained after the
	 * constructor.
	 */
	public final AsyncTaskServer execute() {
		try {
			updateUIHandler = new UpdateUIHandler(this, context);
			taskThread = new TaskThread(this);
			taskThread.start();
		} catch (Exception ex) {
			Log.e("异步任务", ex.getMessage());
		}
		return this;
	}

	/**
	 * Builds the form and enqueues it without waiting for the answer. In polling mode, each round
	 * starts a new call whether or not the previous one has answered.
	 */
	public void post() {
		try {
			FormBody.Builder formBody = new FormBody.Builder();
			if (params != null) {
				// Every entry becomes a field under its name, and a null value is sent as an empty
				// string. For example, {a=1, b=null} becomes a=1&b=.
				for (Data data:params) {
					if (data.getValue() != null) {
						formBody.add(data.getName(), data.getStringValue());
					} else {
						formBody.add(data.getName(), "");
					}
				}
			}

			// operid is added only for a logged-in user and never on the es登录 action. wsspathtype
			// always carries actionCode and is appended after all params.
			if (Users.getLoginState(context) && !actionCode.equals(ActionType.es登录)) {
				formBody.add("operid", Users.getOperNo(context));
			}
			formBody.add("wsspathtype", actionCode);

			FormBody requestBody =formBody.build();

			Request request=new Request.Builder()
					.url(Users.getServerUrl())
					.addHeader("User-Agent","android")
					.header("Content-Type", "text/html; charset=utf-8;")

					.post(requestBody)
					.build();

			Call call = httpClient.newCall(request);
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// A null handler means execute() never created it, so the failure goes
					// nowhere.
					if (updateUIHandler != null){
						Message msg = updateUIHandler.obtainMessage(1);
						msg.obj = e.getMessage();
						msg.arg1 = 0;
						updateUIHandler.sendMessage(msg);
					}
				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					int state = response.code();
					Log.i("xxx","1、连接的消息"+response.message());
					// Only a 200 body is parsed into a table.
					if (response.isSuccessful()) {
						if (state== 408) {//超时
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj = "网络连接超时，请重试";
							msg.arg1 = 0;
							updateUIHandler.sendMessage(msg);
						}
						if (state == 200) {//请求和响应都成功了
							try {
								// The body is decoded as UTF-8 and given to JSONTools. Its success
								// flag picks message 0 or 1, and its errcode goes into arg1.
								String text = new String(response.body().bytes(), "utf-8");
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
								// A parse error is reported with the HTTP status (200) in arg1, so
								// it is never toasted.
								Message msg = updateUIHandler.obtainMessage(1);
								msg.obj= ex.getMessage();
								msg.arg1 = state;
								updateUIHandler.sendMessage(msg);
							}
						}
					} else {
						// A non-2xx reply sends a generic error text with its status in arg1.
						if (state != 0) {//请求失败
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj = "网络请求错误！";
							msg.arg1 = state;
							updateUIHandler.sendMessage(msg);
						}
						if (state == 0) {//连接服务器失败
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj = "网络连接已断开或请求超时，请重试";
							msg.arg1 = 0;
							updateUIHandler.sendMessage(msg);
						}
						if (state == 408) {//请求超时
							Message msg = updateUIHandler.obtainMessage(1);
							msg.obj = "网络连接超时，请重试";
							msg.arg1 = 0;
							updateUIHandler.sendMessage(msg);
						}
					}
				}
			});


		} catch (Exception ex) {
			// Errors while building or enqueueing the request go through the same handler as a
			// connection-level failure, with arg1 0.
			Message msg = updateUIHandler.obtainMessage(1);
			msg.obj= ex.getMessage();
			msg.arg1 = 0;
			updateUIHandler.sendMessage(msg);
		}
	}

	/**
	 * Runs post() away from the calling thread.
	 */
	static class TaskThread extends Thread {
		WeakReference<AsyncTaskServer> weakReference;
		// held until run() takes it: a collection before the thread starts would drop the request
		private AsyncTaskServer starting;

		public TaskThread(AsyncTaskServer asyncTaskServer) {
			weakReference = new WeakReference<AsyncTaskServer>(asyncTaskServer);
			starting = asyncTaskServer;
		}

		public void run() {
			AsyncTaskServer asyncTaskServer = weakReference.get();
			starting = null;
			try {
				if (Looper.myLooper() == null)
					Looper.prepare();
				if (asyncTaskServer != null) {
					// 设置了间隔时间则按间隔（秒）反复请求
					if (asyncTaskServer.time != 0) {
						// post() returns at once, so the sleep alone sets the interval. An
						// interrupt from destroy() makes sleep throw into the empty catch, and the
						// thread ends.
						while (true) {
							asyncTaskServer.post();
							Thread.sleep(asyncTaskServer.time * 1000);
						}
					} else
						asyncTaskServer.post();
				}
				// the answer comes on OkHttp's thread and goes to the caller's handler: nothing is left for this looper
				Looper.myLooper().quitSafely();
				Looper.loop();
			} catch (Exception ex) {

			}
		}
	}

	/**
	 * Drops answers not yet delivered and stops polling. A call already in flight can still post a
	 * message afterwards.
	 */
	public void destroy() {
		try {
			if (updateUIHandler != null) {
				updateUIHandler.removeCallbacksAndMessages(null);
			}
			if (taskThread != null) {
				taskThread.interrupt(); // ends the polling loop at its sleep
			}
		} catch (Exception ex) {
			Log.e("异步任务", ex.getMessage());
		}
	}

	/**
	 * Turns the background messages into subclass callbacks on the thread that called execute().
	 */
	private static class UpdateUIHandler extends Handler {
		// held until its answer is handled: nothing else keeps the task alive while the request runs
		private final AsyncTaskServer asyncTaskServer;
		private Context context;
		public UpdateUIHandler(AsyncTaskServer asyncTaskServer, Context context) {
			this.asyncTaskServer = asyncTaskServer;
			this.context = context;
		}

		public void handleMessage(Message msg) {
			try {
				AsyncTaskServer asyncTaskServer = this.asyncTaskServer;
				switch (msg.what) {
					case 0:
						if (msg.obj != null && asyncTaskServer!=null) {
							asyncTaskServer.onSuccess((DataTable) ((DataTable)msg.obj).clone());
						} else
							asyncTaskServer.onSuccess(null);
						break;
					case 1:
						if (msg.obj == null)
							msg.obj = "";
						// Only connection-level failures with text are toasted, and only when
						// showMessage was set.
						if (msg.arg1 == 0 && !msg.obj.equals("") && asyncTaskServer.showMessage) {
							Util.toastShow(context, msg.obj.toString());
						}
						if (asyncTaskServer != null) {
							asyncTaskServer.onFail(msg.arg1, msg.obj.toString());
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
