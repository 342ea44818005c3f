/*
 * Interprets NIM result codes, treating 200 as the only success; the two-argument isFailure also
 * alerts the user on failure.
 */
package com.evbenia.oa.cloud.helper.im;

import android.text.TextUtils;

import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.DialogHelper;

public final class IMHelper {

    public final static boolean isSuccess(int code) {
        return 200 == code;
    }

    public final static boolean isFailure(int code) {
        return !isSuccess(code);
    }

    /**
     * Example: code 408 with an empty msg shows an alert on the top activity with the default text
     * ending in 408 and returns true; code 200 returns false and shows nothing.
     */
    public final static boolean isFailure(int code, String msg) {
        if (isSuccess(code))
            return false;

        if (TextUtils.isEmpty(msg))
            msg = "操作失败，错误代码：" + code;

        DialogHelper.alert(AppHelper.getTopActivity(), msg, "提示信息");
        return true;
    }
}
