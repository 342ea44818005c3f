/*
 * Base for the main pages: each page supplies a title for the host to show when the page is
 * selected, and setTitleText forwards a new title only while this page is the visible one.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.support.v4.app.Fragment;

import com.evbenia.oa.cloud.activity.BaseActivity;

/**
 * 主页面各分页的基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * 分页标题，切换到该页时显示在宿主的标题栏
     */
    public abstract String getTitleText();

    /**
     * 修改宿主标题；仅当前显示的分页生效
     */
    public void setTitleText(String title) {
        // A page whose visibility hint is false, a detached fragment, or a host that is not a
        // BaseActivity leaves the toolbar unchanged.
        if (getUserVisibleHint() && getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).setTitleText(title);
        }
    }
}
