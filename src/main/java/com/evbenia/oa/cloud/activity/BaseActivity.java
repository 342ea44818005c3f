/*
 * Base activity that the app's screens extend. It registers itself as the application's top
 * activity in both onCreate and onResume. It routes back and menu key presses to overridable hooks
 * and wraps the keyboard, view-visibility and runtime-permission helpers. Permission requests and
 * their results share RequestCode.REQUEST_PERMISSIONS, and denials are shown to the user with the
 * display names in PERMISSION_NAME.
 */
package com.evbenia.oa.cloud.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.evbenia.oa.cloud.constant.RequestCode;
import com.evbenia.oa.cloud.context.MkchatApplication;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 该类为所有activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Taken from AppHelper once per instance in the constructor, so every BaseActivity posts to
     * the same handler that AppHelper returns.
     */
    private Handler handler;
    /**
     * Display names shown to the user in the rationale toast and the denial dialog; a permission
     * not listed here gets null, which both callers handle through TextUtils.isEmpty.
     */
    private static final Map<String, String> PERMISSION_NAME = new HashMap<>();

    static {
        PERMISSION_NAME.put(Manifest.permission.CAMERA, "拍照权限");
        PERMISSION_NAME.put(Manifest.permission.READ_EXTERNAL_STORAGE, "读取存储设备");
        PERMISSION_NAME.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "写入存储设备");
        PERMISSION_NAME.put(Manifest.permission.ACCESS_FINE_LOCATION, "获取精确位置");
        PERMISSION_NAME.put(Manifest.permission.ACCESS_NETWORK_STATE, "获取网络状态");
        PERMISSION_NAME.put(Manifest.permission.ACCESS_WIFI_STATE, "获取WiFi状态");
        PERMISSION_NAME.put(Manifest.permission.BATTERY_STATS, "电量统计");
        PERMISSION_NAME.put(Manifest.permission.BLUETOOTH, "使用蓝牙");
        PERMISSION_NAME.put(Manifest.permission.BLUETOOTH_ADMIN, "蓝牙管理");
        PERMISSION_NAME.put(Manifest.permission.CALL_PHONE, "拨打电话");
        PERMISSION_NAME.put("android.permission.CALL_PRIVILEGED", "通话权限");
        PERMISSION_NAME.put(Manifest.permission.MODIFY_AUDIO_SETTINGS, "修改声音设置");
        PERMISSION_NAME.put(Manifest.permission.READ_CONTACTS, "读取联系人");
        PERMISSION_NAME.put(Manifest.permission.RECORD_AUDIO, "录音");
        PERMISSION_NAME.put(Manifest.permission.SEND_SMS, "发送短信");
        PERMISSION_NAME.put("android.permission.STATUS_BAR", "状态栏控制");
        PERMISSION_NAME.put(Manifest.permission.VIBRATE, "使用振动");
        PERMISSION_NAME.put(Manifest.permission.WAKE_LOCK, "唤醒锁定");
    }

    public BaseActivity() {
        handler = AppHelper.getHandler();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this instance as the top activity as soon as it is created; onResume repeats
        // this so the value is correct again after returning from another activity.
        MkchatApplication.setTopActivity(this);
    }

    public Handler getHandler(){
        return handler;
    }

    protected UserPreferences getCurrentUser(){
        return UserPreferences.getCurrentUserPreferences();
    }

    /**
     * 用于控制键盘
     * @param isShow
     */
    public void showKeyboard(boolean isShow){
        // When showing and no view has focus, the keyboard is force-toggled. When hiding, nothing
        // happens without a focused view, because hideSoftInputFromWindow needs a window token.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        if (isShow){
            if (view == null){
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            }else {
                imm.showSoftInput(view, 0);
            }
        } else {
            if (view != null){
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * 延时 200 毫秒显示键盘
     * @param focus
     */
    public void showKeyboardDelayed(final View focus) {
        // Focus is requested right away, but the keyboard is only shown 200 ms later through the
        // shared handler. If the view has lost focus by then, the keyboard stays hidden. A null
        // view skips the focus check and always shows it.
        final View viewToFocus;
        if (focus != null) {
            focus.requestFocus();
            viewToFocus = focus;
        } else {
            viewToFocus = null;
        }

        getHandler().postDelayed(new Runnable() {
            public void run() {
                if (viewToFocus == null || viewToFocus.isFocused()) {
                    showKeyboard(true);
                }
            }
        }, 200L);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only when a subclass's onBackKeyDown returns true; otherwise default
        // handling runs. For the menu key, super is not called, so the result comes solely from
        // onMenuKeyDown.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (onBackKeyDown()) {
                    return true;
                } else {
                    return super.onKeyDown(keyCode, event);
                }
            case KeyEvent.KEYCODE_MENU:
                return onMenuKeyDown();
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    protected boolean onMenuKeyDown() {
        return false;
    }

    protected boolean onBackKeyDown() {
        return false;
    }

    /**
     * Does nothing here; it is a hook for subclasses that have a title view.
     */
    public void setTitleText(String title){
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The exact class check limits the reflective call to MenuBuilder. Any reflection failure
        // is swallowed, so the menu still appears, only without icons in the overflow list.
        if (menu != null && menu.getClass() == MenuBuilder.class) {
            try {
                Method m = menu.getClass().getDeclaredMethod(
                        "setOptionalIconsVisible", Boolean.TYPE);
                if (m != null) {
                    m.setAccessible(true);
                    m.invoke(menu, true);
                }
            } catch (Exception e) {
                // ignore
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    protected boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    protected void checkAndRequestPermission(String permission) {

        // Returns early when the permission is already granted, so the system dialog is only shown
        // for missing permissions.
        if (checkPermission(permission)) {
            return;
        }

        // 判断是否需要 向用户解释，为什么要申请该权限
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            String name = PERMISSION_NAME.get(permission);
            // Shows a toast when the system reports an earlier denial, then requests the
            // permission anyway.
            ToastHelper.showToast(this, "之前用户曾拒绝了 " + (TextUtils.isEmpty(name) ? "该" : name) + " 权限");
        }

        // Both request methods use RequestCode.REQUEST_PERMISSIONS, which is the only code
        // onRequestPermissionsResult reacts to.
        ActivityCompat.requestPermissions(this, new String[]{permission}, RequestCode.REQUEST_PERMISSIONS);

    }

    /**
     * Only permissions not yet granted are requested. For example, if CAMERA is granted and
     * RECORD_AUDIO is not, only RECORD_AUDIO goes to the system dialog.
     */
    protected void checkAndRequestPermissions(String... permissions) {

        // 无需权限
        if (permissions == null || permissions.length == 0) {
            return;
        }

        List pls = new ArrayList();
        for (String p : permissions) {
            if (!checkPermission(p)) {
                pls.add(p);
            }
        }

        // 所有权限均已获得
        if (pls.isEmpty()) {
            return;
        }

        String[] ps = new String[pls.size()];
        pls.toArray(ps);
        ActivityCompat.requestPermissions(this, ps, RequestCode.REQUEST_PERMISSIONS);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == RequestCode.REQUEST_PERMISSIONS) {
            // Each denial appends a comma and then its name, and substring(1) drops the leading
            // comma. For example, denying CAMERA and RECORD_AUDIO builds ",拍照权限,录音" and shows
            // "拍照权限,录音". A denied permission with no name still adds a comma, so the dialog
            // appears.
            StringBuffer s = new StringBuffer();
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    s.append(",");
                    String name = PERMISSION_NAME.get(permissions[i]);
                    if (!TextUtils.isEmpty(name)) {
                        s.append(name);
                    }
                }
            }
            if (s.length() > 0) {
                DialogHelper.alert(this, "拒绝了 [" + s.substring(1) + "] 权限，某些功能将无法正常使用", "权限申请");
            }
        }
    }

    public static Intent getAppDetailSettingIntent(Context context) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a non-activity context. The two
        // branches cover API 9 and above with the standard app-details action, and API 8 and below
        // with the explicit settings component.
        Intent localIntent = new Intent();
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            localIntent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        return localIntent;
    }

    protected void showView(View view){
        AppHelper.showView(view);
    }

    protected void hideView(View view){
        AppHelper.hideView(view);
    }

    protected boolean isVisibility(View view){
        return AppHelper.isVisibility(view);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MkchatApplication.setTopActivity(this);
    }
}
