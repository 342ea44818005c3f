/*
 * Static helpers shared across the app: main-thread access, resource and view shortcuts, and
 * formatting of sizes, durations and chat times. Others cover emoticon spans, file-extension
 * checks, file uris, launching other screens, and logout. Most of them reach the application
 * context through getContext(). Extension checks lowercase their input through lower() before
 * looking it up in the AppConstant sets, and the path variants first derive the extension with
 * getFileExtension.
 */
package com.evbenia.oa.cloud.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.activity.common.FilePickerActivity;
import com.evbenia.oa.cloud.activity.common.ImagePickerActivity;
import com.evbenia.oa.cloud.activity.login.LoginActivity;
import com.evbenia.oa.cloud.cache.EmoticonCache;
import com.evbenia.oa.cloud.constant.AppConstant;
import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.context.MkchatApplication;
import com.evbenia.oa.cloud.preferences.UserPreferencesHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.service.OaAccountService;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;

/**
 * 应用通用帮助类
 */
public final class AppHelper {

    /**
     * Cached main-thread Handler, created lazily by getHandler rather than at class load.
     */
    private static Handler handler;

    private AppHelper() {
    }

    //--------------------------------- 上下文、线程 ------------------------------------

    public static Context getContext() {
        return MkchatApplication.getContext();
    }

    /**
     * May be null before the first activity is created.
     */
    public static BaseActivity getTopActivity() {
        return MkchatApplication.getTopActivity();
    }

    /**
     * 主线程Handler；主线程Looper变化时（测试中）重新创建
     */
    public static Handler getHandler() {
        Looper mainLooper = Looper.getMainLooper();
        if (handler == null || handler.getLooper() != mainLooper) {
            handler = new Handler(mainLooper);
        }
        return handler;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * 在主线程中运行：已在主线程时立即执行，否则投递到主线程
     */
    public static void runAtMainThread(Runnable runnable) {
        // On the main thread the runnable runs before this returns; from any other thread it is
        // queued and runs later.
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that catching cleared, so callers can still see the
            // interruption; the sleep then ends early.
            Thread.currentThread().interrupt();
        }
    }

    public static boolean sdkGreaterOrEqual(int sdkInt) {
        return Build.VERSION.SDK_INT >= sdkInt;
    }

    //--------------------------------- 资源、视图 ------------------------------------

    public static String getString(int resId) {
        return getContext().getString(resId);
    }

    public static int getInteger(int resId) {
        return getContext().getResources().getInteger(resId);
    }

    public static Object getSystemService(String name) {
        return getContext().getSystemService(name);
    }

    public static int convertDipToPixel(float dp) {
        return SizeHelper.dipToPixel(getContext(), dp);
    }

