/*
 * Starts the app with login details already in preferences and checks that the launcher goes
 * straight to the main screen.
 */
package com.evbenia.oa.cloud.activity.login;

import android.content.Context;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.context.MkchatApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Robolectric uses the subclass below as the application, so the preferences are written before
 * the app's own onCreate runs.
 */
@Config(application = LauncherAutoLoginTest.SavedLoginApplication.class)
public class LauncherAutoLoginTest extends AppTestCase {

    /** 应用启动前已保存登录信息（应用在 onCreate 里读取它们） */
    public static class SavedLoginApplication extends MkchatApplication {
        @Override
        public void onCreate() {
            // commit writes synchronously, so the four values are stored before super.onCreate is
            // reached; calling super first would let the app start without them.
            getSharedPreferences("mk_chat_config", Context.MODE_PRIVATE).edit()
                    .putString("oaLoginName", "zhangsan").putString("oaPassword", "123456")
                    .putString("imAccount", "zhangsan").putString("imToken", "im-token-zhangsan")
                    .commit();
            super.onCreate();
        }
    }

    @Test
    public void savedLoginOpensMainScreen() {
        nextActivity(LauncherActivityTest.launch(), MainActivity.class);
    }
}
