/*
 * Contacts page: a WebViewFragment that loads the contact URL from string resources and takes its
 * title from title_contact.
 */
package com.evbenia.oa.cloud.activity.main.fragment;

import android.content.Context;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;

/**
 * 通讯录分页
 */
public class ContactFragment extends WebViewFragment {
    private static ContactFragment contactFragment;
    private Context context;

    /**
     * Returns one shared instance per process; the Context from the first call is kept and used by
     * getTitleText, and contexts from later calls are ignored.
     */
    public static synchronized ContactFragment newInstance(Context context) {
        if (contactFragment == null) {
            contactFragment = new ContactFragment();
            contactFragment.context = context;
        }
        return contactFragment;
    }

    @Override
    protected String getStartUrl() {
        return AppHelper.getString(R.string.oa_contact_url);
    }

    @Override
    public String getTitleText() {
        return context.getString(R.string.title_contact);
    }
}
