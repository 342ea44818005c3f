/*
 * Sends GET and JSON POST requests to the OA server through OkHttp and turns each reply envelope
 * into OaCallback calls. Every request passes its path through OaSystemHelper.buildOaServiceUrl
 * and its headers through createHeader, which adds the current user's token. OaAdapterCallback
 * then reads statusCode, message and data from the body and chooses onSuccess, onFailure or
 * onException.
 */
package com.evbenia.oa.cloud.http.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.helper.CollectionHelper;
import com.evbenia.oa.cloud.helper.HttpRequestHelper;
import com.evbenia.oa.cloud.http.support.OaCallback;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public final class OaHttpRequestHelper {

    /**
     * Bridges OkHttp's Callback to OaCallback; with a null callback both the failure and response
     * paths do nothing.
     */
    protected static class OaAdapterCallback implements Callback {

        OaCallback callback;

        protected OaAdapterCallback(OaCallback callback) {

            this.callback = callback;
        }

        @Override
        public void onFailure(Call call, IOException e) {

            if (callback != null) callback.onException(e, e.getMessage());
        }

        @Override
        public void onResponse(Call call, Response response) {

            if (callback == null) return;

            try {

                JSONObject json = JSONObject.parseObject(response.body().string());

                // getInteger gives a null Integer when the key is absent, and unboxing it throws,
                // so a body without statusCode ends in onException.
                int statusCode = json.getInteger("statusCode");

                String message = json.getString("message");

                JSON result = null;

                Object val = json.get("data");

                // A missing data field becomes an empty JSONObject, so callbacks never see a null
                // result; data that is a plain string or number fails the cast and goes to
                // onException.
                if (val == null) result = new JSONObject();
                else result = (JSON) val;

                if (statusCode == OaCallback.SUCCESS_CODE) {

                    callback.onSuccess(result, message);

                } else {

                    callback.onFailure(statusCode, result, message);
                }

            } catch (Exception e) {

                callback.onException(e, e.getMessage());
            }
        }
    }

    public static final void oaGet(String url, Map<String, Object> customHeaderParameter, OaCallback callback) {

        HttpRequestHelper.get(OaSystemHelper.buildOaServiceUrl(url),
                createHeader(customHeaderParameter)).enqueue(new OaAdapterCallback(callback));
    }

    public static Map<String, Object> createHeader(Map<String, Object> customHeaderParameter) {

        Map<String, Object> header = CollectionHelper.newHashMap();

        if (customHeaderParameter != null && !customHeaderParameter.isEmpty()) {

            header.putAll(customHeaderParameter);
        }

        // The token is put after the custom entries, so a caller-supplied "account-token" is
        // overwritten.
        header.put("account-token", UserPreferences.getCurrentUserPreferences().getOaToken());

        return header;
    }

    public static final void oaPost(String url, JSONObject jsonObject, Map<String, Object> customHeaderParameter, OaCallback callback) {

        HttpRequestHelper.postJson(OaSystemHelper.buildOaServiceUrl(url),
                createHeader(customHeaderParameter), jsonObject)
                .enqueue(new OaAdapterCallback(callback));
    }

    /**
     * Same as the four-argument oaPost with no extra headers; the token is still added.
     */
    public static final void oaPost(String url, JSONObject jsonObject, OaCallback callback) {

        oaPost(url, jsonObject, null, callback);
    }

}
