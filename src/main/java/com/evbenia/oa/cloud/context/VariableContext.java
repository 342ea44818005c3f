/*
 * Mutable static state shared across screens: the item a long-press menu acts on, the pending
 * camera output path, and the open office file with its mode and MD5. Every field starts as null.
 */
package com.evbenia.oa.cloud.context;

import com.evbenia.oa.cloud.component.recycler.adpater.BaseItem;

import java.io.File;

public abstract class VariableContext {

  /**
   * 用于长按会话内容列表条目时，给出的弹出菜单而使用的保存上下文的变量
   */
  public static BaseItem POPUP_MENU_CHAT_CONTENT = null;

  /**
   * 保存拍照时的图像文件地址
   */
  public static String CAMERA_TEMP_FILE = null;

  /**
   * 当前打开的wps文件对象
   */
  public static File OPENED_WPS_FILE = null;

  /**
   * 当前打开的wps文件编辑模式
   */
  public static String OPENED_WPS_FILE_MODE = null;

  /**
   * 当前打开的wps文件MD5
   */
  public static String OPENED_WPS_FILE_MD5 = null;

}