    public static void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    public static void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    public static boolean isVisibility(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    public static String readAssetsFile(String fileName) {
        // try-with-resources closes the stream. Any failure, including a missing file, is printed
        // and gives null, so callers must handle null.
        try (InputStream in = getContext().getAssets().open(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int len;
            while ((len = in.read(buff)) != -1) {
                out.write(buff, 0, len);
            }
            // All bytes are collected before decoding, so a UTF-8 character split across two
            // 4096-byte reads still decodes correctly.
            return out.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //--------------------------------- 格式化 ------------------------------------

    public static TimeZone getDefaultTimeZone() {
        // Fixed zone, independent of the device setting, so formatted times are the same on every
        // device.
        return TimeZone.getTimeZone("Asia/Shanghai");
    }

    /**
     * 文件大小，例如 512B、1.5KB、2.3MB
     */
    public static String formatFileSize(long size) {
        // 1023 gives 1023B, 1536 gives 1.5KB and 5,242,880 gives 5.0MB. Locale.US keeps a dot as
        // the decimal separator, and negative sizes fall into the first branch.
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024L * 1024) {
            return String.format(Locale.US, "%.1fKB", size / 1024.0);
        } else if (size < 1024L * 1024 * 1024) {
            return String.format(Locale.US, "%.1fMB", size / 1024.0 / 1024);
        }
        return String.format(Locale.US, "%.2fGB", size / 1024.0 / 1024 / 1024);
    }

    /**
     * 时长（毫秒）格式化为 mm:ss，超过一小时为 H:mm:ss
     */
    public static String formatTime(long millis) {
        // Negative input counts as 0 and sub-second parts are dropped: 65,000 ms gives 01:05 and
        // 3,725,000 ms gives 1:02:05.
        long seconds = Math.max(0, millis) / 1000;
        long hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, seconds % 3600 / 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 会话时间：今天显示 HH:mm，一周内显示 星期X HH:mm，更早显示 yyyy-MM-dd HH:mm
     */
    public static String formatContentTime(long millis) {
        TimeZone timeZone = getDefaultTimeZone();
        Calendar today = Calendar.getInstance(timeZone);
        // Midnight today in the fixed zone; anything from then on shows only the clock time.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long todayStart = today.getTimeInMillis();

        String pattern;
        if (millis >= todayStart) {
            pattern = "HH:mm";
        } else if (millis >= todayStart - AppConstant.WEEK_MILLIS + AppConstant.DAY_MILLIS) {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(millis);
            // The weekday text is wrapped in single quotes, so SimpleDateFormat prints it
            // literally instead of reading it as pattern letters.
            pattern = "'星期" + AppConstant.WEEK_NAME[calendar.get(Calendar.DAY_OF_WEEK) - 1] + "' HH:mm";
        } else {
            pattern = "yyyy-MM-dd HH:mm";
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        format.setTimeZone(timeZone);
        return format.format(new Date(millis));
    }

    /**
     * 名称末尾的两个字符，用于头像
     */
    public static String getTextTail(String text) {
        return getTextTail(text, 2);
    }

    public static String getTextTail(String text, int count) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        // Keeps the last count characters: "ABC" with 2 gives "BC". Text no longer than count is
        // returned whole, and null or empty gives an empty string.
        return text.length() <= count ? text : text.substring(text.length() - count);
    }

    //--------------------------------- 表情 ------------------------------------

    /**
     * 将文本中的表情标签（如[微笑]）渲染为表情图片
     */
    public static CharSequence renderEmojiText(String content, int size) {
        if (TextUtils.isEmpty(content)) {
            return "";
        }
        SpannableString spannable = new SpannableString(content);
        // Each match of EMOTICON_PATTERN gets an image span while the tag text stays in the
        // string. Tags without a cached bitmap, or a size of 0 or less, stay plain text.
        Matcher matcher = AppConstant.EMOTICON_PATTERN.matcher(content);
        while (matcher.find()) {
            ImageSpan span = createEmojiSpan(matcher.group(), size);
            if (span != null) {
                spannable.setSpan(span, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * 在输入框光标处插入表情
     */
    public static void addEmojiText(EditText editText, String tag) {
        SpannableString spannable = new SpannableString(tag);
        // The image is drawn at 1.4 times the editor's text size.
        ImageSpan span = createEmojiSpan(tag, (int) (editText.getTextSize() * 1.4));
        if (span != null) {
            spannable.setSpan(span, 0, tag.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Editable editable = editText.getText();
        // Selection ends are -1 when there is no cursor, so they are clamped to 0. min/max handle
        // a selection made backwards, and any selected text is replaced by the tag.
        int start = Math.max(editText.getSelectionStart(), 0);
        int end = Math.max(editText.getSelectionEnd(), 0);
        editable.replace(Math.min(start, end), Math.max(start, end), spannable);
    }

    private static ImageSpan createEmojiSpan(String tag, int size) {
        Bitmap bitmap = EmoticonCache.getBitmap(tag);
        if (bitmap == null || size <= 0) {
            return null;
        }
        // Scales the cached bitmap into a size-by-size square with filtering.
        return new ImageSpan(getContext(), Bitmap.createScaledBitmap(bitmap, size, size, true));
    }

    //--------------------------------- 文件 ------------------------------------

    /**
     * 文件扩展名（不带点），没有扩展名时返回空字符串
     */
    public static String getFileExtension(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory: "/a.b/c" gives "", "x.tar.gz" gives
        // "gz", and "a." gives "".
        if (dot < 0 || dot < path.lastIndexOf('/')) {
            return "";
        }
        return path.substring(dot + 1);
    }

    private static String lower(String extension) {
        // Null becomes an empty string so the set lookups never receive null.
        return extension == null ? "" : extension.toLowerCase(Locale.US);
    }

    public static boolean isOfficeExtension(String extension) {
        return AppConstant.OFFICE_EXTENSIONS.contains(lower(extension));
    }

    public static boolean isImageExtension(String extension) {
        return AppConstant.IMAGE_EXTENSIONS.contains(lower(extension));
    }

    public static boolean isVideoExtension(String extension) {
        return AppConstant.VIDEO_EXTENSIONS.contains(lower(extension));
    }

    /**
     * 文件选择器允许的扩展名：办公、图片、音频、视频及其他列表中的扩展名
     */
    public static boolean isAllowExtension(String extension) {
        String ext = lower(extension);
        return AppConstant.OFFICE_EXTENSIONS.contains(ext) || AppConstant.IMAGE_EXTENSIONS.contains(ext)
                || AppConstant.AUDIO_EXTENSIONS.contains(ext) || AppConstant.VIDEO_EXTENSIONS.contains(ext)
                || AppConstant.OTHER_EXTENSIONS.contains(ext);
    }

    public static boolean isOfficeFile(String path) {
        return isOfficeExtension(getFileExtension(path));
    }

    public static boolean isImageFile(String path) {
        return isImageExtension(getFileExtension(path));
    }

    public static boolean isVideoFile(String path) {
        return isVideoExtension(getFileExtension(path));
    }

    public static int getFileIconResourceIdFromExtension(String extension) {
        String ext = lower(extension);
        // Order matters if an extension is in several sets: image wins, then video, office and
        // audio. Anything else, including an empty extension, gets the generic icon.
        if (AppConstant.IMAGE_EXTENSIONS.contains(ext)) {
            return R.drawable.ic_image_file;
        } else if (AppConstant.VIDEO_EXTENSIONS.contains(ext)) {
            return R.drawable.ic_video;
        } else if (AppConstant.OFFICE_EXTENSIONS.contains(ext)) {
            return R.drawable.ic_file_office;
        } else if (AppConstant.AUDIO_EXTENSIONS.contains(ext)) {
            return R.drawable.ic_file_audio;
        }
        return R.drawable.ic_file_other;
    }

    /**
     * Android N 及以上通过 FileProvider（authority 为包名）生成 content uri
     */
    public static Uri getFileUri(File file) {
        Context context = getContext();
        // From Android N a FileProvider content uri is used, since file uris shared with other
        // apps can be rejected there. getUriForFile throws if no provider whose authority is the
        // package name covers the file's path.
        if (sdkGreaterOrEqual(Build.VERSION_CODES.N)) {
            return FileProvider.getUriForFile(context, context.getPackageName(), file);
        }
        return Uri.fromFile(file);
    }

    /**
     * file 或媒体库 content uri 对应的文件路径
     */
    public static String getPathForUri(Uri uri) {
        // Only content uris are looked up in the DATA column. A file uri, a null cursor, an empty
        // result or an empty path all fall back to uri.getPath(), and finally closes the cursor
        // even when a path is returned.
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = getContext().getContentResolver().query(uri,
                    new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path)) {
                            return path;
                        }
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return uri.getPath();
    }

    //--------------------------------- 应用、页面 ------------------------------------

    public static boolean isInstallThirdPartyApp(String packageName) {
        try {
            // Flag 0 asks only for basic package info; NameNotFoundException is the not-installed
            // case.
            getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 发送显式广播
     */
    public static void sendBroadcast(Context context, Class<?> receiverClass, String action) {
        // Naming the receiver class makes the broadcast explicit, so only that receiver gets it.
        Intent intent = new Intent(context, receiverClass);
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    public static void playVideoFile(Context context, String filePath) {
        Object mimeType = AppConstant.MIME_TYPES.get(lower(getFileExtension(filePath)));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(getFileUri(new File(filePath)), mimeType == null ? "video/*" : mimeType.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK; if no
        // app can play the file, a toast is shown instead.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastHelper.showToast(context, "没有可以播放该视频的应用");
        }
    }

    /**
     * 打开图像选择器，结果以 RequestCode.IMAGE_PICKER 返回
     *
     * @param context Activity 或 Fragment
     * @param count   可选数量，大于1时多选
     */
    public static void openImagePicker(Object context, String title, int count) {
        // Fragments are checked first so the result returns to the fragment. Any other object is
        // cast to Activity, which throws ClassCastException for other types, and count only
        // decides whether multi-select is on.
        if (context instanceof Fragment) {
            ImagePickerActivity.start((Fragment) context, title, count > 1);
        } else {
            ImagePickerActivity.start((Activity) context, title, count > 1);
        }
    }

    /**
     * 打开文件选择器选择视频，结果以 RequestCode.VIDEO_PICKER 返回；选择数量受 AppConstant.FILE_PICKER_LIMIT 限制
     */
    public static void openVideoPicker(Activity activity, String category, int count) {
        activity.startActivityForResult(FilePickerActivity.createIntent(activity, category, AppConstant.FILE_TYPE_VIDEO), RequestCode.VIDEO_PICKER);
    }

    /**
     * 退出登录：退出IM，清除OA密码和令牌，停止账号服务，打开登录页
     */
    public static void logout() {
        Context context = getContext();
        NIMClient.getService(AuthService.class).logout();

        UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
        userPreferences.setOaPassword(null)
                .setOaToken(null)
                .setImToken(null);
        // Persists the cleared values so they stay cleared after a restart.
        UserPreferencesHelper.save();

        OaAccountService.stop(context);

        Intent intent = new Intent(context, LoginActivity.class);
        // NEW_TASK is needed with the application context, and CLEAR_TASK removes every earlier
        // activity so back cannot return to a logged-in page.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }
}
