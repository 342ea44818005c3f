/*
 * Runs the login form end to end against the test servers. It covers choosing an organization from
 * a popup list, the empty-field and server error messages, and a successful login that saves user
 * settings, signs in to IM and opens the main screen. Helpers find the popup list by walking the
 * view tree of every window and submit the form while capturing the resulting toast.
 */
package com.evbenia.oa.cloud.activity.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.netease.nimlib.sdk.ImClient;
import com.netease.nimlib.sdk.ImServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginActivityTest extends AppTestCase {

    /** 当前窗口（含弹出菜单）中的列表 */
    static ListView popupList() {
        // Walks the root view of every window Robolectric tracks and returns the first ListView
        // that is actually shown; null means no popup list is visible yet.
        for (View root : WindowManagerGlobal.getInstance().getWindowViews()) {
            List<View> all = new ArrayList<>();
            collect(root, all);
            for (View v : all) {
                if (v instanceof ListView && v.isShown()) return (ListView) v;
            }
        }
        return null;
    }

    /**
     * Depth-first and parent before children, so the root comes first in the list; the recursion
     * is as deep as the view tree.
     */
    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /**
     * Fills both fields, clicks login and returns the latest toast text, or null when the activity
     * finished without a toast. The toast shadow is reset first so that a toast left by an earlier
     * attempt cannot end the wait or be returned.
     */
    static String clickLogin(LoginActivity activity, String account, String password) {
        ((EditText) activity.findViewById(R.id.edit_login_account)).setText(account);
        ((EditText) activity.findViewById(R.id.edit_login_token)).setText(password);
        ShadowToast.reset();
        activity.findViewById(R.id.btn_login).performClick();
        waitUntil("提示或跳转", () -> ShadowToast.getTextOfLatestToast() != null || activity.isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void organizationChoiceThenLogin() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText organ = activity.findViewById(R.id.edit_login_organ);

        // 未选择单位
        assertEquals("请选择登录单位", clickLogin(activity, "zhangsan", "123456"));

        // 单位列表来自 OA 服务端：点击单位栏弹出，选择第二项
        ListView[] list = new ListView[1];
        // The one-element array lets the lambda hand the list out. The organization field is
        // clicked only while no list is shown, so an open popup is not clicked again, and idle()
        // runs before each check.
        waitUntil("单位列表弹出", () -> {
            if (popupList() == null) organ.performClick();
            idle();
            return (list[0] = popupList()) != null;
        });
        assertEquals(2, list[0].getAdapter().getCount());
        assertEquals("市政务服务中心", list[0].getAdapter().getItem(0).toString());
        assertEquals("区行政审批局", list[0].getAdapter().getItem(1).toString());
        list[0].performItemClick(null, 1, list[0].getAdapter().getItemId(1));
        idle();
        assertEquals("区行政审批局", organ.getText().toString());
        assertEquals("http://127.0.0.1:18900", UserPreferences.getCurrentUserPreferences().getOaServiceUrl());

        // 帐号或密码为空
        assertEquals("登录帐号或登录密码不能为空", clickLogin(activity, "zhangsan", ""));
        assertEquals("登录帐号或登录密码不能为空", clickLogin(activity, "", "123456"));
        // 密码错误：显示服务端的提示
        assertEquals("密码错误", clickLogin(activity, "zhangsan", "000000"));
        // 即时通讯登录失败（IM 服务端的令牌已更换）：显示其说明
        ImServer.user("lisi").put("imToken", "im-token-changed");
        // The IM side now holds a different token for this account, so the OA login can pass while
        // the IM login fails, and the text checked is the IM failure message.
        assertEquals("登录帐号 或 登录密码错误", clickLogin(activity, "lisi", "654321"));

        // 登录成功：保存用户配置，登录即时通讯并取得用户资料，打开主页面
        assertNull(clickLogin(activity, "zhangsan", "123456"));
        // clickLogin returned null, so the screen finished without a toast; the next started
        // intent shows where it went.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        SharedPreferences saved = RuntimeEnvironment.getApplication()
                .getSharedPreferences("mk_chat_config", Context.MODE_PRIVATE);
        assertEquals("zhangsan", saved.getString("imAccount", null));
        assertEquals("im-token-zhangsan", saved.getString("imToken", null));
        assertEquals("张三", saved.getString("oaRealName", null));
        assertEquals("1001", saved.getString("oaAccount", null));
        assertEquals("123456", saved.getString("oaPassword", null));
        assertEquals("区行政审批局", saved.getString("oaOrganName", null));
        // Only presence is checked because the token value is issued by the server.
        assertNotNull(saved.getString("oaToken", null));
        assertEquals("zhangsan", ImClient.account);
        assertTrue(ImClient.users.containsKey("zhangsan"));
    }
}
