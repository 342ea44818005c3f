/*
 * Wraps a NotificationCompat.Builder and, on API 26 and above, a NotificationChannel so that one
 * notification can be configured through chained calls and then posted under a single random id.
 * The constructor fills in defaults for the context, the channel id and name, the ticker, the
 * icons and the color. Most setters forward to the builder and return this, while the channel
 * setters act only when channelValid() holds. build() fetches the NotificationManager once,
 * registers the channel on that first call, and caches the built Notification. sendNotification()
 * builds only when nothing is cached and then posts, and cancel() removes the notification by the
 * same id.
 */
package com.evbenia.oa.cloud.support;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcel;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;

import java.util.Random;

/**
 * Notification Builder
 * <p>
 * A convenient way to use Notification，this calls use {@link NotificationCompat.Builder} now.
 * <p>
 * There is a difference between this and {@link NotificationCompat.Builder}，the method could be called continuously.
 * <p>
 * Demo：AdvanceNotification.create(context).setProgress(100, 30, true).setOngoing(true).sendNotification();
 */
public final class AdvanceNotification {

    /**
     * DEFAULT_CHANNEL_ID default value is PACKAGE_NAME, if channelId is null, use this
     */
    private static final String DEFAULT_CHANNEL_ID;

    /**
     * DEFAULT_CHANNEL_NAME default value is PACKAGE_NAME
     */
    private static final String DEFAULT_CHANNEL_NAME;

    /**
     * DEFAULT_TICKER_NAME default value is APP_NAME, if tickerName is null, use this
     */
    private static final String DEFAULT_TICKER_NAME;

    /**
     * get system NotificationManager
     */
    private NotificationManager notificationManager = null;

    /**
     * get built Notification from builder
     */
    private Notification notification = null;

    /**
     * will use this channel if system api is greater or equal to 26
     */
    private NotificationChannel channel = null;

    /**
     * the builder that produces the notification
     */
    private NotificationCompat.Builder builder;

    /**
     * a random number used to send notifications by default.
     * Or using this id to cancel/update notification.
     */
    private int notificationId = new Random().nextInt();

    /**
     * the context actual used
     */
    private Context context;

    static {
        // Read once when the class initializes; the channel id and the channel name defaults share
        // PACKAGE_NAME.
        DEFAULT_CHANNEL_ID = AppConstant.PACKAGE_NAME;
        DEFAULT_CHANNEL_NAME = AppConstant.PACKAGE_NAME;
        DEFAULT_TICKER_NAME = AppConstant.APP_NAME;
    }

    /**
     * the channel id and channel name actual used
     */
    private String channelId = DEFAULT_CHANNEL_ID, channelName = DEFAULT_TICKER_NAME;

    /**
     * Each value falls back on its own, so create(null, "", "x") keeps DEFAULT_CHANNEL_ID as the
     * id and uses "x" as the name. An empty name leaves the field initializer's value,
     * DEFAULT_TICKER_NAME. The same id goes to both the channel and the builder.
     */
    private AdvanceNotification(Context context, String channelId, String channelName) {

        //use the default context if this parameter is null
        this.context = (context == null ? AppHelper.getContext() : context);

        //the parameters are not null or empty, we will use them as the actual
        if (!TextUtils.isEmpty(channelId)) {
            this.channelId = channelId;
        }

        if (!TextUtils.isEmpty(channelName)) {
            this.channelName = channelName;
        }

        //we could use NotificationChannel only if greater or equal to 26
        if (AppHelper.sdkGreaterOrEqual(Build.VERSION_CODES.O)) {
            // The channel is created only here and starts at IMPORTANCE_HIGH; below API 26 it
            // stays null, so every channel setter is skipped through channelValid().
            channel = new NotificationChannel(this.channelId, this.channelName,
                    NotificationManager.IMPORTANCE_HIGH);
        }

        //build for backward compatibility
        builder = new NotificationCompat.Builder(this.context, this.channelId)
                .setTicker(DEFAULT_TICKER_NAME)
                //the logo of the app
                .setLargeIcon(BitmapFactory.decodeResource(this.context.getResources(),
                        R.drawable.ic_app))
                //the white logo that will shown on notification bar
                .setSmallIcon(R.drawable.ic_notification_bar)
                //theme color of android 5 or higher(by the way you should change resource file to
                //res/values-v21/styles.xml: <item name="android:colorPrimary">@color/$YOUR_COLOR</item>)
                //using the opaque 0x88eeff color by default
                .setColor(0xff88eeff);
    }

