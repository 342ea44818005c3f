/*
 * Lets the user pick an organisation, enter an account and password, and sign in to the OA system
 * and then to the IM service before MainActivity opens. onCreate ends any IM session, wires the
 * views, prefills them from the current UserPreferences, and requests runtime permissions on
 * Lollipop and later. handleLogin chains three asynchronous steps: OA login, IM login, and
 * fetching the IM user's info. Any failure cancels the progress dialog and keeps the user here.
 * Preferences are saved only after the last step succeeds. Choosing an organisation from the popup
 * menu sets the OA service URL that handleLogin requires.
 */
package com.evbenia.oa.cloud.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.MainActivity;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.component.image.CircleImageView;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;
import com.evbenia.oa.cloud.http.helper.OaSystemHelper;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.preferences.UserPreferencesHelper;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;

import java.util.List;

/**
 * 描述 ：登录页面
 */
public class LoginActivity extends BaseActivity {
    private static final String TAG = LoginActivity.class.getSimpleName();
    EditText editLoginAccount;
    EditText editLoginToken;
    EditText editLoginOrgan;
    Button btnLogin;
    private PopupMenu popupMenu = null;
    /**
     * Filled by OaSystemHelper.loadOrganizationList. Each menu item's id is its index in this
     * array.
     */
    private JSONArray organList = new JSONArray();
    /**
     * Uses the item id as the index into organList and shows dwName in the organ field. It also
     * stores dwUrl and the name in the current preferences, which is the service URL handleLogin
     * checks for.
     */
    private PopupMenu.OnMenuItemClickListener onMenuItemClickListener = new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            int index = menuItem.getItemId();
            JSONObject json = organList.getJSONObject(index);
            String organName = json.getString("dwName");
            editLoginOrgan.setText(organName);
            UserPreferences.getCurrentUserPreferences().setOaServiceUrl(json.getString("dwUrl")).setOaOrganName(organName);
            return true;
        }
    };

    // 启动当前 Activity
    public static final void start(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 退出即时通讯登录
        NIMClient.getService(AuthService.class).logout();
        initialize();

        // checkAndRequestPermissions from BaseActivity is called only on Lollipop and later.
        if (AppHelper.sdkGreaterOrEqual(Build.VERSION_CODES.LOLLIPOP)) {
            String[] permissions = {
                    "android.permission.RECORD_AUDIO",
                    "android.permission.READ_EXTERNAL_STORAGE",
                    "android.permission.WRITE_EXTERNAL_STORAGE",
                    "android.permission.RECORD_AUDIO",
                    "android.permission.CAMERA",
                    "android.permission.FOREGROUND_SERVICE",
                    "android.permission.WAKE_LOCK"
            };
            checkAndRequestPermissions(permissions);
        }
    }

    private void initialize() {
        // If organList is still empty when the organ field is tapped, showOrganListDialog only
        // shows a toast.
        OaSystemHelper.loadOrganizationList(organList);
        editLoginAccount = findViewById(R.id.edit_login_account);
        editLoginToken = findViewById(R.id.edit_login_token);
        editLoginOrgan = findViewById(R.id.edit_login_organ);
        btnLogin = findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.btn_login) {
                    handleLogin();
                }
            }
        });
        editLoginOrgan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showOrganListDialog();
            }
        });
        // 显示之前登录过的智慧政务平台账号
        UserPreferences userPreferences = UserPreferences.getCurrentUserPreferences();
        CircleImageView avatar = findViewById(R.id.image_user_avatar);
        // A saved avatar URL is loaded with Glide and the circle's text is cleared. Otherwise the
        // circle shows getTextTail of the real name with 4. With neither value, the view is left
        // as laid out.
        if (!TextUtils.isEmpty(userPreferences.getAvatar())) {
            Glide.with(this).load(userPreferences.getAvatar()).into(avatar);
            avatar.setText(null);
        } else {
            String realName = userPreferences.getOaRealName();
            if (!TextUtils.isEmpty(realName)) {
                avatar.setText(AppHelper.getTextTail(realName, 4));
            }
        }
        // All three fields, including the password, are prefilled from the last saved OA login.
        editLoginOrgan.setText(userPreferences.getOaOrganName());
        editLoginAccount.setText(userPreferences.getOaLoginName());
        editLoginToken.setText(userPreferences.getOaPassword());
    }

    // 对登录按钮进行的操作 - [登录]
    private void handleLogin() {
        // 在登录之前进行快速判定是否可以进行登录请求
        if (TextUtils.isEmpty(UserPreferences.getCurrentUserPreferences().getOaServiceUrl())) {
            ToastHelper.showToast(this, "请选择登录单位");
            return;
        }

        final String account = editLoginAccount.getText().toString();
        final String token = editLoginToken.getText().toString();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            ToastHelper.showToast(this, "登录帐号或登录密码不能为空");
            return;
        }

        // The dialog is held in a final local so that every callback branch below can cancel it.
        final ProgressDialog dlg = DialogHelper.showProgressDialog(this, "登录中，请稍候... ...", true);
        final LoginActivity activity = this;
        OaSystemHelper.login(account, token, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON result, Throwable throwable, String message) {
                // OA登录失败
                if (OaSystemHelper.isFailure(code)) {
                    dlg.cancel();
                    ToastHelper.showToast(activity, message);
                    return;
                }
                // OA 登录成功
                JSONObject json = (JSONObject) result;
                // The typed password is stored before fillUserPreference applies the OA response.
                // The IM account and token passed to the IM login are then read from the same
                // preferences object.
                final UserPreferences preferences = getCurrentUser();
                preferences.setOaPassword(token);
                OaSystemHelper.fillUserPreference(json);
                // 即时通讯登录
                NIMClient.getService(AuthService.class).login(new LoginInfo(preferences.getImAccount(), preferences.getImToken()))
                        .setCallback(new RequestCallbackWrapper<LoginInfo>() {
                            @Override
                            public void onResult(int code, final LoginInfo loginInfo, Throwable exception) {
                                // On IM failure the OA login has already succeeded, but nothing is
                                // saved. The dialog closes and the user stays on this screen.
                                if (IMHelper.isFailure(code)) {
                                    dlg.cancel();
                                    String msg = "登录异常";
                                    // Known IM failure codes map to the specific messages below.
                                    // Any other failing code keeps the generic "登录异常" text.
                                    switch (code) {
                                        case 302:
                                            msg = "登录帐号 或 登录密码错误";
                                            break;
                                        case 408:
                                            msg = "未登录调用服务接口";
                                            break;
                                        case 415:
                                            msg = "网络断开或与服务器建立连接失败";
                                            break;
                                        case 416:
                                            msg = "请求过频错误";
                                            break;
                                        case 1000:
                                            msg = "登录成功之前，不能调用本地数据库相关接口";
                                            break;
                                    }
                                    ToastHelper.showToast(activity, msg);
                                    return;
                                }
                                // Looks up the profile of the account returned by the IM login.
                                // The avatar from that profile is what initialize shows on the
                                // next visit.
                                IMUserHelper.fetchUserInfo(loginInfo.getAccount()).setCallback(
                                        new RequestCallbackWrapper<List<NimUserInfo>>() {
                                            @Override
                                            public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                                                if (IMHelper.isFailure(code, "获取即时通讯用户信息失败")) {
                                                    dlg.cancel();
                                                    return;
                                                }
                                                // Only the first entry of the result list is read.
                                                NimUserInfo userInfo = result.get(0);
                                                UserPreferences preferences = UserPreferences.getCurrentUserPreferences();
                                                preferences.setImToken(loginInfo.getToken())
                                                        .setImAccount(loginInfo.getAccount())
                                                        .setAvatar(userInfo.getAvatar());
                                                // This single save writes the OA fields filled
                                                // above, the typed password, and the IM token,
                                                // account and avatar together.
                                                UserPreferencesHelper.save();

                                                // MainActivity is started and this screen finished
                                                // before the dialog is cancelled, so the dialog
                                                // stays up until the switch.
                                                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                                                LoginActivity.this.startActivity(intent);
                                                LoginActivity.this.finish();
                                                dlg.cancel();
                                            }
                                        });
                            }
                        });
            }
        });
    }

    /**
     * Signs in to IM only, using the typed account and password directly as IM credentials and the
     * same code-to-message mapping as handleLogin. No organisation or OA step is involved. On
     * success it saves the returned IM token and account and opens MainActivity.
     */
    private void handleLocalLogin() {
        String account = editLoginAccount.getText().toString();
        String token = editLoginToken.getText().toString();

        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(token)) {
            ToastHelper.showToast(this, "登录帐号或登录密码不能为空");
            return;
        }

        final ProgressDialog dlg = DialogHelper.showProgressDialog(this, "登录中，请稍候... ...", true);
        final LoginInfo loginInfo = new LoginInfo(account, token);
        NIMClient.getService(AuthService.class).login(loginInfo).setCallback(new RequestCallbackWrapper<LoginInfo>() {
            @Override
            public void onResult(int code, LoginInfo result, Throwable exception) {
                if (IMHelper.isFailure(code)) {
                    dlg.cancel();
                    String msg = "登录异常";
                    switch (code) {
                        case 302:
                            msg = "登录帐号 或 登录密码错误";
                            break;
                        case 408:
                            msg = "未登录调用服务接口";
                            break;
                        case 415:
                            msg = "网络断开或与服务器建立连接失败";
                            break;
                        case 416:
                            msg = "请求过频错误";
                            break;
                        case 1000:
                            msg = "登录成功之前，不能调用本地数据库相关接口";
                            break;
                    }
                    ToastHelper.showToast(LoginActivity.this, msg);
                    return;
                }
                UserPreferences preferences = getCurrentUser();
                preferences.setImToken(result.getToken()).setImAccount(result.getAccount());
                UserPreferencesHelper.save();

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                LoginActivity.this.startActivity(intent);
                LoginActivity.this.finish();
                dlg.cancel();
            }
        });
    }

    /**
     * Shows organList as a popup anchored to the organ field. When organList is empty, it shows a
     * toast instead.
     */
    private void showOrganListDialog() {
        if (organList.isEmpty()) {
            ToastHelper.showToast(this, "单位列表未加载");
            return;
        }
        // The menu is built from organList only on the first call and reused afterwards. Each
        // item's id and order are its index, which onMenuItemClick reads back.
        if (popupMenu == null) {
            popupMenu = new PopupMenu(this, editLoginOrgan);
            Menu menu = popupMenu.getMenu();
            for (int i = 0, len = organList.size(); i < len; i++) {
                menu.add(Menu.NONE, i, i, organList.getJSONObject(i).getString("dwName"));
            }
            popupMenu.setOnMenuItemClickListener(onMenuItemClickListener);
        }
        // show is posted through getHandler() instead of being called directly, so it runs on a
        // later pass of the handler's queue.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                popupMenu.show();
            }
        });
    }
}
