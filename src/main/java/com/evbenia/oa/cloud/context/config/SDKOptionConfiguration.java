/*
 * Builds the IM SDK options that NIMClient.init receives. Three parts go into them: the status bar
 * notification style, the vendor push credentials taken from AppConstant, and a notifier
 * customization. A fixed set of feature flags is added as well. Each call to getSDKOptions returns
 * a new object, but the customization instance is shared by all of them.
 */
package com.evbenia.oa.cloud.context.config;

import android.graphics.Color;

import com.netease.nimlib.sdk.SDKOptions;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;
import com.netease.nimlib.sdk.mixpush.MixPushConfig;
import com.netease.nimlib.sdk.msg.MessageNotifierCustomization;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.helper.AppHelper;

/**
 * APP SDK配置
 */
public class SDKOptionConfiguration {

  /**
   * A single shared instance. Returning null from the first two methods makes the SDK use its own
   * text.
   */
  private static MessageNotifierCustomization messageNotifierCustomization = new MessageNotifierCustomization() {
    @Override
    public String makeNotifyContent(String nick, IMMessage message) {
      return null; // 采用SDK默认文案
    }

    @Override
    public String makeTicker(String nick, IMMessage message) {
      return null; // 采用SDK默认文案
    }

    @Override
    public String makeRevokeMsgTip(String revokeAccount, IMMessage item) {
      // The revoke tip shows the sender nickname taken from the revoked message itself.
      return item.getFromNick();
    }
  };

  /**
   * Needs AppHelper's context for the user info provider, and AppConstant for the sound URI and
   * push credentials.
   */
  public static SDKOptions getSDKOptions() {
    SDKOptions options = new SDKOptions();
    options.statusBarNotificationConfig = loadStatusBarNotificationConfig();
    options.mixPushConfig = buildMixPushConfig();

    // 配置是否需要预下载附件缩略图
    options.preloadAttach = true;
    // 配置附件缩略图的尺寸大小
    options.thumbnailSize = 120;

    // 用户信息提供者
    options.userInfoProvider = new NimUserInfoProvider(AppHelper.getContext());

    // 定制通知栏提醒文案 optional
    options.messageNotifierCustomization = messageNotifierCustomization;

    // 是否需要发送已读回执(true) 状态栏的消息提醒的未读红点
    options.sessionReadAck = true;

    // Allows thumbnails of animated images.
    options.animatedImageThumbnailEnabled = true;

    // 减少 IM 通信流量
    options.reducedIM = false;

    // 检查清单文件配置(防呆检查)
    options.checkManifestConfig = false;

    // 启用群Team消息已读回执
    options.enableTeamMsgAck = true;

    //撤回消息是否需要产生未读数
    options.shouldConsiderRevokedMessageUnreadCount = true;
    //群通知消息是否计入未读数
    options.teamNotificationMessageMarkUnread = true;
    return options;
  }

  /**
   * 配置状态栏通知
   */
  private static StatusBarNotificationConfig loadStatusBarNotificationConfig() {
    StatusBarNotificationConfig config = new StatusBarNotificationConfig();
    // Clicking a notification opens MainActivity.
    config.notificationEntrance = MainActivity.class; // 点击通知栏跳转到该Activity
    config.notificationSmallIconId = R.drawable.ic_notification_bar;
    // 通知颜色
    config.notificationColor = Color.rgb(0x3a, 0x9e, 0xfb);
    // 通知铃声的uri字符串
    config.notificationSound = "android.resource://" + AppConstant.PACKAGE_NAME + "/raw/msg";
    // 消息合并
    config.notificationFolded = true;
    // 呼吸灯配置
    config.ledARGB = Color.GREEN;
    // The LED blinks on for 1000 ms and off for 1500 ms, a 2.5 second cycle.
    config.ledOnMs = 1000;
    config.ledOffMs = 1500;
    // 显示角标
    config.showBadge = true;
    return config;
  }

  /**
   * 构建推送配置
   */
  private static MixPushConfig buildMixPushConfig() {
    // Fills each channel's id, key and certificate name from AppConstant, except the hw
    // certificate name, which is a literal here.
    MixPushConfig config = new MixPushConfig();
    // 小米推送配置请到小米官网申请
    config.xmAppId = AppConstant.XM_APP_ID;
    config.xmAppKey = AppConstant.XM_APP_KEY;
    config.xmCertificateName = AppConstant.XM_CERTIFICATENAME;
    // 华为推送配置请到华为官网申请
    config.hwCertificateName = "DEMO_HW_PUSH";
    // 魅族推送配置请到魅族官网申请
    config.mzAppId = AppConstant.MZ_APP_ID;
    config.mzAppKey = AppConstant.MZ_APP_KEY;
    config.mzCertificateName = AppConstant.MZ_CERTIFICATENAME;
    // vivo推送配置请到vivo官网申请
    config.vivoCertificateName = AppConstant.VIVO_CERTIFICATENAME;
    // oppo推送配置请到oppo官网申请
    config.oppoAppId = AppConstant.OPPO_APP_ID;
    config.oppoAppKey = AppConstant.OPPO_APP_KEY;
    config.oppoAppSercet = AppConstant.OPPO_APP_SECRET;
    config.oppoCertificateName = AppConstant.OPPO_CERTIFICATENAME;

    return config;
  }
}
