/*
 * Hosts the four main pages in a ViewPager fed by PrimaryFragmentAdapter, with one tab view per
 * page in layoutTab. Swiping fires pageChangeListener. Tapping a tab calls setCurrentItem with
 * that tab's child index, which fires the same listener. Both paths end in selectPage, which takes
 * the toolbar title from the page fragment and recolours the tabs. onCreate builds the adapter
 * before attaching listeners and before the first selectPage call, and the account receiver it
 * registers is unregistered in onDestroy.
 */
package com.evbenia.oa.cloud;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.activity.main.fragment.BaseFragment;
import com.evbenia.oa.cloud.activity.main.fragment.adapter.PrimaryFragmentAdapter;
import com.evbenia.oa.cloud.broadcast.OaAccountBroadcastReceiver;

/**
 * 主页面：消息、通讯录、OA系统、我的 四个分页
 */
public class MainActivity extends BaseActivity {

    private Toolbar toolbar;
    private ViewPager viewPager;
    private ViewGroup layoutTab;
    private PrimaryFragmentAdapter primaryFragmentAdapter;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    private ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            selectPage(position);
        }
    };

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tabs map to pages by their child position in layoutTab, so the tab order must match
            // the adapter's page order; the page listener then does the title and highlight.
            viewPager.setCurrentItem(layoutTab.indexOfChild(v));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar_main);
        viewPager = findViewById(R.id.view_pager_main);
        layoutTab = findViewById(R.id.layout_main_tab);

        primaryFragmentAdapter = new PrimaryFragmentAdapter(getApplicationContext(), viewPager, getSupportFragmentManager());
        // 四个分页常驻，切换时网页不重新加载
        viewPager.setOffscreenPageLimit(primaryFragmentAdapter.getCount() - 1);
        viewPager.setAdapter(primaryFragmentAdapter);
        viewPager.addOnPageChangeListener(pageChangeListener);
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            layoutTab.getChildAt(i).setOnClickListener(tabClickListener);
        }
        // Sets the initial title and the first tab's highlight directly rather than waiting for a
        // page-change callback.
        selectPage(0);

        // 亮屏校验OA账号、登出广播
        OaAccountBroadcastReceiver.register(this);
    }

    /**
     * 标题跟随分页，并高亮对应的标签
     */
    private void selectPage(int position) {
        // Every adapter item is cast to BaseFragment, so each page must extend it to supply a
        // title.
        setTitleText(((BaseFragment) primaryFragmentAdapter.getItem(position)).getTitleText());
        int selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        // Every tab child is cast to TextView; the tab whose index equals position gets the
        // primary colour and all others turn grey.
        for (int i = 0; i < layoutTab.getChildCount(); i++) {
            ((TextView) layoutTab.getChildAt(i)).setTextColor(i == position ? selectedColor : Color.GRAY);
        }
    }

    @Override
    public void setTitleText(String title) {
        toolbar.setTitle(title);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so the receiver registered in onCreate does not
        // outlive the activity.
        OaAccountBroadcastReceiver.unregister(this);
        super.onDestroy();
    }
}
