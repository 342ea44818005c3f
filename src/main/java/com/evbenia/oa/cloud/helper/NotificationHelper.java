/*
 * Creates and posts system notifications through one lazily built NotificationManager; on Android
 * O and later, building it also registers the app's notification channel. createNotification fills
 * defaults for an empty title or text and for icon or layout arguments of -1, and targets
 * CHANNEL_ID. showNotification and notify(Notification) post under random ids and return them so
 * callers can cancel later. The channel id and name include the time the class loaded, so each
 * process start registers a new channel rather than reusing the earlier one.
 */
package com.evbenia.oa.cloud.helper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.constant.AppConstant;

import java.util.Random;

public final class NotificationHelper {

    private final static String CHANNEL_ID = "zhzw_channel_id" + System.currentTimeMillis();

    private final static String CHANNEL_NAME = "zhzw_chanel_name" + System.currentTimeMillis();

    /**
     * volatile so that the double-checked lazy init in getNotificationManager gives other threads
     * a fully set-up manager.
     */
    private static volatile NotificationManager notificationManager;

    public static NotificationManager getNotificationManager() {
        if (notificationManager == null) {
            // The second null check inside the lock stops two threads that both passed the first
            // check from creating the channel twice.
            synchronized (NotificationManager.class) {
                if (notificationManager == null) {
                    Context context = AppHelper.getContext();
                    NotificationChannel notificationChannel = null;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // The channel plays the raw "msg" sound from the app package; on O and
                        // later, channel settings such as sound and lights replace the builder's
                        // settings for each notification.
                        notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_DEFAULT);
                        notificationChannel.enableLights(true);
                        notificationChannel.setLightColor(Color.RED);
                        notificationChannel.setShowBadge(false);
                        notificationChannel.setSound(Uri.parse("android.resource://" + AppConstant.PACKAGE_NAME + "/raw/msg"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                    }
                    // Published only once the channel exists, so no other thread posts before it.
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        manager.createNotificationChannel(notificationChannel);
                    }
                    notificationManager = manager;
                }
            }
        }
        return notificationManager;
    }

    /**
     * An empty title falls back to the app name, and empty text to the app name plus a fixed
     * suffix. A value of -1 for smallIcon or largeIcon picks the default drawable, and -1 for
     * bigViewLayoutId sets no custom view. Any other layout id becomes the collapsed content view.
     */
    public static Notification createNotification(String title, String text, int smallIcon, int largeIcon, int bigViewLayoutId) {
        String realTitle = TextUtils.isEmpty(title) ? AppHelper.getString(R.string.app_name) : title;
        String realText = TextUtils.isEmpty(text) ? (AppHelper.getString(R.string.app_name) + "提示信息") : text;
        Context context = AppHelper.getContext();
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(realTitle)
                .setContentText(realText)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(smallIcon == -1 ? R.drawable.ic_notification_bar : smallIcon)
                .setColor(0xFF4488FF)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), largeIcon == -1 ? R.drawable.ic_app : largeIcon))
                .setTicker("智慧政务")
                .setWhen(System.currentTimeMillis())
                .setVibrate(new long[]{0})
                .setSound(Uri.parse("android.resource://" + AppConstant.PACKAGE_NAME + "/raw/msg"))
                .setDefaults(Notification.DEFAULT_LIGHTS)
                .setCustomContentView(bigViewLayoutId == -1 ? null : new RemoteViews(AppConstant.PACKAGE_NAME, bigViewLayoutId))
                .build();
    }

    public static int showNotification(String title, String text, int smallIcon, int largeIcon) {
        Notification notification = createNotification(title, text, smallIcon, largeIcon, -1);
        // A random id, so notifications usually don't replace each other, even when shown in the
        // same millisecond. The id is returned so the caller can cancel it later.
        int id = new Random().nextInt();
        getNotificationManager().notify(id, notification);
        return id;
    }

    public static void notify(int notificationId, Notification notification) {
        getNotificationManager().notify(notificationId, notification);
    }

    public static int notify(Notification notification) {
        // Seeding Random with the current time gives the same id to two calls in the same
        // millisecond, so the second notification replaces the first; showNotification uses an
        // unseeded Random instead.
        int id = new Random(System.currentTimeMillis()).nextInt();
        notify(id, notification);
        return id;
    }

    /**
     * Takes the id returned by showNotification or notify.
     */
    public static void cancel(int id) {
        getNotificationManager().cancel(id);
    }

}
