/*
 * Opens the OA system's HTML detail page for a chat session's peer: for a one-to-one session it
 * reads the user's extension map "id" and navigates to the personal-info page. For any other
 * session type it treats the account as a team ID, parses the team's server extension JSON for
 * "groupId" and navigates to the group page. Each branch first tries data available locally and,
 * when that returns null, falls back to an asynchronous fetch whose callback repeats the same
 * checks and navigation. Missing or empty data ends in a toast, and navigation always uses the
 * current top activity with request code 0 and no extra JSON.
 */
package com.evbenia.oa.cloud.activity.web;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;
import com.evbenia.oa.cloud.activity.BaseActivity;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.im.IMHelper;
import com.evbenia.oa.cloud.helper.im.IMUserHelper;

import java.util.List;
import java.util.Map;

/**
 * 操作OA系统相关的HTML界面
 */

public class HtmlActivity extends WebViewActivity {

    /**
     * Returns before any page opens when data must be fetched, so callers get no signal of
     * success; the account is read as a user account for P2P and as a team ID otherwise.
     */
    public static void showSessionInfo(String account, SessionTypeEnum sessionTypeEnum) {
        final Context context = AppHelper.getContext();

        if (sessionTypeEnum == SessionTypeEnum.P2P) {
            NimUserInfo userInfo = IMUserHelper.getUserInfo(account);
            if (null != userInfo) {
                final Map<String, Object> extension = userInfo.getExtensionMap();
                // A user without extension data cannot be mapped to an OA user ID, so the page is
                // not opened.
                if (null == extension || extension.isEmpty()) {
                    ToastHelper.showToast(context, "用户扩展数据不完整");
                    return;
                }

                final BaseActivity activity = AppHelper.getTopActivity();
                // String.valueOf turns a missing "id" into the text "null", giving
                // "/personal-info.html#/?userId=null".
                String userId = String.valueOf(extension.get("id"));
                navigation(HtmlActivity.class, activity, "/personal-info.html#/?userId=" + userId);
            } else {
                // Fallback when the user is not found locally; the callback rechecks the result
                // code and list before reading it.
                IMUserHelper.fetchUserInfo(account).setCallback(new RequestCallbackWrapper<List<NimUserInfo>>() {
                    @Override
                    public void onResult(int code, List<NimUserInfo> result, Throwable exception) {
                        if (IMHelper.isFailure(code) || null == result || result.isEmpty()) {
                            ToastHelper.showToast(context, "查看用户详细信息失败");
                            return;
                        }

                        // Only the first user of the fetched list is used, since a single account
                        // was requested.
                        final Map<String, Object> extension = result.get(0).getExtensionMap();
                        if (null == extension || extension.isEmpty()) {
                            ToastHelper.showToast(context, "用户扩展数据不完整");
                            return;
                        }

                        final BaseActivity activity = AppHelper.getTopActivity();
                        String userId = String.valueOf(extension.get("id"));
                        navigation(HtmlActivity.class, activity, "/personal-info.html#/?userId=" + userId);
                    }
                });

            }
            // Ends the P2P branch so a user account is never looked up as a team below.
            return;
        }


        // Every session type other than P2P reaches here and is handled as a team.
        Team team = IMUserHelper.queryLocalTeam(account);
        if (null != team) {
            String extServer = team.getExtServer();
            if (TextUtils.isEmpty(extServer)) {
                ToastHelper.showToast(context, "群扩展信息不正确");
                return;
            }

            // Example: extServer {"groupId":12} gives groupId "12" and the page
            // "/group.html#/?groupId=12".
            JSONObject jsonObject = JSONObject.parseObject(extServer);
            final BaseActivity activity = AppHelper.getTopActivity();
            String groupId = String.valueOf(jsonObject.get("groupId"));
            navigation(HtmlActivity.class, activity, "/group.html#/?groupId=" + groupId);
            return;
        }

        // Fallback when the team is not in local data; failure or a null team ends in a toast.
        IMUserHelper.queryTeam(account).setCallback(new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team team, Throwable exception) {
                if (IMHelper.isFailure(code) || null == team) {
                    ToastHelper.showToast(context, "获取群信息失败");
                    return;
                }

                String extServer = team.getExtServer();
                if (TextUtils.isEmpty(extServer)) {
                    ToastHelper.showToast(context, "群扩展信息不正确");
                    return;
                }

                JSONObject jsonObject = JSONObject.parseObject(extServer);
                final BaseActivity activity = AppHelper.getTopActivity();
                String groupId = String.valueOf(jsonObject.get("groupId"));
                navigation(HtmlActivity.class, activity, "/group.html#/?groupId=" + groupId);
            }
        });
    }

    /**
     * Only delegates, so results still reach the web view's file upload handler in the base class.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
