/*
 * Turns all three OaCallback outcomes into a single onResult call, logging each one and recording
 * a status code first. A success stores SUCCESS_CODE, a server failure stores the returned status
 * code, and an exception stores -1 with a null result. isSuccess therefore reflects the last
 * callback received.
 */
package com.evbenia.oa.cloud.http.support;

import android.util.Log;

import com.alibaba.fastjson.JSON;

/**
 * Description：OaCallback
 */
public abstract class OaBaseCallback implements OaCallback {

    private static final String TAG = OaBaseCallback.class.getSimpleName();

    // 是否成功 （成功为 0）
    protected int code;

    protected boolean isSuccess() {
        return code == SUCCESS_CODE;
    }

    public abstract void onResult(int code, JSON result, Throwable throwable, String message);

    @Override
    public void onSuccess(JSON result, String message) {
        Log.d(TAG, "请求成功：" + message);
        code = SUCCESS_CODE;
        onResult(code, result, null, message);
    }

    @Override
    public void onFailure(int statusCode, JSON result, String message) {
        Log.d(TAG, "请求返回代码：" + statusCode + "，提示信息：" + message);
        code = statusCode;
        onResult(code, result, null, message);
    }

    @Override
    public void onException(Throwable throwable, String message) {
        Log.d(TAG, "请求抛出了 " + throwable.getClass().getName() + " 异常，错误描述信息：" + message);
        code = -1;
        onResult(code, null, throwable, message);
    }
}
