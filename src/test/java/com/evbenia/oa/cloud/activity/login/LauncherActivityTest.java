/*
 * Drives the launcher screen with no saved login and checks that it ends by opening the login
 * screen, both after its wait runs out and when the skip button is pressed. The launch helper is
 * package-visible so the saved-login test can reuse it.
 */
package com.evbenia.oa.cloud.activity.login;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;


/**
 * 应用进程的静态状态（PreferencesHelper 的 Context 等）只取一次，保存了登录信息的启动见 LauncherAutoLoginTest
 */
public class LauncherActivityTest extends AppTestCase {

    /**
     * Builds and sets up the launcher, then blocks in waitUntil until the activity is finishing,
     * so callers get a launcher that has already started its next screen.
     */
    static LauncherActivity launch() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        waitUntil("启动页跳转", launcher::isFinishing);
        return launcher;
    }

    @Test
    public void withoutSavedLoginOpensLoginScreen() throws Exception {
        // 等待时限本是 15 秒（真实时间），测试里缩短
        Field waiting = LauncherActivity.class.getDeclaredField("WAITING_MILLIS");
        waiting.setAccessible(true);
        // The field is static, so the target object is null; the value must be a Long to match the
        // boxed 2000L.
        waiting.set(null, 2000L);
        nextActivity(launch(), LoginActivity.class);
    }

    @Test
    public void skipOpensLoginScreen() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_skip_launcher).performClick();
        waitUntil("跳过", launcher::isFinishing);
        nextActivity(launcher, LoginActivity.class);
    }
}
