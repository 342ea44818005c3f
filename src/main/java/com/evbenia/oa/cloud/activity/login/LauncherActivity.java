/*
 * Runs a launcher screen that starts two logins: an automatic OA login from saved credentials, and
 * an IM online-status observer. Each raises the shared volatile loginFlag on success. A background
 * Runnable polls every 100 ms. When loginFlag reaches 2 it opens MainActivity. On timeout, or once
 * skip is set, it opens LoginActivity unless the activity is destroyed. In every case it then
 * finishes the launcher.
 */
package com.evbenia.oa.cloud.activity.login;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.preferences.UserPreferencesHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

/**
 * 启动页面
 */
public class LauncherActivity extends BaseActivity {
    /**
     * The wait limit is 15000 ms, which at one check per 100 ms sleep is about 150 polls.
     */
    private static long WAITING_MILLIS = 15 * 1000;

    private static final String TAG = LauncherActivity.class.getSimpleName();

    // 主线程写、等待线程读，volatile 保证等待线程看到最新的值
    private volatile int loginFlag = 0;
    /**
     * Set by the skip button and by onDestroy. It ends the wait loop with logined still false.
     */
    private volatile boolean skip = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);

        findViewById(R.id.btn_skip_launcher).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { skip = true; }
        });

        // 智能政务自动登录
        loginOaSystem();

        // 登录即时通讯
        loginIM();

        new Thread(waitingLoginThread).start();
    }

    /**
     * 自动登录 OA系统
     */
    private void loginOaSystem() {
        UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
        String oaAccount = userPreferences.getOaLoginName();
        String oaPassword = userPreferences.getOaPassword();
        // With either saved value empty, no OA request is sent. In that case loginFlag only grows
        // through IM status events.
        if (TextUtils.isEmpty(oaAccount) || TextUtils.isEmpty(oaPassword)) return;

        OaSystemHelper.login(oaAccount, oaPassword, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON result, Throwable throwable, String message) {
                if (!isSuccess()) {
                    Log.d(TAG, "自动登录OA系统失败：" + message);
                    return;
                }
                // The response is written into the preferences and saved before the flag is
                // raised. This way the waiting thread sees the stored user when it opens
                // MainActivity.
                OaSystemHelper.fillUserPreference((JSONObject) result);
                UserPreferencesHelper.save();
                Log.d(TAG, userPreferences.getOaRealName() + " OA系统登录成功");
                loginFlag ++; // 仅标记标志位，由另外的线程统一处理
            }
        });
    }

    /**
     * 登录 即时通讯
     */
    private void loginIM() {
        // 监听IM登录
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
    }

    /**
     * 登录结果监听，处理两个平台登录成功的结果
     * @return true 成功的处理了两个平台的登录成功结果
     */
    private boolean handleLoginResult() {
        // Runs on the waiting thread. It opens MainActivity only when both success events have
        // been counted and skip is still false.
        if (loginFlag < 2 || skip) return false;
        UserPreferences user = UserPreferences.getCurrentUserPreferences();
        Log.d(TAG, user.getOaRealName() + " 登录成功了智慧政务平台");
        MainActivity.start(this);
        return true;
    }

    /**
     * 等待Oa平台与IM服务器登录成功，登录超时时自动跳转到登录页面
     */
    private Runnable waitingLoginThread = new Runnable() {
        @Override
        public void run() {
            long millis = System.currentTimeMillis();
            boolean logined = false;
            // Each pass sleeps first, then rechecks skip before handling the result. This stops a
            // skip pressed during the sleep from opening MainActivity.
            while(!skip && loginFlag < 2) {
                AppHelper.sleep(100);
                if (skip) break;
                logined = handleLoginResult();
                // The elapsed time is measured from the start of run(), so the limit counts from
                // when the thread began.
                if (logined || System.currentTimeMillis() - millis >= WAITING_MILLIS) break;
            }
            // 未登录成功，跳转到登录页面；页面已销毁时不再跳转
            if (!logined && !isDestroyed()) {
                LoginActivity.start(LauncherActivity.this);
            }
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        // 结束等待线程
        skip = true;
        // 取消监听 IM登录状态
        NIMClient.getService(AuthServiceObserver.class)
                .observeOnlineStatus(statusObserver, false);
        super.onDestroy();
    }

    /**
     * 监听 IM 登录，每登录成功一次就将增加一次登录成功标记标志位
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            // Only LOGINED counts, and every such event adds one. Repeated LOGINED events could
            // therefore lift loginFlag by more than one.
            if (statusCode == StatusCode.LOGINED) {
                UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
                Log.d(TAG, userPreferences.getOaRealName() + " 即时通讯登录成功");
                loginFlag ++;
            }
        }
    };
}
