/*
 * Opens local files or OA attachments in the external office app and records what was opened so
 * the broadcast receiver can detect edits. Two maps parsed from XML resources translate extensions
 * to MIME types and back. openWpsFile checks that the app is installed and the file exists, and
 * fills in a MIME type and mode. It then launches the app with a Bundle of options and, once the
 * activity starts, stores the file, mode and (in edit mode) its MD5 in VariableContext.
 * openOaSystemAttachmentFile downloads an attachment by ID with a progress dialog and then opens
 * it the same way.
 */
package com.evbenia.oa.cloud.wps.support;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.context.VariableContext;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.EncryptHelper;
import com.evbenia.oa.cloud.helper.HttpRequestHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.XmlHelper;
import com.evbenia.oa.cloud.http.helper.OaHttpRequestHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import java.io.File;
import java.util.Map;

/**
 * WPS操作文件帮助类
 */
public abstract class WpsFileHelper {
    private static final String TAG = WpsFileHelper.class.getSimpleName();
    public static final String MODE_READ = "ReadOnly";
    public static final String MODE_EDIT = "EditMode";

    /**
     * Both maps are parsed once from XML resources when the class is first initialized; keys
     * missing from them make the lookups below return null.
     */
    private static final Map<String, Object> MIME_TYPES = XmlHelper.parseXmlToMap(R.xml.wps_mime_type);
    private static final Map<String, Object> MIME_TYPE_MAP_EXTENSION = XmlHelper.parseXmlToMap(R.xml.mime_type_map_extension);

    public static String getMimeType(String extension) {
        // A null or empty extension falls back to "docx", so getMimeType(null) returns whatever
        // the map holds for "docx".
        if (TextUtils.isEmpty(extension)) {
            extension = "docx";
        }
        Object mimeType = MIME_TYPES.get(extension);
        return mimeType == null ? null : mimeType.toString();
    }

