/*
 * Holds the action strings the external editor broadcasts on save and close, plus one shared
 * receiver instance. initialize registers that receiver on the application context and dispose
 * unregisters it. Because both calls use the same static instance, dispose must follow a matching
 * initialize, since Android throws IllegalArgumentException when unregistering a receiver that is
 * not registered.
 */
package com.evbenia.oa.cloud.wps.support;

import android.content.IntentFilter;
import android.util.Log;

import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.wps.broadcast.WpsBroadcastReceiver;

/**
 * 处理与WPS操作有关的事务
 */
public final class WpsContext {
    /* 广播：WPS文件保存操作 */
    public static final String BROADCAST_ACTION_SAVE = "cn.wps.moffice.file.save";
    /* 广播：WPS文件关闭操作 */
    public static final String BROADCAST_ACTION_CLOSE = "cn.wps.moffice.file.close";
    private static final String TAG = WpsContext.class.getSimpleName();
    /* WPS文件打开/编辑操作广播接收器 */
    public static final WpsBroadcastReceiver wpsBroadcastReceiver = new WpsBroadcastReceiver();

    /* 初始化WPS环境上下文 */
    public static void initialize() {
        IntentFilter intentFilter = new IntentFilter();
        // 注册接收WPS的保存和关闭操作广播
        intentFilter.addAction(BROADCAST_ACTION_SAVE);
        intentFilter.addAction(BROADCAST_ACTION_CLOSE);
        // 注册broadcast广播
        AppHelper.getContext().registerReceiver(wpsBroadcastReceiver, intentFilter);
        Log.d(TAG, "WPS环境上下文初始化完成");
    }

    /* 释放WPS环境上下文资源 */
    public static void dispose() {
        // 注销wps的broadcast广播
        AppHelper.getContext().unregisterReceiver(wpsBroadcastReceiver);
        Log.d(TAG, "WPS环境上下文资源释放完成");
    }
}
