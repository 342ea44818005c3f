/*
 * Gathers OA-server helpers: status-code checks, body parsing, URL building from the user's stored
 * base URLs with AppConstant fallbacks, and the login flow. login posts the account with a hashed
 * password, and fillUserPreference copies a login reply's token and sysUser fields into
 * UserPreferences. verifyAndFetchUser checks the stored token and, if it is rejected, logs in
 * again with the stored credentials, broadcasting a logout when that fails. Other methods load the
 * organization list into a caller's array and upload a file with progress reporting, both through
 * OaHttpRequestHelper.
 */
package com.evbenia.oa.cloud.http.helper;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.broadcast.OaAccountBroadcastReceiver;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.EncryptHelper;
import com.evbenia.oa.cloud.helper.HttpRequestHelper;
import com.evbenia.oa.cloud.helper.JsonBuilder;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.http.support.FileProgressRequestBody;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.http.support.OaCallback;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import java.io.File;
import java.net.ConnectException;

import okhttp3.Response;

public final class OaSystemHelper {

    private static final String TAG = OaSystemHelper.class.getSimpleName();

    public static boolean isSuccess(int statusCode) {

        return statusCode == OaCallback.SUCCESS_CODE;
    }

    public static boolean isFailure(int statusCode) {

        return !isSuccess(statusCode);
    }

    /**
     * Any exception while reading or parsing yields an empty JSONObject, so callers can query
     * fields without catching.
     */
    public static final JSONObject formatResult(Response response) {

        try {

            return JSONObject.parseObject(response.body().string());

        } catch (Exception e) {

            return new JSONObject();
        }
    }

    public static <T> T getResultData(Response response, Class<T> clazz) {

        JSONObject json = formatResult(response);

        Integer statusCode = json.getInteger("statusCode");

        // A missing or non-success statusCode returns null, the same as a missing data field, so
        // callers cannot tell these cases apart.
        if (statusCode == null || statusCode != OaCallback.SUCCESS_CODE) return null;

        return json.getObject("data", clazz);
    }

    public static JSONObject getResultData(Response response) {

        return getResultData(response, JSONObject.class);
    }

    public static final String buildOaServiceUrl(String path) {

        if (path == null) path = "";

        // Anything starting with "http" (https included) passes through unchanged; other paths are
        // appended to the base as-is, so "/login" needs the base to lack a trailing slash to avoid
        // a double one.
        if (path.startsWith("http")) return path;

        String serverUrl = UserPreferences.getCurrentUserPreferences().getOaServiceUrl();

        // A null or empty stored URL falls back to AppConstant.OA_SERVER_URL.
        return (TextUtils.isEmpty(serverUrl) ? AppConstant.OA_SERVER_URL : serverUrl) + path;
    }

    public static final String buildOaFrontUrl(String path) {

        if (path == null) path = "";

        if (path.startsWith("http")) return path;

        String serverUrl = UserPreferences.getCurrentUserPreferences().getOaFrontUrl();

        // Same rule as buildOaServiceUrl, with the stored front URL and AppConstant.OA_FRONT_URL
        // as fallback.
        return (TextUtils.isEmpty(serverUrl) ? AppConstant.OA_FRONT_URL : serverUrl) + path;
    }

    /**
     * 地址是否属于 OA 系统（与 OA 前端或服务地址同一协议、主机与端口）
     */
    public static final boolean isOaUrl(String url) {

        Uri uri = Uri.parse(url);

        // An empty path yields the bare base URLs; the path of url is never compared, so any page
        // on either host counts.
        for (String base : new String[]{buildOaFrontUrl(""), buildOaServiceUrl("")}) {

            Uri oa = Uri.parse(base);

            if (TextUtils.equals(uri.getScheme(), oa.getScheme()) && TextUtils.equals(uri.getAuthority(), oa.getAuthority())) return true;
        }

        return false;
    }

    /**
     * Precondition: json is a login reply's data with a "token" string and a "sysUser" object;
     * without sysUser the chained setters below get a null and throw.
     */
    public static final void fillUserPreference(JSONObject json) {

        UserPreferences currentUser = UserPreferences.getCurrentUserPreferences();

        String token = json.getString("token");

        JSONObject sysUser = json.getJSONObject("sysUser");

        currentUser
                .setImAccount(sysUser.getString("imAccid"))
                .setImToken(sysUser.getString("imToken"))
                .setOaAccount(sysUser.getString("id"))
                .setOaToken(token)
                .setOaRoleId(sysUser.getString("role"))
                .setOaDeptId(sysUser.getString("deptId"))
                .setOaRealName(sysUser.getString("realName"))
                .setOaLoginName(sysUser.getString("loginName"));
    }

