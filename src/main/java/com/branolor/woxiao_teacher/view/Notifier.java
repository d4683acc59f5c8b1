/*
 * Posts a single status-bar notification counting the messages received since the last clear. Each
 * setMessageNotification call increments the shared static counter, builds a custom view with the
 * count and current time, and posts it under Constants.NOTIFY_ID. Because the ID is the same, each
 * post replaces the previous notification rather than adding one. clear resets the counter and
 * cancels the app's notifications.
 */
package com.branolor.woxiao_teacher.view;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.branolor.woxiao_teacher.Constants;
import com.branolor.woxiao_teacher.R;
import com.branolor.woxiao_teacher.ui.MainActivity;
import com.branolor.woxiao_teacher.util.DateUtils;

/**
 * 通知提醒服务
 *
 */
public class Notifier {
    public static int notifyNum = 0;
    public static NotificationManager mNotificationManager;

    public static void setMessageNotification(Context ctx) {
        Notification mNotification = new Notification(R.mipmap.notify_ico, ctx.getResources().getText(R.string.app_name),
                System.currentTimeMillis());
        mNotification.defaults |= Notification.DEFAULT_SOUND; // 声音
        mNotification.defaults |= Notification.DEFAULT_VIBRATE;// 震动

        @SuppressWarnings("deprecation")
        RemoteViews contentView = new RemoteViews(ctx.getPackageName(), R.layout.view_notify);

        // For example, three calls without a clear in between show the count 3.
        notifyNum++;
        contentView.setTextViewText(R.id.notify_view_txttitle, "您有" + notifyNum + "条新信息");
        contentView.setTextViewText(R.id.notify_view_txtsdate, DateUtils.getCurrentDateTime("yyyy-MM-dd HH:mm"));

        mNotification.contentView = contentView;
        Intent intent = new Intent(ctx, MainActivity.class);// 点击状态栏图标进入的界面
        intent.setAction("NOTIFICCATION");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and updates it each
        // time. Tapping the notification opens MainActivity with the action set above.
        PendingIntent contentIntent = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = contentIntent;

        mNotificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);

        mNotificationManager.notify(Constants.NOTIFY_ID, mNotification);// 发出通知
    }

    public static void clear() {
        notifyNum = 0;
        // The manager is stored only by setMessageNotification, so before the first notification
        // this call only resets the counter.
        if (mNotificationManager != null) {
            mNotificationManager.cancelAll();
        }
    }
}
