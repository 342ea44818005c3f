/*
 * Holds app-wide constants: response key names, time units, message directions, storage paths,
 * file-type tags and extension lists, and push-channel credentials. Many fields are not literals
 * but are read from resources through AppHelper, or from the environment, when the interface is
 * first initialized. Any code that reads such a field therefore needs AppHelper's context to be
 * ready first. Initializers run in declaration order, so each derived path must stay below the
 * fields it joins.
 */
package com.evbenia.oa.cloud.constant;

import android.os.Environment;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.XmlHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public interface AppConstant {

  /**
   * Name of the SharedPreferences file the app's settings live in.
   */
  String PREFERENCES_NAME = "mk_chat_config";

  /**
   * Read once at initialization; it also names the app folder on external storage and is part of
   * the notification sound URI in SDKOptionConfiguration.
   */
  String PACKAGE_NAME = AppHelper.getContext().getPackageName();

  String APP_NAME = AppHelper.getString(R.string.app_name);

  /**
   * Both OA addresses come from string resources, so they change per build through resources
   * rather than code.
   */
  String OA_SERVER_URL = AppHelper.getContext().getString(R.string.oa_server_url);

  String OA_FRONT_URL = AppHelper.getContext().getString(R.string.oa_front_url);

  /**
   * OA系统请求返回参数名
   */
  String OA_NAME_ACCESS_TOKEN = "account-token";
  /**
   * Keys expected in an OA response body, beside the token key above.
   */
  String OA_STATUS_CODE_NAME = "statusCode";
  String OA_MESSAGE_NAME = "message";
  String OA_DATA_NAME = "data";

  /**
   * Index 0 is 日 (Sunday), so a Sunday-first index from 0 to 6 picks the day name directly.
   */
  String[] WEEK_NAME = {"日", "一", "二", "三", "四", "五", "六"};
  /**
   * The L suffix keeps the product in long arithmetic: 1000*60*60*24 = 86,400,000, and a week is
   * 604,800,000.
   */
  long DAY_MILLIS = 1000L * 60 * 60 * 24;
  long WEEK_MILLIS = DAY_MILLIS * 7;

  /**
   * 消息方向
   */
  int MESSAGE_DIRECTION_OUT = 0;
  /**
   * Paired with MESSAGE_DIRECTION_OUT (0) to tell sent from received messages.
   */
  int MESSAGE_DIRECTION_IN = 1;

  /**
   * 表情包正则表达式
   */
  Pattern EMOTICON_PATTERN = Pattern.compile("\\[[\\u4e00-\\u9fa5]+\\]|\\[\\w+\\]");

  /**
   * 时间间隔
   */
  long MESSAGE_SPLIT_INTERVAL = AppHelper.getInteger(R.integer.message_split_interval);

  /**
   * 载入最大记录条数
   */
  int LOAD_MESSAGE_LIMIT = AppHelper.getInteger(R.integer.load_message_limit);

  /**
   * 文件选择器最大选择数
   */
  int FILE_PICKER_LIMIT = AppHelper.getInteger(R.integer.file_picker_limit);

  /**
   * 获取手机SD卡路径
   */
  String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

  /**
   * 程序外部存储路径
   */
  String APP_EXTERNAL_STORAGE_ROOT = EXTERNAL_STORAGE_ROOT + "/" + PACKAGE_NAME;

  /**
   * 文件下载保存路径
   */
  String APP_DOWNLOAD_PATH = APP_EXTERNAL_STORAGE_ROOT + "/download";

  /**
   * 文件类型
   */
  String FILE_TYPE_OFFICE = "office";
  /**
   * Category tags that each match one of the extension lists below, with "file" covering the rest.
   */
  String FILE_TYPE_IMAGE = "image";
  String FILE_TYPE_AUDIO = "audio";
  String FILE_TYPE_VIDEO = "video";
  String FILE_TYPE_APK = "apk";
  String FILE_TYPE_FILE = "file";

  /**
   * Arrays.asList gives fixed-size lists, so add or remove throws UnsupportedOperationException;
   * the content is set only in the array resources.
   */
  List<String> OFFICE_EXTENSIONS = Arrays.asList(
      AppHelper.getContext().getResources().getStringArray(R.array.office_extensions));
  List<String> IMAGE_EXTENSIONS = Arrays.asList(
      AppHelper.getContext().getResources().getStringArray(R.array.image_extensions));
  List<String> AUDIO_EXTENSIONS = Arrays.asList(
      AppHelper.getContext().getResources().getStringArray(R.array.audio_extensions));
  List<String> VIDEO_EXTENSIONS = Arrays.asList(
      AppHelper.getContext().getResources().getStringArray(R.array.video_extensions));
  List<String> OTHER_EXTENSIONS = Arrays.asList(
      AppHelper.getContext().getResources().getStringArray(R.array.other_extensions));

  /**
   * MimeType数据
   */
  Map<String, Object>
      MIME_TYPES =
      XmlHelper.parseXmlToMap(R.xml.mime_type);

  /**
   * 打开WPS文件时使用的包包名和类名用于启动wps
   */
  String WPS_PACKAGE_NAME = "cn.wps.moffice_eng";
  /**
   * Used with WPS_PACKAGE_NAME to start that activity component directly.
   */
  String WPS_CLASS_NAME = "cn.wps.moffice.documentmanager.PreStartActivity2";

  /**
   * 小米推送的证书名
   */
  String XM_CERTIFICATENAME = "ZHZWXMPUSH";

  /**
   * 魅族推送的证书名
   */
  String MZ_CERTIFICATENAME = "ZHZWMZPUSH";

  /**
   * vivo推送的证书名
   */
  String VIVO_CERTIFICATENAME = "ZHZWVIVOPUSH";

  /**
   * OPPO推送的证书名
   */
  String OPPO_CERTIFICATENAME = "ZHZWOPPOPUSH";

  /**
   * 小米推送证书信息
   */
  String XM_APP_ID = "YOUR_XM_APP_ID";
  /**
   * These credentials are copied into MixPushConfig by SDKOptionConfiguration.buildMixPushConfig.
   */
  String XM_APP_KEY = "YOUR_XM_APP_KEY";
  /**
   * 魅族推送证书信息
   */
  String MZ_APP_ID = "YOUR_MZ_APP_ID";
  String MZ_APP_KEY = "YOUR_MZ_APP_KEY";

  /**
   * OPPO推送证书信息
   */
  String OPPO_APP_ID = "YOUR_OPPO_APP_ID";
  String OPPO_APP_KEY = "YOUR_OPPO_APP_KEY";
  String OPPO_APP_SECRET = "YOUR_OPPO_APP_SECRET";

}
