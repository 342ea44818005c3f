/*
 * A WebView subclass set up for the OA app: every constructor calls initialize, which applies
 * fixed settings, exposes WebAppContext to page scripts as AppContext, installs the shared
 * download listener and builds a loading dialog. Link navigation goes through openUrl, which keeps
 * OA pages inside the view with the headers from setHeaders and hands other links to an external
 * app. A page start shows the dialog, and SupportChromeClient feeds load progress and page titles
 * back to the view and its host. Page file inputs open an image or file picker, and the result
 * passed to uploadFileSelectedHandler is turned into Uris for the page.
 */
package com.evbenia.oa.cloud.component.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.activity.main.fragment.BaseFragment;
import com.evbenia.oa.cloud.activity.web.external.WebAppContext;
import com.evbenia.oa.cloud.broadcast.NotificationBroadcastReceiver;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.HttpRequestHelper;
import com.evbenia.oa.cloud.helper.JsonBuilder;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.Validate;
import com.evbenia.oa.cloud.http.helper.OaHttpRequestHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.support.AdvanceNotification;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdvanceWebView extends WebView {

    private static final String TAG = AdvanceWebView.class.getSimpleName();

    /**
     * Created on the first setSupportChromeClient call and null until then, so titles, progress
     * updates and file uploads stay inactive before it; without it the dialog is only hidden by
     * the timeout.
     */
    private SupportChromeClient supportChromeClient;
    /**
     * Extra request headers for every in-app navigation made by openUrl; null until setHeaders is
     * called.
     */
    private Map<String, String> headers = null;
    /**
     * Built in initialize, shown by pageStarted, and hidden on full progress, on timeout or in
     * destroy.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Local asset page that replaces a page that failed to load.
     */
    private static final String ERROR_URL = "file:///android_asset/html/error/error.html";
    /**
     * Longest time the loading dialog stays up after a page starts, whether or not loading has
     * finished.
     */
    private static final int TIME_OUT_MILLIS = 8000;

    /**
     * Routes all link navigation through openUrl and swaps failed pages for ERROR_URL.
     */
    private final WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            openUrl(view, url, headers);
            // Returning true stops the WebView from loading the URL itself; openUrl decides where
            // it opens.
            return true;
        }

        @Override
        @RequiresApi(api = 21)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Same routing as the string variant, for API 21+, which passes a request object
            // instead.
            openUrl(view, request.getUrl().toString(), headers);
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            pageStarted(url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // This older callback replaces the page with the error page for any error it reports.
            view.loadUrl(ERROR_URL);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // 图片等子资源加载失败时保留页面，只有页面本身失败才显示错误页
            if (request.isForMainFrame()) {
                view.loadUrl(ERROR_URL);
            }
        }
    };

    /**
     * Static, so one listener serves every AdvanceWebView; it reads no instance state and only
     * uses application-level helpers.
     */
    private static DownloadListener downloadListener = new DownloadListener() {
        @Override
        public void onDownloadStart(final String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            // The name is worked out from the URL, the Content-Disposition header and the MIME
            // type, and is used both for the saved file and in every notification text.
            final String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);
            // Silent notification with a custom layout showing the name, the formatted size and a
            // progress bar that starts at zero.
            final AdvanceNotification notification = AdvanceNotification.create()
                    .silence(true)
                    .setCustomContentView(R.layout.view_notification_download)
                    .setProgress((int) contentLength, 0, false)
                    .setSmallIcon(R.drawable.ic_notification_download)
                    .build()
                    .setTextViewText(R.id.text_notification_download_title, fileName + "（" + AppHelper.formatFileSize(contentLength) + "）")
                    .setProgressBar(R.id.progress_bar_notification_download, (int) contentLength, 0)
                    .sendNotification();
            // Minimum growth in bytes between progress updates, about 1% of the size: 5,000,000
            // bytes gives 50,000. Sizes under 100 bytes give 0, so every callback then updates.
            final long step = contentLength / 100L;
            HttpRequestHelper.download(url, OaHttpRequestHelper.createHeader(null), AppConstant.APP_DOWNLOAD_PATH, fileName, new HttpRequestHelper.DownloadListener() {
                // Byte count at the last notification update, compared against step.
                long read = 0L;
                // Sound for the final success or failure notice; the progress notification stays
                // silent.
                Uri soundUri = Uri.parse("android.resource://" + AppConstant.PACKAGE_NAME + "/raw/msg");

                @Override
                public void failure(Throwable throwable) {
                    AdvanceNotification.create()
                            .setSound(soundUri)
                            .setSmallIcon(R.drawable.ic_notification_download)
                            .setContentTitle("文件载下载失败")
                            .setAutoCancel(true)
                            .setContentText(fileName + " 下载失败")
                            .sendNotification();
                    // The progress notification is removed once the failure notice has been sent.
                    notification.cancel();
                    Log.d(TAG, "文件下载失败：" + url);
                }

                @Override
                public void progress(long readBytes, long totalBytes) {
                    // Skips updates until at least step more bytes have arrived, which limits how
                    // often the notification is redrawn.
                    if (readBytes - read < step) return;
                    read = readBytes;
                    notification.updateProgressBar(R.id.progress_bar_notification_download, (int) totalBytes, (int) readBytes, false);
                }

                @Override
                public void complete(File file) {
                    AdvanceNotification completeNotification = AdvanceNotification.create()
                            .setSound(soundUri)
                            .setSmallIcon(R.drawable.ic_notification_download)
                            .setContentTitle("文件载下载成功")
                            .setContentText(fileName + " 文件载下载成功")
                            .setAutoCancel(true);
                    // Tapping the notice sends a broadcast with the saved file's path. Using the
                    // notification id as the request code keeps the PendingIntents of different
                    // downloads apart, and FLAG_ONE_SHOT lets each one fire only once.
                    completeNotification.setContentIntent(PendingIntent.getBroadcast(
                            AppHelper.getContext(),
                            completeNotification.getNotificationId(),
                            getDownloadSuccessBroadcastIntent(file),
                            PendingIntent.FLAG_ONE_SHOT)
                    ).sendNotification();
                    notification.cancel();
                    Log.d(TAG, "文件下载完成：" + file.getAbsolutePath());
                }
            });
        }
    };

    /**
     * Each constructor ends in initialize, so views inflated from XML get the same setup as views
     * created in code.
     */
    public AdvanceWebView(Context context) {
        super(context);
        initialize();
    }

    public AdvanceWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public AdvanceWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    @TargetApi(value = 21)
    public AdvanceWebView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize();
    }

    public AdvanceWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
        initialize();
    }

    private void initialize() {
        setWebViewClient(webViewClient);
        WebSettings webSettings = getSettings();
        // JavaScript is on from the start; onPause turns it off and onResume turns it back on.
        webSettings.setJavaScriptEnabled(true);
        //设置WebView是否支持viewport
        webSettings.setUseWideViewPort(false);
        //设置WebView是否缩放模式加载界面
        webSettings.setLoadWithOverviewMode(false);
        //设置WebView是布局排版方式
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        //设置是否可以缩放
        webSettings.setSupportZoom(false);
        //设置是否支持变焦
        webSettings.setBuiltInZoomControls(false);
        // 设置是否显示缩放按钮
        webSettings.setDisplayZoomControls(false);
        //设置WebView字体的大小
        webSettings.setTextZoom(100);
        //启用或禁用H5的DOM本地存储
        webSettings.setDomStorageEnabled(true);
        //设置页面渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        //设置标准字体
        webSettings.setStandardFontFamily("sans-serif");
        //设置WebView默认字体大小
        webSettings.setDefaultFontSize(16);
        //设置WebView默认的最小字体大小
        webSettings.setMinimumFontSize(8);
        //https 页面不加载 http 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mixed content modes only exist from API 21 (Lollipop), hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Lets page scripts open new windows without a user gesture.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置默认文本编码
        webSettings.setDefaultTextEncodingName("utf-8");
        //是否启用地理位置支持
        webSettings.setGeolocationEnabled(false);
        //设置webview是否可以访问文件
        webSettings.setAllowFileAccess(true);
        //是否允许file协议下的js访问其他本地文件
        webSettings.setAllowFileAccessFromFileURLs(false);
        //是否允许file协议下的js访问任意来源
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //使用软件渲染
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //注册供js调用的接口
        addJavascriptInterface(new WebAppContext(), "AppContext");
        //清除缓存
        clearCache(true);
        //设置下载监听
        setDownloadListener(downloadListener);
        //初始化弹出框
        progressDialog = new ProgressDialog(AppHelper.getTopActivity());
        // The dialog belongs to whichever activity AppHelper.getTopActivity returned when this
        // view was built, not to the view's own context.
        progressDialog.setIndeterminate(false);
        progressDialog.setTitle(null);
        progressDialog.setMessage("数据加载中，请稍候...");
        progressDialog.setMax(100);
        // A horizontal bar from 0 to 100 matches the progress values WebChromeClient reports.
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Users cannot dismiss it, so only full progress, the timeout or destroy hide it.
        progressDialog.setCancelable(false);
    }

    //暂停WebView，并停止JavaScript与全局定时器
    @Override
    public void onPause() {
        // Needs a matching onResume, or JavaScript stays disabled and timers stay paused for the
        // other WebViews too.
        super.onPause();
        //禁用 WebView 中的 JavaScript
        getSettings().setJavaScriptEnabled(false);
        //暂停全局定时器，该控制跨越所有 WebView。
        pauseTimers();
    }

    //onResume (从假死状态回到正常状态)
    @Override
    public void onResume() {
        super.onResume();
        //启用 WebView 中的 JavaScript
        getSettings().setJavaScriptEnabled(true);
        //所有的 WebView 全部启动定时器。
        resumeTimers();

    }

    //destroy来真正停止javascript执行的任何动作
    @Override
    public void destroy() {
        //清除缓存
        clearCache(true);
        //清空页面内容
        loadUrl("about:blank");
        //停止加载当前页面
        stopLoading();
        //移除WebViewClient与WebChromeClient
        setWebViewClient(null);
        setWebChromeClient(null);
        //关闭加载进度框
        progressDialog.dismiss();
        //从父布局移除
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        // super.destroy runs last because the view must not be used after it, so cleanup and
        // detaching from the parent happen first.
        super.destroy();
    }

    private void pageStarted(String url) {
        // Progress restarts at 0 for each page, and the dialog only appears when the URL is
        // non-empty.
        progressDialog.setProgress(0);
        if (!TextUtils.isEmpty(url)) {
            progressDialog.show();
        }
        // This delayed task hides the dialog TIME_OUT_MILLIS later even if the page is still
        // loading.
        AppHelper.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.dismiss();
            }
        }, TIME_OUT_MILLIS);
        Log.d(TAG, "开始加载：" + url);
    }

    /**
     * Called from SupportChromeClient with values from 0 to 100; at 100 the load counts as done
     * and the dialog closes if it is still showing.
     */
    private void progressChanged(int newProgress) {
        progressDialog.setProgress(newProgress);
        if (newProgress >= 100 && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The first call creates and installs the chrome client; later calls only point it at the new
     * host and keep any pending upload callback. Titles only show when the host is a BaseActivity
     * or BaseFragment.
     */
    public void setSupportChromeClient(Object context) {
        if (supportChromeClient == null) {
            supportChromeClient = new SupportChromeClient(context);
            setWebChromeClient(supportChromeClient);
        } else {
            supportChromeClient.context = context;
        }
    }

    /**
     * Passes a picker result on to the chrome client; it does nothing if setSupportChromeClient
     * was never called.
     */
    public void uploadFileSelectedHandler(int requestCode, int resultCode, Intent data) {
        if (supportChromeClient != null) {
            supportChromeClient.onSelectedResult(requestCode, resultCode, data);
        }
    }

    public void setHeaders(Map<String, String> headers) {
        // The map is kept by reference and used for later navigations.
        this.headers = headers;
    }

    public void runJavascript(String code, ValueCallback callback) {
        // Runs the snippet in the current page, and the value of the last expression goes to
        // callback.
        evaluateJavascript("javascript:" + code, callback);
    }

    /**
     * 只有 OA 系统的页面在带 AppContext 的 WebView 中打开，其他网站交给系统浏览器
     */
    public static void openUrl(WebView view, String url, Map<String, String> headers) {
        // OaSystemHelper decides which URLs count as OA pages; those load inside the given view
        // with headers.
        if (OaSystemHelper.isOaUrl(url)) {
            view.loadUrl(url, headers);
            return;
        }
        try {
            // Any other URL goes to an app that handles ACTION_VIEW for it; if there is none, a
            // toast is shown instead of the exception spreading.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(view.getContext(), "没有可以打开该链接的应用");
        }
    }

    /**
     * Explicit intent for NotificationBroadcastReceiver with the open action, storing the absolute
     * file path under a key read from string resources.
     */
    private static Intent getDownloadSuccessBroadcastIntent(File file) {
        Intent intent = new Intent(AppHelper.getContext(), NotificationBroadcastReceiver.class);
        intent.setAction(NotificationBroadcastReceiver.BROADCAST_NOTIFICATION_CLICK_OPEN);
        intent.putExtra(AppHelper.getString(R.string.intent_notification_broadcast_download_file_location), file.getAbsolutePath());
        return intent;
    }

    /**
     * Connects page events to the host and the view: titles go to the host, progress goes to the
     * view's dialog, and file inputs go to the app's pickers, whose result comes back through
     * onSelectedResult.
     */
    static class SupportChromeClient extends WebChromeClient {

        /**
         * The host, a BaseActivity or BaseFragment; it receives titles and is handed to the
         * pickers.
         */
        private Object context;
        /**
         * Single-file callback set by the openFileChooser forms.
         */
        private ValueCallback<Uri> uploadMessage = null;
        /**
         * Multi-file callback from onShowFileChooser; when both callbacks are set, this one is
         * answered.
         */
        private ValueCallback<Uri[]> uploadMessageAboveL = null;

        public SupportChromeClient(Object context) {
            this.context = context;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Any other host type gets no title update.
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).setTitleText(title);
            } else if (context instanceof BaseFragment) {
                ((BaseFragment) context).setTitleText(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Progress goes to the view this client is attached to, which must be an
            // AdvanceWebView for the cast to work.
            AdvanceWebView advWebView = (AdvanceWebView) view;
            advWebView.progressChanged(newProgress);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uploadMessage = uploadMsg;
            // With no accept type given, any file type is allowed.
            openFileChooserActivity("*/*");
        }

        /**
         * capture is ignored; only the accept type chooses the picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uploadMessage = uploadMsg;
            openFileChooserActivity(acceptType);
        }

        @Override
        @TargetApi(21)
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
            // Returning true means the callback is answered later, in onSelectedResult or
            // resetUploadMessage.
            uploadMessageAboveL = filePathCallback;
            // Only the first accept type decides which picker opens.
            String fType = fileChooserParams.getAcceptTypes()[0];
            openFileChooserActivity(fType);
            return true;
        }

        private void openFileChooserActivity(String acceptType) {
            acceptType = TextUtils.isEmpty(acceptType) ? "*/*" : acceptType;
            if (acceptType.startsWith("image/")) {
                AppHelper.openImagePicker(context, "选择图像", 1);
            } else {
                FilePickerActivity.start(context, null, null);
            }
        }

        /**
         * Turns a picker result into Uris for the page. A cancel, an unknown request code, an
         * empty selection or a selection with no existing files answers the pending callback with
         * null. For example, three paths where one no longer exists give two Uris.
         */
        public void onSelectedResult(int requestCode, int resultCode, Intent data) {
            if (Activity.RESULT_OK != resultCode) {
                resetUploadMessage();
                return;
            }
            List<String> items;
            if (requestCode == RequestCode.FILE_PICKER) {
                // The file picker returns a JSON array of paths under "files".
                String json = data.getStringExtra("files");
                items = JsonBuilder.convertToList(json, String.class);
            } else if (requestCode == RequestCode.IMAGE_PICKER) {
                // The image picker returns a string list under "selectItems".
                items = data.getStringArrayListExtra("selectItems");
            } else {
                ToastHelper.showToast(AppHelper.getContext(), "不支持的操作");
                resetUploadMessage();
                return;
            }
            if (Validate.isEmpty(items)) {
                resetUploadMessage();
                return;
            }
            List<Uri> uriList = new ArrayList<>();
            for (String uriString : items) {
                File file = new File(uriString);
                // Missing paths and directories are dropped.
                if (file.exists() && file.isFile()) {
                    uriList.add(AppHelper.getFileUri(file));
                }
            }
            if (uriList.isEmpty()) {
                resetUploadMessage();
                return;
            }
            // The multi-file callback gets every Uri; the single-file callback only gets the
            // first.
            if (uploadMessageAboveL != null) {
                Uri[] uris = new Uri[uriList.size()];
                uriList.toArray(uris);
                uploadMessageAboveL.onReceiveValue(uris);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(uriList.get(0));
            }
            // Both are cleared so a later result cannot answer a finished request a second time.
            uploadMessage = null;
            uploadMessageAboveL = null;
        }

        /**
         * Answers the pending callback with null, taking the multi-file one first, then clears
         * both so the page is not left waiting on a selection.
         */
        private void resetUploadMessage() {
            if (uploadMessageAboveL != null) {
                uploadMessageAboveL.onReceiveValue(null);
                uploadMessageAboveL = null;
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(null);
                uploadMessage = null;
            }
            uploadMessageAboveL = null;
            uploadMessage = null;
        }
    }

}
