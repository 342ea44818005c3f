/*
 * Reacts to screen and logout broadcasts through one shared receiver instance registered at
 * runtime. register and unregister lock on the class and use the static field as the guard.
 * Repeated register calls therefore add no second receiver, and unregister without a prior
 * register does nothing. Screen events store a status in the public static SCREEN_STATUS, 1 for
 * off and 0 for on, then start OaAccountService. The logout action calls AppHelper.logout.
 */
package com.evbenia.oa.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.service.OaAccountService;

/**
 * OA登录账号的广播接收器
 */
public class OaAccountBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = OaAccountBroadcastReceiver.class.getSimpleName();

    // 0：亮屏，1：熄屏
    public static  int SCREEN_STATUS = 0;

    /**
     * OA登录账号广播
     */
    public static final String BROADCAST_OA_ACCOUNT = "com.evbenia.oa.cloud.broadcast.oa_account";

    /**
     * OA登出广播
     */
    public static final String BROADCAST_OA_LOGOUT = "com.evbenia.oa.cloud.broadcast.oa_logout";

    /**
     * 已注册的广播接收器实例
     */
    private static OaAccountBroadcastReceiver oaAccountBroadcastReceiver;
    public static void register(Context context) {
        synchronized (OaAccountBroadcastReceiver.class) {
            if (null != oaAccountBroadcastReceiver) {
                return;
            }
            oaAccountBroadcastReceiver = new OaAccountBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(BROADCAST_OA_LOGOUT);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // The receiver is registered on the given context, so unregister should receive a
            // context from the same component.
            context.registerReceiver(oaAccountBroadcastReceiver, filter);

            Log.d(TAG, "注册OA登录帐号获取广播");
        }
    }
    public static void unregister(Context context) {
        synchronized (OaAccountBroadcastReceiver.class) {
            if (null == oaAccountBroadcastReceiver) {
                return;
            }
            context.unregisterReceiver(oaAccountBroadcastReceiver);
            // Clearing the field lets a later register create and register a fresh instance.
            oaAccountBroadcastReceiver = null;
        }
    }

    /**
     * 启动oa账号获取服务
     */
    private void startOaAccountService(Context context,int status) {
        // The status is written before OaAccountService.start is called.
        SCREEN_STATUS = status;
        OaAccountService.start(context);
    }

    private void logout() {
        AppHelper.logout();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            startOaAccountService(context,1);
        } else  if (Intent.ACTION_SCREEN_ON.equals(action)) {
            // On screen-on, user verification runs before the account service starts.
            OaSystemHelper. verifyAndFetchUser();//开屏先刷一遍再说
                startOaAccountService(context,0);
        }else if(BROADCAST_OA_LOGOUT.equalsIgnoreCase(action)) {
            logout();
        }
    }

}
