/*
 * Covers the web page activity. It checks that OA pages load from relative paths and that the
 * toolbar title comes from the page. It also exercises the JavaScript bridge registered as
 * AppContext: account info, navigation with and without a request code, reload, signature, chat,
 * closing with a result, and logout. Further checks cover the file chooser, which hands picked
 * files back as content URIs, and which links and load errors the WebView client handles itself.
 * Every check goes through Robolectric shadows of the activity and WebView, not a rendered page.
 */
package com.evbenia.oa.cloud.activity.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.chat.SimpleChatActivity;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.activity.common.ImagePickerActivity;
import com.evbenia.oa.cloud.activity.login.LoginActivity;
import com.evbenia.oa.cloud.activity.signature.SignatureActivity;
import com.evbenia.oa.cloud.activity.web.external.WebAppContext;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HtmlActivityTest extends AppTestCase {

    /**
     * The base address these tests expect to be put in front of relative page paths.
     */
    private static final String FRONT = "http://127.0.0.1:18900";

    /** 按 WebViewActivity.navigation 的方式打开页面 */
    public static HtmlActivity open(String url) {
        // Puts the given path, relative or full, in the navigation-url extra that the activity
        // reads.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HtmlActivity.class).putExtra("navigation-url", url);
        return Robolectric.buildActivity(HtmlActivity.class, intent).setup().get();
    }

    public static WebView webView(Activity page) {
        return page.findViewById(R.id.main_web_view);
    }

    /** 页面脚本中的 AppContext 对象 */
    public static WebAppContext bridge(Activity page) {
        // Fetches the object registered under the name AppContext, so tests call bridge methods
        // directly instead of through page script.
        return (WebAppContext) shadowOf(webView(page)).getJavascriptInterface("AppContext");
    }

    private static ShadowActivity.IntentForResult nextForResult(Activity from, Class<?> expected) {
        // Pops the next activity started for result and asserts its class; if nothing was started,
        // reading next.intent throws a NullPointerException.
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(expected.getName(), next.intent.getComponent().getClassName());
        return next;
    }

    @Test
    public void pageTitleAndBridge() {
        signIn("zhangsan", "123456");
        HtmlActivity work = open("/work.html#/");
        ShadowWebView page = shadowOf(webView(work));
        assertEquals(FRONT + "/work.html#/", page.getLastLoadedUrl());
        // The shadow WebView runs no page, so the chrome client's title callback is invoked by
        // hand.
        page.getWebChromeClient().onReceivedTitle(webView(work), "待办事项");
        assertEquals("待办事项", ((Toolbar) work.findViewById(R.id.toolbar_main)).getTitle().toString());

        WebAppContext app = bridge(work);
        assertEquals("zhangsan", JSONObject.parseObject(app.getAccountInfo()).getString("oaLoginName"));

        // 相对地址加前缀，完整地址原样打开
        app.navigation("http://127.0.0.1:18900/notice.html");
        assertEquals(FRONT + "/notice.html", shadowOf(work).getNextStartedActivity().getStringExtra("navigation-url"));
        // The three-argument form starts the next page for result with request code 5 and passes
        // the JSON string along as extra data, which getExtraData parses back.
        app.navigation("/select-user.html", 5, "{\"multi\":true}");
        ShadowActivity.IntentForResult selectIntent = nextForResult(work, HtmlActivity.class);
        assertEquals(5, selectIntent.requestCode);
        // The captured intent is replayed to build the selection page, so its extras are checked
        // the way the next activity would receive them.
        HtmlActivity select = Robolectric.buildActivity(HtmlActivity.class, selectIntent.intent).setup().get();
        assertEquals(FRONT + "/select-user.html", shadowOf(webView(select)).getLastLoadedUrl());
        assertTrue(select.getExtraData().getBooleanValue("multi"));

        WebAppContext selectApp = bridge(select);
        selectApp.reloadPage();
        // getReloadInvocations counts WebView.reload calls, so one bridge call must cause exactly
        // one reload.
        assertEquals(1, shadowOf(webView(select)).getReloadInvocations());
        selectApp.handleSignature("{\"docId\":\"7\"}");
        ShadowActivity.IntentForResult sign = nextForResult(select, SignatureActivity.class);
        // The signature screen is started with request code 10, and the given JSON is carried in
        // the extra-data-name extra.
        assertEquals(10, sign.requestCode);
        assertTrue(sign.intent.getStringExtra("extra-data-name").contains("\"docId\":\"7\""));
        selectApp.startChat("lisi", 0);
        Intent chat = shadowOf(select).getNextStartedActivity();
        assertEquals(SimpleChatActivity.class.getName(), chat.getComponent().getClassName());
        // The session id extra key comes from a string resource, so it is read through an activity
        // context.
        assertEquals("lisi", chat.getStringExtra(work.getString(R.string.intent_session_id)));

        // 关闭页面并带回结果
        selectApp.closeWindow(Activity.RESULT_OK, "[\"lisi\",\"wangwu\"]");
        // closeWindow finishes the page, sets the result code and stores the JSON array so that
        // getWebViewArrayResult returns it as a list in the same order.
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(Arrays.asList("lisi", "wangwu"), WebViewActivity.getWebViewArrayResult(shadowOf(select).getResultIntent()));

        // Logout on the first page clears the stored OA token and starts the login screen with
        // FLAG_ACTIVITY_CLEAR_TASK set.
        app.logout();
        Intent login = shadowOf(work).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(UserPreferences.getCurrentUserPreferences().getOaToken());
    }

    /**
     * Minimal chooser parameters in multi-select mode; only the single accept type varies between
     * calls.
     */
    private static WebChromeClient.FileChooserParams accept(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN_MULTIPLE; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    private static String file(String name) throws Exception {
        // Writes a small file whose content is its own name into the app's files directory and
        // returns its absolute path, which the fake picker results then carry.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file.getAbsolutePath();
    }

    @Test
    public void fileInputGetsPickedFiles() throws Exception {
        HtmlActivity form = open("/leave-form.html");
        WebView web = webView(form);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        AtomicReference<Uri[]> picked = new AtomicReference<>();

        // 图片输入框：图像选择器，两张图
        assertTrue(chrome.onShowFileChooser(web, picked::set, accept("image/*")));
        ShadowActivity.IntentForResult images = nextForResult(form, ImagePickerActivity.class);
        shadowOf(form).receiveResult(images.intent, Activity.RESULT_OK, new Intent()
                .putStringArrayListExtra("selectItems", new ArrayList<>(Arrays.asList(file("a.png"), file("b.jpg")))));
        assertEquals(2, picked.get().length);
        // Picked paths reach the page as content URIs rather than file paths, in the order the
        // picker returned them.
        assertEquals("content://com.evbenia.oa.cloud/files/b.jpg", picked.get()[1].toString());

        // 其他输入框：文件选择器
        chrome.onShowFileChooser(web, picked::set, accept(""));
        // An empty accept type goes to the file picker, whose result is a JSON array string in the
        // files extra rather than a string list.
        ShadowActivity.IntentForResult files = nextForResult(form, FilePickerActivity.class);
        shadowOf(form).receiveResult(files.intent, Activity.RESULT_OK, new Intent()
                .putExtra("files", "[\"" + file("plan.doc") + "\"]"));
        assertArrayEquals(new Uri[]{Uri.parse("content://com.evbenia.oa.cloud/files/plan.doc")}, picked.get());

        // 确定却一个也没选：输入框收到 null
        picked.set(new Uri[0]);
        // picked is preset to an empty array, so a null afterwards shows the callback was called
        // with null.
        chrome.onShowFileChooser(web, picked::set, accept("image/*"));
        shadowOf(form).receiveResult(nextForResult(form, ImagePickerActivity.class).intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("selectItems", new ArrayList<>()));
        assertNull(picked.get());

        // 取消选择：输入框收到 null
        picked.set(new Uri[0]);
        // A cancelled result with no data intent must still reach the callback with null and must
        // leave the page open.
        chrome.onShowFileChooser(web, picked::set, accept("image/*"));
        shadowOf(form).receiveResult(nextForResult(form, ImagePickerActivity.class).intent, Activity.RESULT_CANCELED, null);
        assertNull(picked.get());
        assertFalse(form.isFinishing());
    }

    /**
     * Minimal request stub; only the URL and the main-frame flag vary.
     */
    private static WebResourceRequest request(String url, boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void onlyOaPagesOpenInsideAndOnlyPageErrorsShowErrorPage() {
        HtmlActivity page = open("/work.html#/");
        WebView web = webView(page);
        ShadowWebView shadow = shadowOf(web);
        WebViewClient client = shadow.getWebViewClient();
        // MIXED_CONTENT_NEVER_ALLOW stops a secure page from loading insecure subresources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // OA 的链接在页面内打开，其他网站交给系统浏览器
        client.shouldOverrideUrlLoading(web, request(FRONT + "/notice.html", true));
        assertEquals(FRONT + "/notice.html", shadow.getLastLoadedUrl());
        // A link to an outside host is not loaded in the WebView: the last loaded URL stays the
        // notice page, and an ACTION_VIEW intent carrying the link is started instead.
        client.shouldOverrideUrlLoading(web, request("http://example.com/", true));
        assertEquals(FRONT + "/notice.html", shadow.getLastLoadedUrl());
        Intent browser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/", browser.getDataString());

        // 图片等子资源加载失败时页面保留，页面本身失败才显示错误页
        WebResourceError error = new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        };
        // A failed subresource, marked as not main-frame, leaves the current page URL untouched.
        client.onReceivedError(web, request(FRONT + "/logo.png", false), error);
        assertEquals(FRONT + "/notice.html", shadow.getLastLoadedUrl());
        client.onReceivedError(web, request(FRONT + "/notice.html", true), error);
        // A main-frame failure loads the bundled error page from the app's assets.
        assertEquals("file:///android_asset/html/error/error.html", shadow.getLastLoadedUrl());

        // 已从布局移出的 WebView 也能销毁
        ((ViewGroup) web.getParent()).removeView(web);
        // Destroying the WebView after it was removed from its parent must not throw.
        web.destroy();
    }
}
