/*
 * Reacts to the save and close broadcasts from the external editor for the file last opened
 * through WpsFileHelper.openWpsFile. onReceive dispatches by intent action. A save only logs. A
 * close in edit mode compares the file's current MD5 with the MD5 recorded when it was opened, and
 * when they differ it uploads the file to the OA server behind a progress dialog. The mode, file
 * and MD5 are shared through VariableContext, so openWpsFile must have set them before a close
 * broadcast arrives.
 */
package com.evbenia.oa.cloud.wps.broadcast;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.evbenia.oa.cloud.context.VariableContext;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.EncryptHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.http.support.FileProgressRequestBody;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.wps.support.WpsContext;
import com.evbenia.oa.cloud.wps.support.WpsFileHelper;

import java.io.File;

/**
 * WPS广播接收器
 */
public class WpsBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = WpsBroadcastReceiver.class.getSimpleName();

    public WpsBroadcastReceiver() {
        super();
    }

    private void saveWpsFile() {
        Log.d(TAG, "接收到了WPS文件[保存]操作广播");
    }

    private void closeWpsFile() {
        Log.d(TAG, "接收到了WPS文件[关闭]操作广播");
        // 如果不是编辑模式，直接忽略本次操作
        if (!VariableContext.OPENED_WPS_FILE_MODE.equals(WpsFileHelper.MODE_EDIT)) {
            return;
        }
        // 如果MD5值没变，代表用户没有修改文件，直接忽略本次操作
        String md5 = EncryptHelper.getFileMd5(VariableContext.OPENED_WPS_FILE);
        Log.d(TAG, "文件：" + VariableContext.OPENED_WPS_FILE.getName() + " 的MD5值为：" + md5);
        // openWpsFile records the baseline MD5 only in edit mode, so this compares against that
        // snapshot; an equal value means the file content was not changed.
        if (md5.equals(VariableContext.OPENED_WPS_FILE_MD5)) {
            return;
        }
        // MD5值不一样，把修改后的文件上传到WEB系统
        final ProgressDialog dlg = DialogHelper.showLoadingDialog(AppHelper.getTopActivity(), "文件上传中",
                (int) VariableContext.OPENED_WPS_FILE.length());
        OaSystemHelper.upload(VariableContext.OPENED_WPS_FILE, new FileProgressRequestBody.ProgressListenerWrapper() {
            @Override
            public void onResult(boolean success, File file, Throwable throwable) {
                // This listener reports the transfer itself and only prints the stack trace on
                // failure; the server's reply arrives separately in the OaBaseCallback below.
                DialogHelper.closeProgressDialog();
                if (!success) {
                    throwable.printStackTrace();
                }
            }

            @Override
            public void onProgress(long progress, long total) {
                dlg.setProgress((int) progress);
            }
        }, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON json, Throwable throwable, String message) {
                // Whatever the result code, the server's message is shown as a toast after the
                // dialog is closed.
                DialogHelper.closeProgressDialog();
                ToastHelper.showToast(AppHelper.getContext(), message);
            }
        });
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // With the constant on the left of equals, a null action matches neither branch and the
        // broadcast is ignored.
        if (WpsContext.BROADCAST_ACTION_CLOSE.equals(action)) {
            closeWpsFile();
        } else if (WpsContext.BROADCAST_ACTION_SAVE.equals(action)) {
            saveWpsFile();
        }
    }
}