    /**
     * create AdvanceNotification object
     */
    public static final AdvanceNotification create(Context context, String channelId, String channelName) {
        return new AdvanceNotification(context, channelId, channelName);
    }

    /**
     * create AdvanceNotification object using default channel id and channel name
     */
    public static final AdvanceNotification create(Context context) {
        // Null arguments send each value to the constructor's fallbacks.
        return create(context, null, null);
    }

    /**
     * create AdvanceNotification object using default context and default channel id and channel name
     */
    public static final AdvanceNotification create() {
        return create(null, null, null);
    }

    //the following methods could be called about Notification Builder

    public AdvanceNotification setWhen(long when) {
        // This setter and the others like it store one value on the builder and return this so
        // calls chain; nothing reaches the system until build() or sendNotification().
        builder.setWhen(when);
        return this;
    }

    public AdvanceNotification setShowWhen(boolean show) {
        builder.setShowWhen(show);
        return this;
    }

    public AdvanceNotification setUsesChronometer(boolean b) {
        builder.setUsesChronometer(b);
        return this;
    }

    public AdvanceNotification setSmallIcon(int icon) {
        builder.setSmallIcon(icon);
        return this;
    }

    public AdvanceNotification setSmallIcon(int icon, int level) {
        builder.setSmallIcon(icon, level);
        return this;
    }

    public AdvanceNotification setContentTitle(CharSequence title) {
        builder.setContentTitle(title);
        return this;
    }

    public AdvanceNotification setContentText(CharSequence text) {
        builder.setContentText(text);
        return this;
    }

    public AdvanceNotification setSubText(CharSequence text) {
        builder.setSubText(text);
        return this;
    }

    public AdvanceNotification setRemoteInputHistory(CharSequence[] text) {
        builder.setRemoteInputHistory(text);
        return this;
    }

    public AdvanceNotification setNumber(int number) {
        builder.setNumber(number);
        return this;
    }

    public AdvanceNotification setContentInfo(CharSequence info) {
        builder.setContentInfo(info);
        return this;
    }

    public AdvanceNotification setProgress(int max, int progress, boolean indeterminate) {
        // This sets the progress on the builder, which shows only after the next build(); the
        // RemoteViews helpers below edit an already built Notification instead.
        builder.setProgress(max, progress, indeterminate);
        return this;
    }

