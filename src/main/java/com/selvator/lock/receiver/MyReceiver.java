/*
 * Handles JPush broadcasts by their action string. For a received notification, the JSON extras
 * are parsed with Gson into a WorkInfoNotification, a sound is chosen from its message type, and
 * the info is forwarded to MessageListeners. An opened notification is parsed the same way and
 * opens MessageActivity with the info's parameters, first finishing a MessageActivity already on
 * top. Other actions are only logged or ignored.
 */
package com.selvator.lock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.raldato.base.helper.ActivityManager;
import com.selvator.lock.R;
import com.selvator.lock.activity.message.MessageActivity;
import com.selvator.lock.application.MainApplication;
import com.selvator.lock.listener.MessageListeners;
import com.selvator.lock.utils.Util;
import com.google.gson.Gson;

/**
 * 自定义接收器
 */
public class MyReceiver extends BroadcastReceiver
{
	public static final String TAG = "MyReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Every branch runs inside this try; any exception, such as from a null extras Bundle when
		// the intent has none, is swallowed so onReceive never throws.
		try
		{

			Bundle bundle = intent.getExtras();
			if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction()))
			{
				// 注册事件不做处理
			}
			else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction()))
			{
				Log.d("MyReceiver", "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
			}
			else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction()))
			{
				
				Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: ");
				String jsonExtras = bundle.getString("cn.jpush.android.EXTRA");

				Gson gson=new Gson();
				// If the extra is missing, fromJson returns null and the next line throws; the
				// outer catch then skips both the sound and delivery.
				WorkInfoNotification info=gson.fromJson(jsonExtras,WorkInfoNotification.class);

				// Message types "3", "4" and "5" play the account sound; any other type plays the
				// message sound.
				if(info.getMsgtype().equals("3")|| info.getMsgtype().equals("4")|| info.getMsgtype().equals("5")){
					Util.playSoundByMedia(MainApplication.mInstance, R.raw.accountsound);
				}else {
					Util.playSoundByMedia(MainApplication.mInstance, R.raw.messagesound);
				}

				// Listeners are told only after the sound call returns.
				MessageListeners.onReceive(info);
			}
			else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction()))
			{
				Log.d("MyReceiver", "[MyReceiver] 用户点击打开了通知");

				//打开自定义的Activity
				Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: ");

				String jsonExtras = bundle.getString("cn.jpush.android.EXTRA");
				Log.e(TAG, "onReceiveSkr: "+ "cn.jpush.android.EXTRA");
				Log.e(TAG, "onReceiveJsonExtras: "+ "cn.jpush.android.EXTRA");


				Gson gson=new Gson();
				WorkInfoNotification info=gson.fromJson(jsonExtras,WorkInfoNotification.class);
				if(info!=null){
					String className= MessageActivity.class.getName();
					try
					{
						// Finishing a MessageActivity already on top means the new one replaces it
						// instead of stacking; any failure here is ignored so the push still runs.
						if(ActivityManager.last() != null && ActivityManager.last().getClass()!=null && ActivityManager.last().getClass().getName().equals(className))
							ActivityManager.last().finish();
					}
					catch (Exception e){}
					com.raldato.base.activity.Context.pushViewController(context, className, info.getParams(), true);
				}
			}
			else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction()))
			{
				Log.d("MyReceiver", "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));
			}
			else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction()))
			{
				// The extra defaults to false when absent.
				boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
				Log.w("MyReceiver", "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
			}
			else
			{
				Log.d("MyReceiver", "[MyReceiver] Unhandled intent - " + intent.getAction());
			}
			
		}
		catch (Exception e){}
	}
}