    public static String getExtensionFromMimeType(String mimeType) {
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = "docx";
        }
        // Parameters after the first semicolon are dropped, so "text/plain; charset=utf-8" is
        // looked up as "text/plain"; because the test is index > 0, a string that starts with ";"
        // is left as it is.
        int index = mimeType.indexOf(";");
        if (index > 0) {
            mimeType = mimeType.substring(0, index).trim();
        }
        Object extension = MIME_TYPE_MAP_EXTENSION.get(mimeType);
        return extension == null ? null : extension.toString();
    }

    /* 调用WPS进行文件的打开/编辑 */
    public static final void openWpsFile(File file, String mode, String mimeType) {
        // The installation check comes first, so a missing app is reported by dialog even when the
        // file does not exist.
        if (!AppHelper.isInstallThirdPartyApp(AppConstant.WPS_PACKAGE_NAME)) {
            DialogHelper.alert(AppHelper.getTopActivity(), "您的设备上未安装【WPS】应用，请先下载安装【WPS】应用后再尝试打开文档。", "打开失败");
            return;
        }
        Context context = AppHelper.getContext();
        if (file == null || !file.exists() || !file.isFile()) {
            ToastHelper.showToast(context, "查看的文件不存在");
            return;
        }
        // Without a MIME type, the text after the last dot of the absolute path is used, e.g.
        // "/sdcard/file/report.xlsx" gives "xlsx"; an extension absent from the map leaves
        // mimeType null for setDataAndType.
        if (TextUtils.isEmpty(mimeType)) {
            String path = file.getAbsolutePath();
            int index = path.lastIndexOf(".");
            if (index > 0) {
                mimeType = getMimeType(path.substring(index + 1));
            }
        }
        // An empty mode opens the file read-only.
        if (TextUtils.isEmpty(mode)) {
            mode = MODE_READ;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // SendCloseBroad and SendSaveBroad request the two broadcasts that WpsContext registers
        // WpsBroadcastReceiver for, which is how a close leads back to the upload check.
        bundle.putString("OpenMode", mode);
        // 是否发送关闭和保存广播
        bundle.putBoolean("SendCloseBroad", true);
        bundle.putBoolean("SendSaveBroad", true);
        // 是否清除本地打开记录
        bundle.putBoolean("ClearTrace", true);
        // 是否在关闭文档的时候删除本地文档
        bundle.putBoolean("ClearBuffer", true);
        // 是否自动弹出右侧修订窗格
        bundle.putBoolean("ShowReviewingPaneRightDefault", false);
        bundle.putBoolean("isScreenshotForbid", false);
        // 第三方应用的包名，用于对该应用合法性的认证
        bundle.putString("ThirdPackage", AppConstant.PACKAGE_NAME);
        // 返回键退出
        bundle.putBoolean("BackKeyDown", true);
        // Home键退出
        bundle.putBoolean("HomeKeyDown", true);
        // 不出现在最近列表
        bundle.putBoolean("CacheFileInvisible", true);
        // 是否显示对象事件wps未实现，不设置时有些图片仍可查看
        bundle.putBoolean("DisplayView", true);
        // 控制是否导入关联词库
        bundle.putBoolean("IgnoreImportRoaming", true);
        // 显示文件名称
        bundle.putString("DisplayOpenFileName", "WPS文档");
        // 文件保存路径，用于使用各种接口定位到当前打开的文件
        bundle.putString("SavePath", file.getAbsolutePath());
        // 进入修订模式，用于控制是否是修订模式
        bundle.putBoolean("EnterReviseMode", MODE_EDIT.equals(mode));
        // 用户名
        bundle.putString("UserName", UserPreferences.getCurrentUserPreferences().getOaRealName());
        // 应用序列号
        bundle.putString("SerialNumberOther", "YOUR_WPS_SERIAL_NUMBER");

        // NEW_TASK is required because the context is the application context, not an activity,
        // and Android rejects startActivity from a non-activity context without it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        intent.setAction(Intent.ACTION_VIEW);

        // WPS的启动入口
        intent.setClassName(AppConstant.WPS_PACKAGE_NAME, AppConstant.WPS_CLASS_NAME);

        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 对目标应用临时授权该Uri所代表的文件
            uri = FileProvider.getUriForFile(context.getApplicationContext(), context.getPackageName(), file);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mimeType);
        intent.putExtras(bundle);
        try {
            context.startActivity(intent);

            // The opened-file state is written only after startActivity returns, so a failed
            // launch leaves the previous values in place; in read mode the old MD5 stays, but the
            // receiver returns before comparing it.
            VariableContext.OPENED_WPS_FILE_MODE = mode;
            VariableContext.OPENED_WPS_FILE = file;
            // 如果EditMode，计算编辑之前的文件MD5
            if (MODE_EDIT.equals(mode)) {
                VariableContext.OPENED_WPS_FILE_MD5 = EncryptHelper.getFileMd5(file);
                Log.d(TAG, "文件：" + file.getName() + " 的MD5值为：" + VariableContext.OPENED_WPS_FILE_MD5);
            }
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(context, "文件打开失败");
            e.printStackTrace();
        }
    }

    /* 调用WPS进行文件的打开/编辑 */
    public static final void openWpsFile(String filePath, String mode, String mimeType) {
        openWpsFile(new File(filePath), mode, mimeType);
    }

    /**
     * 根据附件ID，调用WPS打开OA系统的附件文件
     *
     * @param id 附件ID
     */
    public static void openOaSystemAttachmentFile(final String id, final String mode) {
        // The URL carries the attachment ID and dl=true; the download goes to the "file" directory
        // under the app's external storage root, with the ID passed as the name argument.
        final String url = OaSystemHelper.buildOaServiceUrl("/attachment/file/" + id + "?dl=true");
        AppHelper.runAtMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog runs from 0 to 100 until the first progress report replaces the
                // maximum with the real total.
                final ProgressDialog dlg = DialogHelper.showLoadingDialog(AppHelper.getTopActivity(), null, "文档加载中...", 0, 100, true);

                HttpRequestHelper.download(url, OaHttpRequestHelper.createHeader(null), AppConstant.APP_EXTERNAL_STORAGE_ROOT + "/file", id, new HttpRequestHelper.DownloadListener() {
                    // total starts at -1, so the first progress call always sets the dialog's
                    // maximum; later calls reset it only when the reported sum changes.
                    int total = -1;

                    @Override
                    public void failure(Throwable throwable) {
                        DialogHelper.closeProgressDialog();
                        DialogHelper.alert(AppHelper.getTopActivity(), "网络文件加载失败", "打开失败");
                    }

                    @Override
                    public void progress(long read, long sum) {
                        if (total != sum) {
                            total = (int) sum;
                            dlg.setMax(total);
                        }
                        // read and sum are cast to int, so byte counts above Integer.MAX_VALUE do
                        // not fit the dialog's int range.
                        dlg.setProgress((int) read);
                    }

                    @Override
                    public void complete(final File file) {
                        // Dismissing the dialog and opening the file are posted as a Runnable
                        // through AppHelper.post instead of running directly in the download
                        // callback.
                        AppHelper.post(new Runnable() {
                            @Override
                            public void run() {
                                dlg.dismiss();
                                // Passing a null MIME type makes openWpsFile derive it from the
                                // downloaded file's extension.
                                WpsFileHelper.openWpsFile(file, mode, null);
                            }
                        });
                    }
                });
            }
        });
    }
}