    public static final void login(String account, String password, OaCallback callback) {

        // The password goes out as EncryptHelper.md5 of the plain text; the reply arrives through
        // OaAdapterCallback like any other request.
        OaHttpRequestHelper.oaPost("/login",
                JsonBuilder.create()
                        .put("loginName", account)
                        .put("password", EncryptHelper.md5(password))
                        .build(),
                callback);
    }

    public static final void verifyAndFetchUser() {

        OaHttpRequestHelper.oaGet("/sysUser/getTokenStatus", null, new OaBaseCallback() {

            @Override
            public void onResult(int statusCode, JSON result, Throwable exception, String message) {

                // When the server could not be reached the token isn't judged, so no re-login
                // starts while offline.
                if (exception != null && exception instanceof ConnectException) {

                    Log.d(TAG, "网络连接已断开... " + message);

                    return;
                }

                // A success reply means the stored token is still accepted, so nothing more is
                // done.
                if (isSuccess()) {

                    Log.d(TAG, "验证用户登录状态成功...");

                    return;
                }

                Log.d(TAG, "验证用户登录状态失败，开始进行重新登录...");

                UserPreferences user = UserPreferences.getCurrentUserPreferences();

                // Re-login uses the login name and password kept in UserPreferences, and a success
                // updates them through fillUserPreference just like a first login.
                OaSystemHelper.login(user.getOaLoginName(), user.getOaPassword(), new OaBaseCallback() {

                    @Override
                    public void onResult(int statusCode, JSON result, Throwable exception, String message) {

                        if (exception != null && exception instanceof ConnectException) {

                            Log.d(TAG, "网络连接已断开... " + message);

                            return;
                        }

                        if (!isSuccess()) {

                            // Status -100 gets a fixed password-changed notice and any other
                            // failure shows the server's message; both then broadcast
                            // BROADCAST_OA_LOGOUT to OaAccountBroadcastReceiver.
                            ToastHelper.showToast(AppHelper.getContext(), (statusCode == -100 ? "您的登录密码已修改" : message) + "，请重新登录");

                            AppHelper.sendBroadcast(AppHelper.getContext(), OaAccountBroadcastReceiver.class, OaAccountBroadcastReceiver.BROADCAST_OA_LOGOUT);

                            Log.d(TAG, "重新登录失败：" + message);

                            return;
                        }

                        // On success the adapter hands over the data field, which for login is an
                        // object, so this cast matches what fillUserPreference expects.
                        JSONObject json = (JSONObject) result;

                        OaSystemHelper.fillUserPreference(json);

                        Log.d(TAG, "用户重新登录成功...");
                    }

                });

            }

        });
    }

    /**
     * Fills the array asynchronously: it is unchanged when this method returns and grows only once
     * the reply arrives. A null array sends no request.
     */
    public static final void loadOrganizationList(JSONArray jsonArray) {

        if (jsonArray == null) return;

        OaHttpRequestHelper.oaGet(AppHelper.getString(R.string.oa_organ_list_url),
                null, new OaBaseCallback() {

                    @Override
                    public void onResult(int statusCode, JSON result, Throwable exception, String message) {

                        // A failed reply leaves the array untouched; a success appends the list's
                        // items rather than replacing existing ones.
                        if (OaSystemHelper.isFailure(statusCode)) return;

                        JSONArray organList = (JSONArray) result;

                        jsonArray.addAll(organList);
                    }

                });
    }

    public static final void upload(File file, FileProgressRequestBody.ProgressListener progressListener, OaCallback callback) {

        // The inner call already yields a full URL; the outer one returns it unchanged whenever
        // that URL starts with "http".
        String apiUrl = buildOaServiceUrl(OaSystemHelper.buildOaServiceUrl("/attachment/upload"));

        // Only the token header is sent, and the reply goes through the same adapter, so callback
        // sees the usual statusCode, data and message split.
        HttpRequestHelper.upload(apiUrl, file,
                OaHttpRequestHelper.createHeader(null), progressListener)
                .enqueue(new OaHttpRequestHelper.OaAdapterCallback(callback));
    }

}
