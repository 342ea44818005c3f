// Stand-in for the NetEase NIM SDK's NIMUtil, written from this app's calls; see README.
package com.netease.nimlib.sdk.util;

import android.content.Context;

public final class NIMUtil {

    private NIMUtil() {
    }

    /** The app runs in one process here. */
    public static boolean isMainProcess(Context context) {
        // The SDK's version compares the current process name with the app's main process; this
        // one never checks.
        return true;
    }
}
