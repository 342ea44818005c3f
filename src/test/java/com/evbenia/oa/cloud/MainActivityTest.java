/*
 * Checks the main screen's four tabs. Each tab click must move the ViewPager to the same index,
 * set the toolbar title, and show the expected fragment through the PrimaryFragmentAdapter. Pages
 * with a web view must have loaded the expected local URL.
 */
package com.evbenia.oa.cloud;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.evbenia.oa.cloud.activity.main.fragment.ContactFragment;
import com.evbenia.oa.cloud.activity.main.fragment.MessageFragment;
import com.evbenia.oa.cloud.activity.main.fragment.OaSystemFragment;
import com.evbenia.oa.cloud.activity.main.fragment.adapter.MineFragment;
import com.evbenia.oa.cloud.activity.main.fragment.adapter.PrimaryFragmentAdapter;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTestCase {

    @Test
    public void fourPagesSwitchedByTabsWithTitlesAndWebPages() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets callbacks posted during setup run before the views are read.
        idle();
        Toolbar toolbar = activity.findViewById(R.id.toolbar_main);
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        ViewGroup tabs = activity.findViewById(R.id.layout_main_tab);
        // The first tab's title shows before any click.
        assertEquals("消息", toolbar.getTitle());

        String[] titles = {"消息", "通讯录", "OA系统", "我的"};
        Class<?>[] pages = {MessageFragment.class, ContactFragment.class, OaSystemFragment.class, MineFragment.class};
        // null marks the message page, which has no web view; the other entries are the URLs each
        // page must load.
        String[] urls = {null, "http://127.0.0.1:18900/mobile/contact.html",
                "http://127.0.0.1:18900/mobile/oa.html", "http://127.0.0.1:18900/mobile/mine.html"};
        assertEquals(4, tabs.getChildCount());
        // 倒序点击标签，避免停在默认页
        for (int i = 3; i >= 0; i--) {
            assertEquals(titles[i], ((TextView) tabs.getChildAt(i)).getText().toString());
            tabs.getChildAt(i).performClick();
            idle();
            // Tab position i must map to pager item i.
            assertEquals(i, pager.getCurrentItem());
            assertEquals(titles[i], toolbar.getTitle());
            // Reads the fragment shown now from the adapter, not a new instance.
            Fragment page = ((PrimaryFragmentAdapter) pager.getAdapter()).getCurrentFragment();
            assertEquals(pages[i], page.getClass());
            WebView web = page.getView().findViewById(R.id.web_view_fragment);
            if (urls[i] == null) {
                // The message page must not contain the web view at all.
                assertNull(web);
            } else {
                // Robolectric's WebView shadow records the last URL passed to it.
                assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            }
        }
    }
}
