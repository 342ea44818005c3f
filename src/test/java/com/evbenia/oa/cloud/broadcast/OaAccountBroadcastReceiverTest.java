/*
 * Checks the screen-on handling that the main screen registers. With an expired token, the app
 * logs in again with the saved password and starts the account service. With a changed password,
 * the app shows a toast and opens login on a cleared task. It also clears the saved password and
 * the IM account and stops the service.
 */
package com.evbenia.oa.cloud.broadcast;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.activity.login.LoginActivity;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.service.OaAccountService;
import com.evbenia.oa.cloud.stub.OaServer;
import com.netease.nimlib.sdk.ImClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class OaAccountBroadcastReceiverTest extends AppTestCase {

    @Test
    public void screenOnChecksTokenLogsInAgainOrLogsOut() {
        UserPreferences user = signIn("zhangsan", "123456");
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        // 主页面注册亮屏广播
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowApp.clearNextStartedActivities();

        // token 失效：亮屏校验失败后重新登录，取得新 token，并启动账号服务
        String oldToken = user.getOaToken();
        OaServer.expireTokens();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // The token changing from its old value shows that a new login completed.
        waitUntil("重新登录", () -> !oldToken.equals(user.getOaToken()));
        assertNotNull(user.getOaToken());
        Intent service = shadowApp.getNextStartedService();
        assertEquals(OaAccountService.class.getName(), service.getComponent().getClassName());

        // 密码已改：重新登录被拒，提示并登出到登录页
        OaServer.expireTokens();
        // Changing the saved password makes the automatic re-login send a password the server
        // rejects.
        user.setOaPassword("000000");
        ShadowToast.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // peek leaves the login intent in the queue so the assertions below can still take it.
        waitUntil("登出", () -> shadowApp.peekNextStartedActivity() != null);
        assertEquals("您的登录密码已修改，请重新登录", ShadowToast.getTextOfLatestToast());
        Intent login = shadowApp.getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertNotEquals(0, login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK);
        assertNull(app.getSharedPreferences("mk_chat_config", Context.MODE_PRIVATE).getString("oaPassword", null));
        assertNull(ImClient.account);
        assertEquals(OaAccountService.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
