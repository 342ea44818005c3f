/*
 * Shows the mine page in a WebViewFragment, loading the URL held in the oa_mine_url string
 * resource. newInstance keeps one shared instance: the first call creates it and stores its
 * Context, and later calls return that same object and ignore their argument. getTitleText reads
 * the title through that first stored Context.
 */
package com.evbenia.oa.cloud.activity.main.fragment.adapter;

import android.content.Context;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.main.fragment.WebViewFragment;
import com.evbenia.oa.cloud.helper.AppHelper;

public class MineFragment extends WebViewFragment {
    private static MineFragment mineFragment;
    private Context context;
    public static synchronized MineFragment newInstance(Context context) {
        if (mineFragment != null) {
            return mineFragment;
        }
        synchronized (MineFragment.class) {
            if (mineFragment == null) {
                mineFragment = new MineFragment();
                mineFragment.context = context;
            }
        }
        return mineFragment;
    }

    @Override
    protected String getStartUrl() {
        return AppHelper.getString(R.string.oa_mine_url);
    }

    @Override
    public String getTitleText() {
        return context.getString(R.string.title_self);
    }
}
