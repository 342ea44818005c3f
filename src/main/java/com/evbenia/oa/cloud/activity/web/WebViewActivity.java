/*
 * Abstract base for screens that host an AdvanceWebView. The static navigation methods pack a URL
 * and optional JSON into Intent extras and start the subclass for result; onCreate reads them
 * back, prefixes relative URLs with the OA front address, loads the page with the subclass
 * headers, parses the extra JSON, wires the toolbar back button and finally calls the initialize
 * hook. Lifecycle callbacks are forwarded to the web view, and activity results go to its file
 * upload handler. Static helpers read the string result stored under the intent_web_view_result
 * key and parse it as a JSON object or array, falling back to empty ones.
 */
package com.evbenia.oa.cloud.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.ValueCallback;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.component.webview.AdvanceWebView;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.Assert;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;

import java.util.Map;

/**
 * 通用的WebViewActivity
 */
public abstract class WebViewActivity extends BaseActivity {

    /* ------------- 常量 ------------- */

    private static final String EXTRA_URL = "navigation-url";
    /**
     * Holds the extra data as a JSON string; onCreate parses it back into extraData.
     */
    private static final String EXTRA_JSON_DATA = "extra_json_data";

    /* ------------- 成员变量 ------------- */

    private AdvanceWebView mWebView;
    /**
     * Stays null when the layout has no toolbar_main view.
     */
    private Toolbar toolbar;
    /**
     * Set in onCreate after the page load starts, and an empty object when no extra was passed.
     */
    private JSONObject extraData;

    /**
     * 以默认方式启动 WebViewActivity
     *
     * @param activityClass     子类
     * @param context           上下文
     * @param requestUrl        相对地址：如  /work.html#/  或
     *                          绝对地址：http://192.168.0.1
     * @param requestCode       请求码
     * @param extraJsonObject   其它想传递JSON数据
     */
    public static void navigation(Class<? extends WebViewActivity> activityClass, Activity context,
                                  String requestUrl, int requestCode, JSONObject extraJsonObject) {
        final Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_URL, requestUrl);
        if (null != extraJsonObject) {
            // Only a serialized copy crosses the Intent, so later changes to the caller's object
            // do not reach the new screen.
            intent.putExtra(EXTRA_JSON_DATA, extraJsonObject.toJSONString());
        }
        // The result returns to the caller's onActivityResult with requestCode; the short overload
        // uses 0.
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 以默认方式启动 WebViewActivity 页面， requestCode 置为 0
     *
     * @see WebViewActivity#navigation(Class, Activity, String, int, JSONObject)
     */
    public static void navigation(Class<? extends WebViewActivity> activityClass, Activity context,
                                  String requestUrl) {
        navigation(activityClass, context, requestUrl, 0, null);
    }


    /**
     * 子类扩展使用，用于获取布局ID
     *
     * @return 布局ID
     */
    protected int getLayoutResourceId() {
        // The layout must contain main_web_view; toolbar_main is optional.
        return R.layout.activity_web_view;
    }

    /**
     * 子类扩展使用，用于WebView初始化之后的回调通知
     */
    protected void initialize() {
    }

    /**
     * 获取请求头
     */
    protected Map<String, String> getHeaders() {
        // Called during onCreate before extraData is set, so an override cannot rely on
        // getExtraData.
        return null;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResourceId());

        Intent intent = getIntent();
        String url = intent.getStringExtra(EXTRA_URL);
        String json = intent.getStringExtra(EXTRA_JSON_DATA);

        Assert.notNull(url, "请求地址不能为空");

        // Anything not starting with "http" (https included) counts as relative, for example
        // "/work.html#/" is passed to buildOaFrontUrl.
        if (!url.startsWith("http")) {
            // 对于相对地址，使用OA系统统一前缀
            url = OaSystemHelper.buildOaFrontUrl(url);
        }

        // The web view is set up before the extra JSON is parsed, so getHeaders runs while
        // extraData is still null.
        initWebView(url);
        if (TextUtils.isEmpty(json)) {
            // Substituting "{}" lets parseObject return an empty object rather than working on
            // empty text.
            json = "{}";
        }
        extraData = JSONObject.parseObject(json);

        toolbar = findViewById(R.id.toolbar_main);

        if (null != toolbar) {
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WebViewActivity.this.finish();
                }
            });
        }

        // Called last so subclasses can use the web view, extraData and toolbar.
        initialize();

    }

    /**
     * 根据传递的URL 初始化 WebView
     */
    private void initWebView(String url) {
        mWebView = findViewById(R.id.main_web_view);
        mWebView.setSupportChromeClient(this);
        mWebView.loadUrl(url, getHeaders());
    }

    /**
     * 扩展使用
     */
    protected AdvanceWebView getWebView() {
        return mWebView;
    }

    /**
     * 获取从Intent中解析出的JSON对象
     */
    protected JSONObject getExtraData() {
        return extraData;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The web view resumes after the activity and is paused or destroyed before it, keeping it
        // inside the activity's active span.
        mWebView.onResume();
    }

    @Override
    protected void onPause() {
        mWebView.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result to the web view so a pending file chooser receives the selected
        // files.
        mWebView.uploadFileSelectedHandler(requestCode, resultCode, data);
    }

    @Override
    public void setTitleText(String text) {
        // Expects a layout that contains toolbar_main, since toolbar is used without a null check.
        toolbar.setTitle(text);
    }

    public void reload() {
        mWebView.reload();
    }

    /**
     * 执行脚本，并获取结果
     *
     * @param scriptCode    脚本
     * @param valueCallback 结果回调
     */
    public void runJavascript(String scriptCode, ValueCallback valueCallback) {
        getWebView().runJavascript(scriptCode, valueCallback);
    }

    /**
     * 回调，获取WebViewActivity的字符串结果
     */
    public static final String getWebViewStringResult(Intent data) {
        // Uses the same string resource key that WebAppContext.closeWindow writes; a missing or
        // empty value becomes "".
        String content = data.getStringExtra(AppHelper.getContext().getString(R.string.intent_web_view_result));
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        return content;
    }

    /**
     * 回调，获取WebViewActivity返回的字符串结果转成JSON对象
     *
     * @return 返回WebViewActivity结果，如果解析失败则返回一个空的JSON对象
     */
    public static final JSONObject getWebViewJsonResult(Intent data) {
        String content = getWebViewStringResult(data);
        if (TextUtils.isEmpty(content)) {
            return new JSONObject();
        }

        try {
            // Text that is not valid JSON is caught and replaced by an empty object, so callers
            // never get a parse exception.
            return JSONObject.parseObject(content);
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /**
     * 回调，获取WebViewActivity返回的字符串结果转成JSONArray对象
     *
     * @return 返回WebViewActivity结果，如果解析失败则返回一个空的JSONArray对象
     */
    public static final JSONArray getWebViewArrayResult(Intent data) {
        String content = getWebViewStringResult(data);
        if (TextUtils.isEmpty(content)) {
            return new JSONArray();
        }
        try {
            return JSONArray.parseArray(content);
        } catch (Exception e) {
            return new JSONArray();
        }
    }
}
