/*
 * OA system page: a WebViewFragment that loads the OA system URL from string resources and takes
 * its title from title_oa_system.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.content.Context;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;

/**
 * OA系统分页
 */
public class OaSystemFragment extends WebViewFragment {
    private static OaSystemFragment oaSystemFragment;
    private Context context;

    /**
     * Returns one shared instance per process; only the first caller's Context is kept, and
     * getTitleText reads the title string through it.
     */
    public static synchronized OaSystemFragment newInstance(Context context) {
        if (oaSystemFragment == null) {
            oaSystemFragment = new OaSystemFragment();
            oaSystemFragment.context = context;
        }
        return oaSystemFragment;
    }

    @Override
    protected String getStartUrl() {
        return AppHelper.getString(R.string.oa_system_url);
    }

    @Override
    public String getTitleText() {
        return context.getString(R.string.title_oa_system);
    }
}
