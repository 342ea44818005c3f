/*
 * Application subclass that keeps itself in a static field and then runs startup in a fixed order:
 * office file receivers, the emoticon cache, then the IM client. Setup of the IM client reads the
 * saved user preferences. The class also holds a static reference to the current top BaseActivity,
 * which callers replace through setTopActivity.
 */
package com.evbenia.oa.cloud.context;

import android.app.Application;
import android.content.Context;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.util.NIMUtil;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.cache.EmoticonCache;
import com.evbenia.oa.cloud.context.config.SDKOptionConfiguration;
import com.evbenia.oa.cloud.preferences.UserPreferencesHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.wps.support.WpsContext;

/**
 * Application子类
 */
public class MkchatApplication extends Application {

  private static Context context;

  private static BaseActivity topActivity;

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before the init calls, because EmoticonCache.init and NIMClient.init receive this
    // field.
    context = this;

    initializeLocalApp();
    EmoticonCache.init(context);
    initIMEnvironment();
  }

  @Override
  public void onTerminate() {
    super.onTerminate();
  }

  private void initIMEnvironment() {
    UserPreferences userPreferences = UserPreferencesHelper.load();
    // The login info built from the saved preferences is passed to NIMClient.init together with
    // the SDK options.
    LoginInfo loginInfo = userPreferences.createImLoginInfo();

    NIMClient.init(
        context, loginInfo, SDKOptionConfiguration.getSDKOptions());

    NIMUtil.isMainProcess(context);
  }

  private void initializeLocalApp() {
    // 注册WPS文件保存/关闭广播接收器
    WpsContext.initialize();
  }

  public static Context getContext() {
    return context;
  }

  public static BaseActivity getTopActivity() {
    return topActivity;
  }

  /**
   * Only replaced here; callers are responsible for keeping it current.
   */
  public static void setTopActivity(BaseActivity activity) {
    topActivity = activity;
  }
}
