/*
 * Opens the downloaded file named by a notification-click broadcast. onReceive acts only on the
 * open action and passes the intent to handleNotificationClick. That method reads the file path
 * from an extra whose key comes from a string resource and checks that the path names an existing
 * regular file. It then sends office documents to the WPS helper in read mode, images to the photo
 * viewer, and everything else to a generic ACTION_VIEW intent. Exceptions from opening are caught
 * and printed there.
 */
package com.evbenia.oa.cloud.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.common.viewphoto.PhotoViewActivity;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.wps.support.WpsFileHelper;

import java.io.File;

/**
 * 文件传输服务 - 广播接收器
 */
public final class NotificationBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = NotificationBroadcastReceiver.class.getSimpleName();

    public NotificationBroadcastReceiver() {
        Log.d(TAG, "创建通知栏点击事件广播接收器成功");
    }

    /**
     * 点击通知栏执行打开文件事件
     */
    public static final String BROADCAST_NOTIFICATION_CLICK_OPEN = "broadcast_notification_click_open";

    /**
     * 点击通知栏执行取消下载事件
     */
    public static final String BROADCAST_NOTIFICATION_CLICK_CANCEL = "broadcast_notification_click_cancel";

    /**
     * 打开未知的文件
     */
    private void openUnknownFile(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);

        String extension = AppHelper.getFileExtension(file.getAbsolutePath());
        String mimeType = (String) AppConstant.MIME_TYPES.get(extension.toLowerCase());
        if (null == mimeType) {
            mimeType = "*/*";
        }
        Uri uri = AppHelper.getFileUri(file);

        // A receiver's Context is not an Activity, so starting an activity from it needs a new
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);    //如果没有这一行会报错
        // These flags let the opening app access the file through the URI returned by
        // AppHelper.getFileUri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        intent.setDataAndType(uri, mimeType);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            intent.setDataAndType(uri, "*/*");
            context.startActivity(intent);
        }
    }

    private void handleNotificationClick(Context context,Intent intent) {
        // 获取文件路径
        String filePath = intent.getStringExtra(context.getString(R.string.intent_notification_broadcast_download_file_location));
        if(TextUtils.isEmpty(filePath)){
            ToastHelper.showToast(context, "文件路径为空");
            return;
        }
        File file = new File(filePath);
        // Rejects directories as well as missing paths, and shows a toast in both cases.
        if (!file.exists() || !file.isFile()) {
            ToastHelper.showToast(context, "指定的文件路径不存在");
            return;
        }

        try{
            if(AppHelper.isOfficeFile(filePath)){
                WpsFileHelper.openWpsFile(file, WpsFileHelper.MODE_READ, null);
            }else if(AppHelper.isImageFile(filePath)){
                PhotoViewActivity.start(context, file, Intent.FLAG_ACTIVITY_NEW_TASK);
            }else{
                openUnknownFile(context, file);
            }
        }catch(Exception e){
            e.printStackTrace();
        }

        Log.d(TAG, "打开文件：" + filePath);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // The action is compared ignoring case, and any other action is ignored.
        if(BROADCAST_NOTIFICATION_CLICK_OPEN.equalsIgnoreCase(action)){
            handleNotificationClick(context, intent);
        }
    }
}
