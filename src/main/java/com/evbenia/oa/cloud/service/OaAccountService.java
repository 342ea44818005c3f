/*
 * While the service runs, a background thread calls OaSystemHelper.verifyAndFetchUser in a loop
 * and sleeps for an interval read from an integer resource. start launches the service, as a
 * foreground service from Android O on. onStartCommand then shows an ongoing low-importance
 * notification on those versions and starts the worker thread if none exists. onDestroy cancels
 * the notification and clears the running flag, which ends the loop once its current pass is over.
 */
package com.evbenia.oa.cloud.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.support.AdvanceNotification;

/**
 * Description：OA系统用户登录信息更新服务
 */
public class OaAccountService extends Service {

    /**
     * The interval is resolved once, when the class is initialized, and is then reused on every
     * pass of the loop.
     */
    private static final int VERIFY_SLEEP_INTERVAL = AppHelper.getInteger(R.integer.oa_account_verify_sleep_interval);
    private static final String TAG = OaAccountService.class.getSimpleName();

    /**
     * 启动服务
     */
    public static final void start(Context context) {
        Intent starter = new Intent(context, OaAccountService.class);
        // From Android O on, a service started this way must call startForeground soon after it
        // starts. onStartCommand does this on the same versions.
        if (AppHelper.sdkGreaterOrEqual(Build.VERSION_CODES.O)) {
            context.startForegroundService(starter);
        } else {
            context.startService(starter);
        }
    }

    /**
     * 停止服务
     */
    public static final void stop(Context context) {
        Intent starter = new Intent(context, OaAccountService.class);
        context.stopService(starter);
    }

    //---------------------------------------------- OA系统账户信息校验线程 对象
    private volatile boolean running = false;
    private Thread workThread;
    /**
     * running is checked only before each verification. After onDestroy clears it, the thread
     * still finishes the current call and sleep before it exits.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            while (running) {
                OaSystemHelper.verifyAndFetchUser();
                // 休眠线程
                AppHelper.sleep(VERIFY_SLEEP_INTERVAL);
            }
            Log.d(TAG, "服务执行结束...");
            // Clearing the reference lets a later onStartCommand create a new thread.
            workThread = null;
        }
    };

    //---------------------------------- 前台服务提示通知对象
    private AdvanceNotification notification;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "获取OA系统登录帐号信息");
        // notification is null only on the first start or after onDestroy, so repeated start
        // commands reuse the foreground notification already shown.
        if (null == notification && AppHelper.sdkGreaterOrEqual(Build.VERSION_CODES.O)) {
            notification = AdvanceNotification.create(AppHelper.getContext())
                    .setImportance(NotificationManager.IMPORTANCE_LOW)
                    .silence(true)
                    .setOngoing(true)
                    .setAutoCancel(true)
                    .setShowBadge(false)
                    .setLockscreenVisibility(Notification.VISIBILITY_PRIVATE)
                    .setContentTitle("智慧政务")
                    .setContentText("您已成功登录智慧政务系统")
                    .build();
            startForeground(1, notification.getNotification());
        }
        // A repeated start command while the loop is alive does not create a second thread.
        // running is set before start so that the loop's first check passes.
        if (workThread == null) {
            workThread = new Thread(runnable);
            running = true;
            workThread.start();
        }
        return super.onStartCommand(intent, START_FLAG_RETRY, startId);
    }

    @Override
    public void onDestroy() {
        if (notification != null) {
            notification.cancel();
            notification = null;
        }
        // The flag is volatile, so the worker thread sees this write on its next loop check.
        running = false;
        workThread = null;
        // 父类善后
        super.onDestroy();
        Log.d(TAG, "获取OA系统帐号服务已停止...");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
