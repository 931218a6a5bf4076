/*
 * Posts the unread-message count through the system notification service. It takes its context
 * from the application instance, so no activity is needed.
 */
package com.selvator.lock.utils.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.selvator.lock.application.MainApplication;

public class NotificationManager {

    /**
     * The unread-message notification.
     */
    public static class UNMessageNotifier {
        /**
         * The channel id on Android O and later; the builder uses the same id.
         */
        private static final String CHANNEL = "message";
        /**
         * A fixed id, so each notify replaces the earlier unread notice instead of adding another
         * one.
         */
        private static final int ID = 1;

        /**
         * Shows count (the number of unread messages) as a notification, replacing the last one.
         */
        public static void setMessage(String count) {
            Context context = MainApplication.getInstance();
            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // This runs on every call. Creating a channel whose id already exists does not add
                // a second channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL, "消息", android.app.NotificationManager.IMPORTANCE_DEFAULT));
            }
            Notification notification = new NotificationCompat.Builder(context, CHANNEL)
                    .setSmallIcon(android.R.drawable.stat_notify_chat)
                    .setContentTitle("未读消息")
                    .setContentText("您有" + count + "条未读消息")
                    .setAutoCancel(true)
                    .build();
            manager.notify(ID, notification);
        }
    }
}
