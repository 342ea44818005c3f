/*
 * Base class for Robolectric tests that talk to the local OA server. The server is started once
 * per test class. idle and waitUntil let callbacks from background HTTP threads run on the paused
 * main looper. signIn chains the OA login, which fills the current user preferences, into the IM
 * login that reads the account and token from them, and then saves the preferences. nextActivity
 * turns a captured launch intent into a running activity of the expected class.
 */
package com.evbenia.oa.cloud;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.preferences.UserPreferencesHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.stub.OaServer;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * 测试基类：启动 OA 服务端替身，提供等待后台回调与登录的辅助方法
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    /**
     * Runs once before each test class. It is not stopped here, so tests share one server for the
     * whole class.
     */
    @BeforeClass
    public static void startOaServer() throws Exception {
        OaServer.start();
    }

    /** 推进主线程 Looper，让 OkHttp 线程投递的回调有机会执行 */
    public static void idle() {
        try {
            // Gives background threads real time to post their results before the looper drains.
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // idle() runs everything already due without moving the simulated clock, unlike idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 等待条件成立，最多 10 秒 */
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        // The condition is checked before any idling, so a condition that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a test fails about 10 seconds after waiting starts
            // instead of hanging.
            assertTrue("等待超时：" + what, System.currentTimeMillis() < end);
            idle();
        }
    }

    /** 按应用登录页的做法登录 OA 与即时通讯，并保存用户配置 */
    public static UserPreferences signIn(String loginName, String password) {
        // MIN_VALUE marks "no callback yet", so any real code, including 0 or a negative one, ends
        // the wait.
        AtomicInteger oaCode = new AtomicInteger(Integer.MIN_VALUE);
        OaSystemHelper.login(loginName, password, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON result, Throwable throwable, String message) {
                if (isSuccess()) {
                    // Preferences are filled before the code is set, so once waitUntil sees the
                    // code, the IM account and token read below are already present.
                    UserPreferences.getCurrentUserPreferences().setOaPassword(password);
                    OaSystemHelper.fillUserPreference((JSONObject) result);
                }
                oaCode.set(code);
            }
        });
        waitUntil("OA 登录", () -> oaCode.get() != Integer.MIN_VALUE);
        // Fails the calling test with the returned code when OA login does not succeed.
        assertTrue("OA 登录失败：" + oaCode.get(), OaSystemHelper.isSuccess(oaCode.get()));
        UserPreferences user = UserPreferences.getCurrentUserPreferences();
        AtomicInteger imCode = new AtomicInteger(Integer.MIN_VALUE);
        NIMClient.getService(AuthService.class).login(new LoginInfo(user.getImAccount(), user.getImToken()))
                .setCallback(new RequestCallbackWrapper<LoginInfo>() {
                    @Override
                    public void onResult(int code, LoginInfo result, Throwable exception) {
                        imCode.set(code);
                    }
                });
        waitUntil("IM 登录", () -> imCode.get() != Integer.MIN_VALUE);
        // Only code 200 counts as a successful IM login.
        assertTrue("IM 登录失败：" + imCode.get(), imCode.get() == 200);
        // Saved only after both logins succeed, so a failed sign-in leaves nothing persisted.
        UserPreferencesHelper.save();
        return user;
    }

    /** 取出 from 启动的下一个页面，并把它建立起来 */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T nextActivity(Activity from, Class<T> expected) {
        // Removes the intent from the shadow's queue, so the next call sees the following launch.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("没有启动新页面", next);
        assertTrue("启动的是 " + next.getComponent(), next.getComponent().getClassName().equals(expected.getName()));
        // Built from the captured intent so the new page receives the same extras.
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
