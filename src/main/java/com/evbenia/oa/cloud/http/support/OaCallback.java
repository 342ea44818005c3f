package com.evbenia.oa.cloud.http.support;

import com.alibaba.fastjson.JSON;

/**
 * Description：OA系统请求回调API
 * 对于OA系统来说成功或者失败都算回调成功
 */
public interface OaCallback {

    // 成功状态码
    int SUCCESS_CODE = 0;

    /**
     * 请求成功
     */
    void onSuccess(JSON result, String message);

    /**
     * 请求失败
     */
    void onFailure(int statusCode, JSON content, String message);

    /**
     * 请求异常
     */
    void onException(Throwable throwable, String message);
}
