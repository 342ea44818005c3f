/*
 * Base for pages that show an OA web page. onCreateView creates the AdvanceWebView, hands it this
 * fragment for chrome callbacks, and loads getStartUrl() after passing it through
 * OaSystemHelper.buildOaFrontUrl. The web view follows the fragment's resume, pause and
 * view-destroy events. Activity results are forwarded to it so that web file choosers receive
 * their picks.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.component.webview.AdvanceWebView;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;

/**
 * 以WebView显示OA页面的分页
 */
public abstract class WebViewFragment extends BaseFragment {

    private AdvanceWebView webView;

    /**
     * 起始地址，相对地址使用OA系统统一前缀
     */
    protected abstract String getStartUrl();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        webView = view.findViewById(R.id.web_view_fragment);
        // 页面标题与文件选择结果都交由本分页处理
        webView.setSupportChromeClient(this);
        webView.loadUrl(OaSystemHelper.buildOaFrontUrl(getStartUrl()));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // webView is set by the time this runs, because onResume follows onCreateView.
        webView.onResume();
    }

    @Override
    public void onPause() {
        webView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        webView.destroy();
        // Nulled after destroy so that an onActivityResult arriving without a view skips the
        // destroyed instance.
        webView = null;
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 网页文件选择器的结果
        if (webView != null) {
            webView.uploadFileSelectedHandler(requestCode, resultCode, data);
        }
    }
}