    public void updateProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        // This works only after build(), and only when the cached Notification has a non-null
        // contentView; otherwise it returns without posting anything.
        if (notification == null || notification.contentView == null) return;
        notification.contentView.setProgressBar(viewId, max, progress, indeterminate);
        // The notification is reposted at once under the same id, so the bar change shows without
        // a rebuild.
        sendNotification();
    }

    public void updateProgressBar(int viewId, int max, int progress) {
        // The bar is always determinate here.
        updateProgressBar(viewId, max, progress, false);
    }

    public AdvanceNotification setTextViewText(int viewId, CharSequence text) {
        // This edits the cached contentView in place without reposting, so sendNotification() must
        // follow for the change to show; before build() it does nothing.
        if (notification == null || notification.contentView == null) return this;
        notification.contentView.setTextViewText(viewId, text);
        return this;
    }

    public AdvanceNotification setProgressBar(int viewId, int max, int progress, boolean indeterminate) {
        // Same preconditions as setTextViewText: it needs a cached Notification with a
        // contentView, and it does not repost.
        if (notification == null || notification.contentView == null) return this;
        notification.contentView.setProgressBar(viewId, max, progress, indeterminate);
        return this;
    }

    public AdvanceNotification setProgressBar(int viewId, int max, int progress) {
        return setProgressBar(viewId, max, progress, false);
    }

    public AdvanceNotification setContent(RemoteViews views) {
        builder.setContent(views);
        return this;
    }

    public AdvanceNotification setContentIntent(PendingIntent intent) {
        builder.setContentIntent(intent);
        return this;
    }

    public AdvanceNotification setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    public AdvanceNotification setFullScreenIntent(PendingIntent intent, boolean highPriority) {
        builder.setFullScreenIntent(intent, highPriority);
        return this;
    }

    public AdvanceNotification setTicker(CharSequence tickerText) {
        builder.setTicker(tickerText);
        return this;
    }

    public AdvanceNotification setTicker(CharSequence tickerText, RemoteViews views) {
        builder.setTicker(tickerText, views);
        return this;
    }

    public AdvanceNotification setLargeIcon(Bitmap icon) {
        builder.setLargeIcon(icon);
        return this;
    }

    public AdvanceNotification setSound(Uri sound) {
        // On API 26 and above the sound is also stored on the channel with the default audio
        // attributes. The channel picks it up only if this runs before the first build() or
        // sendNotification() registers it.
        if (channelValid())
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        builder.setSound(sound);
        return this;
    }

    public AdvanceNotification setSound(Uri sound, int streamType) {
        if (channelValid())
            channel.setSound(sound, Notification.AUDIO_ATTRIBUTES_DEFAULT);
        // streamType reaches only the builder; the channel always gets the default audio
        // attributes.
        builder.setSound(sound, streamType);
        return this;
    }

    public AdvanceNotification setVibrate(long[] pattern) {
        builder.setVibrate(pattern);
        return this;
    }

    public AdvanceNotification setLights(int argb, int onMs, int offMs) {
        builder.setLights(argb, onMs, offMs);
        return this;
    }

    public AdvanceNotification setOngoing(boolean ongoing) {
        builder.setOngoing(ongoing);
        return this;
    }

    public AdvanceNotification setColorized(boolean colorize) {
        builder.setColorized(colorize);
        return this;
    }

    public AdvanceNotification setOnlyAlertOnce(boolean onlyAlertOnce) {
        builder.setOnlyAlertOnce(onlyAlertOnce);
        return this;
    }

    public AdvanceNotification setAutoCancel(boolean autoCancel) {
        builder.setAutoCancel(autoCancel);
        return this;
    }

    public AdvanceNotification setLocalOnly(boolean b) {
        builder.setLocalOnly(b);
        return this;
    }

    public AdvanceNotification setCategory(String category) {
        builder.setCategory(category);
        return this;
    }

    public AdvanceNotification setDefaults(int defaults) {
        builder.setDefaults(defaults);
        return this;
    }

    public AdvanceNotification setPriority(int pri) {
        builder.setPriority(pri);
        return this;
    }

    public AdvanceNotification addPerson(String uri) {
        builder.addPerson(uri);
        return this;
    }

    public AdvanceNotification setGroup(String groupKey) {
        builder.setGroup(groupKey);
        return this;
    }

    public AdvanceNotification setGroupSummary(boolean isGroupSummary) {
        builder.setGroupSummary(isGroupSummary);
        return this;
    }

    public AdvanceNotification setSortKey(String sortKey) {
        builder.setSortKey(sortKey);
        return this;
    }

    public AdvanceNotification addExtras(Bundle extras) {
        builder.addExtras(extras);
        return this;
    }

    public AdvanceNotification setExtras(Bundle extras) {
        builder.setExtras(extras);
        return this;
    }

    public Bundle getExtras() {
        return builder.getExtras();
    }

    public AdvanceNotification addAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addAction(icon, title, intent);
        return this;
    }

    public AdvanceNotification addAction(NotificationCompat.Action action) {
        builder.addAction(action);
        return this;
    }

    @TargetApi(21)
    public AdvanceNotification addInvisibleAction(int icon, CharSequence title, PendingIntent intent) {
        builder.addInvisibleAction(icon, title, intent);
        return this;
    }

    @TargetApi(21)
    public AdvanceNotification addInvisibleAction(NotificationCompat.Action action) {
        builder.addInvisibleAction(action);
        return this;
    }

    public AdvanceNotification setStyle(NotificationCompat.Style style) {
        builder.setStyle(style);
        return this;
    }

    public AdvanceNotification setColor(int argb) {
        builder.setColor(argb);
        return this;
    }

    public AdvanceNotification setVisibility(int visibility) {
        builder.setVisibility(visibility);
        return this;
    }

    public AdvanceNotification setPublicVersion(Notification n) {
        builder.setPublicVersion(n);
        return this;
    }

    public AdvanceNotification setCustomContentView(int layoutId) {
        // The RemoteViews is inflated against AppConstant.PACKAGE_NAME, not against the context's
        // package.
        return setCustomContentView(new RemoteViews(AppConstant.PACKAGE_NAME, layoutId));
    }

    public AdvanceNotification setCustomContentView(RemoteViews contentView) {
        builder.setCustomContentView(contentView);
        return this;
    }

    public AdvanceNotification setCustomBigContentView(RemoteViews contentView) {
        builder.setCustomBigContentView(contentView);
        return this;
    }

    public AdvanceNotification setCustomHeadsUpContentView(RemoteViews contentView) {
        builder.setCustomHeadsUpContentView(contentView);
        return this;
    }

    public AdvanceNotification setChannelId(@NonNull String channelId) {
        // This changes only the builder's channel id; the channel that build() registers keeps the
        // id chosen at creation.
        builder.setChannelId(channelId);
        return this;
    }

    public AdvanceNotification setTimeoutAfter(long durationMs) {
        builder.setTimeoutAfter(durationMs);
        return this;
    }

    public AdvanceNotification setShortcutId(String shortcutId) {
        builder.setShortcutId(shortcutId);
        return this;
    }

    public AdvanceNotification setBadgeIconType(int icon) {
        builder.setBadgeIconType(icon);
        return this;
    }

    public AdvanceNotification setGroupAlertBehavior(int groupAlertBehavior) {
        builder.setGroupAlertBehavior(groupAlertBehavior);
        return this;
    }

    public AdvanceNotification extend(NotificationCompat.Extender extender) {
        builder.extend(extender);
        return this;
    }

    /**
     * set silence; on android 8.0 or higher the channel importance is changed as well
     */
    public AdvanceNotification silence(boolean silence) {
        // With silence true on API 26 and above, the channel drops to IMPORTANCE_LOW and loses its
        // sound. With false it gets IMPORTANCE_DEFAULT, not the IMPORTANCE_HIGH set at creation,
        // and no sound is restored.
        if (channelValid()) {
            if (silence) {
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
            } else {
                channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
            }
        }
        //remove the sound of the notification
        if (silence) {
            // Passing false leaves the builder's sound as it was.
            builder.setSound(null, AudioManager.STREAM_NOTIFICATION);
        }
        return this;
    }

    public Notification getNotification() {
        // Without a cached Notification this builds a fresh one on each call and does not store
        // it. It therefore neither registers the channel nor changes what sendNotification()
        // posts.
        return notification == null ? builder.build() : notification;
    }

    /**
     * finish the construction
     */
    public AdvanceNotification build() {
        // The manager is looked up, and the channel registered, only on the first build() or
        // sendNotification() of this object. Channel setters called later are not registered again
        // by this code.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppHelper.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelValid()) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // Every call rebuilds and replaces the cached Notification, so calling build() again is
        // how later builder changes reach sendNotification().
        notification = builder.build();
        return this;
    }

    /**
     * This method could be called if system api greater or equal to 26,
     * in order to perform some operation to this channel
     */
    public AdvanceNotification writeToParcel(Parcel dest, int flags) {
        // This serializes the channel into dest; below API 26 nothing is written.
        if (channelValid()) {
            channel.writeToParcel(dest, flags);
        }
        return this;
    }

    public AdvanceNotification setName(CharSequence name) {
        // This and the channel setters after it change only the NotificationChannel and are
        // ignored below API 26. They must run before the first build() or sendNotification() to be
        // part of the registered channel.
        if (channelValid()) {
            channel.setName(name);
        }
        return this;
    }

    public AdvanceNotification setDescription(String description) {
        if (channelValid()) {
            channel.setDescription(description);
        }
        return this;
    }

    public AdvanceNotification setShowBadge(boolean showBadge) {
        if (channelValid()) {
            channel.setShowBadge(showBadge);
        }
        return this;
    }

    public AdvanceNotification setSound(Uri sound, AudioAttributes audioAttributes) {
        // Unlike the other setSound overloads, this one leaves the builder's sound unchanged.
        if (channelValid()) {
            channel.setSound(sound, audioAttributes);
        }
        return this;
    }

    public AdvanceNotification enableLights(boolean lights) {
        if (channelValid()) {
            channel.enableLights(lights);
        }
        return this;
    }

    public AdvanceNotification setLightColor(int argb) {
        if (channelValid()) {
            channel.setLightColor(argb);
        }
        return this;
    }

    public AdvanceNotification enableVibration(boolean vibration) {
        if (channelValid()) {
            channel.enableVibration(vibration);
        }
        return this;
    }

    public AdvanceNotification setVibrationPattern(long[] vibrationPattern) {
        if (channelValid()) {
            channel.setVibrationPattern(vibrationPattern);
        }
        return this;
    }

    public AdvanceNotification setImportance(int importance) {
        if (channelValid()) {
            // This overrides the IMPORTANCE_HIGH given to the channel at creation.
            channel.setImportance(importance);
        }
        return this;
    }

    public AdvanceNotification setBypassDnd(boolean bypassDnd) {
        if (channelValid()) {
            channel.setBypassDnd(bypassDnd);
        }
        return this;
    }

    public AdvanceNotification setLockscreenVisibility(int lockscreenVisibility) {
        if (channelValid()) {
            channel.setLockscreenVisibility(lockscreenVisibility);
        }
        return this;
    }

    /**
     * get notification id
     */
    public int getNotificationId() {
        // The value comes from Random.nextInt() at construction, so it can be any int, including a
        // negative one. It never changes, so each sendNotification() replaces the same entry.
        return notificationId;
    }

    /**
     * notify the notification
     **/
    public AdvanceNotification sendNotification() {
        // Same lazy setup as build(), so sendNotification() works without an earlier build() call.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) AppHelper.getSystemService(Context.NOTIFICATION_SERVICE);
            if (channelValid()) {
                notificationManager.createNotificationChannel(channel);
            }
        }
        // A cached Notification is reposted as it is; builder changes made since the last build()
        // are left out.
        if (notification == null) {
            build();
        }
        notificationManager.notify(notificationId, notification);

        return this;
    }

    /**
     * cancel the notification
     */
    public void cancel() {
        // A null manager means this object never built or sent anything, so there is nothing to
        // cancel.
        if (notificationManager == null) {
            return;
        }
        notificationManager.cancel(notificationId);
    }

    private boolean channelValid() {
        // The SDK check repeats the constructor's, so a null channel already means the release is
        // below API 26.
        return channel != null && AppHelper.sdkGreaterOrEqual(Build.VERSION_CODES.O);
    }
}
