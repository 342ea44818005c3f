package com.evbenia.oa.cloud.constant;

/**
 * Values must stay distinct so that onActivityResult can tell the callers apart. They are not in
 * declaration order.
 */
public interface RequestCode {

  int UNKNOWN = 0;
  /**
   * 相机，获取照片
   */
  int CAMERA = 3;

  /**
   * 裁剪照片
   */
  int CROP_IMAGE = 4;

  /**
   * 文件选择器
   */
  int FILE_PICKER = 7;

  /**
   * 获取文件
   */
  int GET_FILE = 5;

  /**
   * 图像选择器
   */
  int IMAGE_PICKER = 2;

  /**
   * 文件上传
   */
  int SELECT_UPLOAD_FILE = 8;

  /**
   * 消息转发
   */
  int MESSAGE_FORWARD = 9;

  /**
   * 签名
   */
  int SIGNATURE = 10;

  /**
   * 状态栏通知-进度条
   */
  int NOTIFICATION_PROGRESS_BAR = 11;

  /**
   * 视频选择器
   */
  int VIDEO_PICKER = 6;

  /**
   * RequestCode for requesting request permissions
   * code: int
   * value: 0x1000
   */
  int REQUEST_PERMISSIONS = 0x1000;
}
