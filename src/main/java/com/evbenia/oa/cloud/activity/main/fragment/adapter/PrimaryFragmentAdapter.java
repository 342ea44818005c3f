/*
 * Supplies four pager pages, in the order message, contact, OA system and mine, each obtained from
 * that fragment's newInstance during construction. The pages are held in a list, so getItem
 * returns the same objects on every call, and getCurrentFragment maps the ViewPager's current
 * index back to its page.
 */
package com.evbenia.oa.cloud.activity.main.fragment.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;

import com.evbenia.oa.cloud.activity.main.fragment.ContactFragment;
import com.evbenia.oa.cloud.activity.main.fragment.MessageFragment;
import com.evbenia.oa.cloud.activity.main.fragment.OaSystemFragment;

import java.util.ArrayList;
import java.util.List;

public class PrimaryFragmentAdapter extends FragmentStatePagerAdapter {

    private FragmentManager fragmentManager;
    private ViewPager viewPager;

    private List<Fragment> fragmentList = new ArrayList<>();

    public PrimaryFragmentAdapter(Context context, ViewPager viewPager, FragmentManager fm) {
        super(fm);
        this.viewPager = viewPager;
        this.fragmentManager = fm;
        fragmentList.add(MessageFragment.newInstance(context));
        fragmentList.add(ContactFragment.newInstance(context));
        fragmentList.add(OaSystemFragment.newInstance(context));
        fragmentList.add(MineFragment.newInstance(context));
    }

    @Override
    public Fragment getItem(int position) {
        return fragmentList.get(position);
    }
    @Override
    public int getCount() {
        return fragmentList.size();
    }

    /**
     * The index comes from the ViewPager given to the constructor; an index at or past the page
     * count returns null rather than throwing.
     */
    public Fragment getCurrentFragment() {
        int position = viewPager.getCurrentItem();
        return position >= fragmentList.size() ? null : fragmentList.get(position);
    }
}
