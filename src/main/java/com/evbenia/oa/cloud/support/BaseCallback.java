/*
 * Base OkHttp callback whose failure handler closes the progress dialog and logs the failed URL
 * and stack trace, leaving onResponse to subclasses.
 */
package com.evbenia.oa.cloud.support;

import android.util.Log;

import com.evbenia.oa.cloud.helper.DialogHelper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;

public abstract class BaseCallback implements Callback {
    @Override
    public void onFailure(Call call, IOException e) {
        // 关闭进度框
        DialogHelper.closeProgressDialog();
        HttpUrl url = call.request().url();
        Log.e("ERROR", url.toString() + " 请求失败");
        e.printStackTrace();
    }
}
