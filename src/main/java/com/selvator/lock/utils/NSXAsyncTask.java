/*
 * Runs doInBackground on a new thread and delivers its outcome to onSuccess or onFail through a
 * Handler bound to the Looper of the thread that constructed the task. execute starts a
 * TaskThread, which waits sleepTime milliseconds, runs the work, and posts either what=1 carrying
 * the public result field or what=0. doInBackground must set result before returning true for
 * onSuccess to receive it. onDestroy removes the handler's queued messages and drops the handler.
 */
package com.selvator.lock.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.lang.ref.WeakReference;

public abstract class NSXAsyncTask {
	private UpdateUIHandler updateUIHandler;
	private TaskThread taskThread;
	private Context context;
	/**
	 * Delay in milliseconds that TaskThread waits before doInBackground; 0 means no delay.
	 */
	private int sleepTime=0;
	/**
	 * 执行结果
	 */
	public Object result;

	/**
	 * 构造
	 *
	 * @param context
	 */
	public NSXAsyncTask(Context context) {
		this.context = context.getApplicationContext();
		updateUIHandler = new UpdateUIHandler(this,
				context.getApplicationContext());
	}

	public NSXAsyncTask(Context context,int sleeptime) {
		// Unlike the other constructor, this keeps the context as passed rather than its
		// application context.
		this.context = context;
		this.sleepTime=sleeptime;
		updateUIHandler = new UpdateUIHandler(this,
				context.getApplicationContext());
	}

	public void execute() {
		try {
			// Each call starts a new thread; the field keeps only the latest one.
			taskThread = new TaskThread(this);
			taskThread.start();
		} catch (Exception e) {
			Log.e("异步任务",e.getMessage());
		}
	}

	/**
	 * 在后台执行任务
	 *
	 * @return
	 */
	protected abstract Boolean doInBackground();

	/**
	 * 任务成功后在UI线程中要执行的内容
	 *
	 * @throws Exception
	 */
	public abstract void onSuccess(Object result) throws Exception;

	/**
	 * 任务失败后在UI线程中要执行的内容
	 *
	 * @throws Exception
	 */
	public abstract void onFail() throws Exception;

	public void onDestroy() {
		context = null;
		taskThread = null;
		if (updateUIHandler != null) {
			updateUIHandler.removeCallbacksAndMessages(null);
		}
		updateUIHandler = null;
	}

	private static class TaskThread extends Thread {
		/**
		 * Held weakly so the thread does not keep the task reachable; run reads it once and then
		 * holds it in a local for the rest of the run.
		 */
		WeakReference<NSXAsyncTask> weakReference;

		public TaskThread(NSXAsyncTask task) {
			weakReference = new WeakReference<NSXAsyncTask>(task);
		}

		@Override
		public void run() {
			NSXAsyncTask task=weakReference.get();
			if(task!=null){
				try {
					Thread.sleep(task.sleepTime);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			if (Looper.myLooper() == null) {
				Looper.prepare();
			}
			if (task != null) {
				Boolean success = task.doInBackground();
				// read once: onDestroy on the UI thread sets it to null, and then nothing is sent
				UpdateUIHandler handler = task.updateUIHandler;
				// Comparing the Boolean with true unboxes it; a false result sends what=0 instead.
				if (handler != null && success == true) {
					Message msg = handler.obtainMessage();
					msg.what = 1; // 执行成功
					msg.obj = task.result;
					handler.sendMessage(msg);
				} else if (handler != null) {
					Message msg = handler.obtainMessage();
					msg.what = 0; // 执行失败
					handler.sendMessage(msg);
				}
				 // After one send the task's handler is cleared, so a later run of this task finds
				 // it null and sends nothing.
				 task.updateUIHandler = null;
			}
			// the result went to the builder's handler: nothing is left for this looper
			Looper.myLooper().quitSafely();
			Looper.loop();
		}
	}

	private static class UpdateUIHandler extends Handler {
		private final WeakReference<NSXAsyncTask> weakTask;
		private Context context;

		public UpdateUIHandler(NSXAsyncTask task, Context context) {
			weakTask = new WeakReference<NSXAsyncTask>(task);
			this.context = context.getApplicationContext();
		}

		@Override
		public void handleMessage(Message msg) {
			// Any exception thrown by onSuccess or onFail is caught and discarded here, so it
			// never reaches the Looper.
			try {

				NSXAsyncTask task=weakTask.get() ;
				switch (msg.what) {
					case 0: // 任务失败
						task.onFail();
						break;
					case 1: // 任务成功
						if (msg.obj != null) {
							task.onSuccess(msg.obj);
						} else {
							task.onSuccess(null);
						}
						break;
					default:
						break;
				}

			} catch (Exception e) {

			}
		}
	}
}
