/*
 * Bridge exposed to page JavaScript under the name "AppContext": its JavascriptInterface methods
 * let a page open further HtmlActivity pages, start chats, close the current screen with a result,
 * reload, open WPS attachments, read account info, start a signature and log out. Each method acts
 * on AppHelper's current top activity instead of a stored reference. initWebViewContext configures
 * a WebView: it routes link loads through AdvanceWebView.openUrl, sets file access, mixed content,
 * JavaScript, storage, font, zoom and cache options, registers a new bridge instance, clears the
 * cache, allows remote debugging only in debuggable builds and loads the URL. closeWindow writes
 * its result under the key that WebViewActivity.getWebViewStringResult reads.
 */
package com.evbenia.oa.cloud.activity.web.external;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.activity.signature.SignatureActivity;
import com.evbenia.oa.cloud.activity.web.HtmlActivity;
import com.evbenia.oa.cloud.component.webview.AdvanceWebView;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.im.IMSessionHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.wps.support.WpsFileHelper;

import java.util.Map;

/**
 * Holds no per-page state, so all instances behave the same.
 */
public final class WebAppContext {
    private static final String TAG = WebAppContext.class.getSimpleName();


    /**
     * 打开新的页面
     *
     * @param address     相对地址或者完整的地址
     * @param requestCode 请求码，方便结果回调
     * @param params      额外的参数
     */
    @JavascriptInterface
    public void navigation(String address, Integer requestCode, String params) {
        // JavaScript may pass no request code; it then becomes 0.
        if (null == requestCode) {
            requestCode = 0;
        }

        BaseActivity activity = AppHelper.getTopActivity();

        // Empty params send no extra; non-empty params must be a JSON object text.
        JSONObject extra = TextUtils.isEmpty(params) ? null : JSONObject.parseObject(params);

        // The opened page is always an HtmlActivity, and its result goes to the top activity's
        // onActivityResult under requestCode.
        HtmlActivity.navigation(HtmlActivity.class, activity, address, requestCode, extra);
    }

    /**
     * 打开新的页面
     *
     * @param address 相对地址或者完整的地址
     */
    @JavascriptInterface
    public void navigation(String address) {
        // A negative request code starts the page without the caller receiving a result.
        navigation(address, -1, null);
    }

    /**
     * 开启聊天功能
     */
    @JavascriptInterface
    public void startChat(String to, int sessionTypeEnum) {
        // The int from JavaScript is converted with SessionTypeEnum.typeOfValue before the session
        // starts.
        IMSessionHelper.startSession(AppHelper.getTopActivity(), to, SessionTypeEnum.typeOfValue(sessionTypeEnum));
    }

    /**
     * 关闭当前的页面
     *
     * @param result 结果码
     * @param extra  额外的结果
     */
    @JavascriptInterface
    public void closeWindow(int result, String extra) {
        BaseActivity activity = AppHelper.getTopActivity();
        // With no top activity there is nothing to close, so the call does nothing.
        if (activity == null) {
            return;
        }

        Intent intent = new Intent();
        if (!TextUtils.isEmpty(extra)) {
            // Only a non-empty extra is stored, so an empty one reads back as "" in
            // getWebViewStringResult.
            intent.putExtra(AppHelper.getString(R.string.intent_web_view_result), extra);
        }

        // The result code comes from the page, for example Activity.RESULT_OK, and reaches the
        // screen that opened this one.
        activity.setResult(result, intent);
        activity.finish();
    }

    @JavascriptInterface
    public void closeWindow() {
        // Closes without data and with RESULT_CANCELED.
        closeWindow(Activity.RESULT_CANCELED, null);
    }

    /**
     * 重置当前的WebView页面
     */
    @JavascriptInterface
    public void reloadPage() {
        // Expects the top activity to be an HtmlActivity, since its reload method is called.
        HtmlActivity activity = (HtmlActivity) AppHelper.getTopActivity();
        if (null == activity) {
            return;
        }

        activity.reload();
    }


    /**
     * 使用 WPS 打开附件
     *
     * @param attachmentId 附件ID
     * @param mode         打开模式
     */
    @JavascriptInterface
    public void openWPSFile(String attachmentId, String mode) {
        WpsFileHelper.openOaSystemAttachmentFile(attachmentId, mode);
    }

    /**
     * 获取当前帐号信息（JSON字符串）
     */
    @JavascriptInterface
    public String getAccountInfo() {
        // Serializes the current user preferences so the page receives them as one JSON string.
        return JSONObject.toJSONString(UserPreferences.getCurrentUserPreferences());
    }


    /**
     * 提交签名 - 将本地JS交给原生去处理
     *
     * @param lic 签名参数（JSON字符串）
     */
    @JavascriptInterface
    public void handleSignature(String lic) {
        final BaseActivity activity = AppHelper.getTopActivity();
        // Empty lic gives a null parameter object to SignatureActivity.start.
        JSONObject licObj = TextUtils.isEmpty(lic) ? null : JSONObject.parseObject(lic);
        SignatureActivity.start(activity, licObj);
    }


    /**
     * 用户退出时清空资源
     */
    @JavascriptInterface
    public void logout() {
        AppHelper.logout();
    }

    /**
     * Must run before the page is used, since it attaches the AppContext bridge the page scripts
     * call; the URL is loaded last, after all settings.
     */
    public static void initWebViewContext(final Context context, final WebView webView, String htmlUrl, Map<String, String> headers) {


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself, so every link goes
                // through AdvanceWebView.openUrl.
                AdvanceWebView.openUrl(webView, url, null);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient());

        final WebSettings webSettings = webView.getSettings();

        // 禁止访问文件
        webSettings.setAllowFileAccess(false);
        // 是否允许通过file url加载的Javascript读取全部资源(包括文件,http,https),默认false
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        // 是否允许通过file url加载的Javascript读取本地文件,默认false
        webSettings.setAllowFileAccessFromFileURLs(false);

        // 禁用地理位置
        webSettings.setGeolocationEnabled(false);

        // 设置编码
        webSettings.setDefaultTextEncodingName("utf-8");

        // 设置自动加载
        webSettings.setLoadsImagesAutomatically(true);

        // 设置支持javascript脚本
        webSettings.setJavaScriptEnabled(true);

        // 支持自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 设置缓存
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 禁止混合模式(https 页面不加载 http 资源)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // LOLLIPOP 以上
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 设置默认字体
        webSettings.setStandardFontFamily("sans-serif");
        // 设置默认字体的大小,默认16
        webSettings.setDefaultFontSize(16);
        // 设置最小字体,默认 8, 用于web页面中字体大小限制
        webSettings.setMinimumFontSize(8);


        // 设置DOM Storage
        webSettings.setDomStorageEnabled(true);

        // 设置渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // 设置屏幕适应
        webSettings.setUseWideViewPort(false);
        // With wide viewport and overview mode off, the page is laid out at the view's width in a
        // single column.
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        // 设置缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        // Text zoom fixed at 100 percent, matching the disabled zoom controls.
        webSettings.setTextZoom(100);


        // 使用软件渲染
        webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        // Each configured WebView gets its own bridge instance, seen by scripts as
        // window.AppContext.
        WebAppContext appContext = new WebAppContext();
        webView.addJavascriptInterface(appContext, "AppContext");

        // Clears the memory and disk cache, consistent with LOAD_NO_CACHE above.
        webView.clearCache(true);

        // 仅调试版本允许远程调试页面
        WebView.setWebContentsDebuggingEnabled(0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));

        // The page loads only after settings and the bridge are in place, so its scripts can use
        // AppContext from the start.
        webView.loadUrl(htmlUrl);
    }


}
