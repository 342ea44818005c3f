/*
 * Shows Android toasts from any thread: every overload funnels into one private method, which
 * calls Toast directly when already on the main thread and otherwise posts the same call through
 * AppHelper's handler. Overloads without a duration use Toast.LENGTH_LONG, and string-resource
 * overloads resolve the text with the given Context first.
 */
package com.evbenia.oa.cloud.helper;

import android.content.Context;
import android.widget.Toast;

public final class ToastHelper {

    private static final void _show(final Context context, final String msg,
                                    final long time) {
        // Toast.makeText takes an int duration, so the long carried through the overloads is cast
        // back here and in the posted Runnable.
        if (AppHelper.isMainThread())
            Toast.makeText(context, msg, (int) time).show();
        else
            AppHelper.getHandler().post(new Runnable() {
                public void run() {
                    Toast.makeText(context, msg, (int) time).show();
                }
            });
    }

    public final static void showToast(final Context context, final String msg,
                                       final long time) {
        _show(context, msg, time);
    }

    public final static void showToast(final Context context, final String msg) {
        showToast(context, msg, Toast.LENGTH_LONG);
    }

    public final static void showToast(final Context context,
                                       final int strId, final long time) {
        showToast(context, context.getString(strId), time);
    }

    public final static void showToast(final Context context,
                                       final int strId) {
        showToast(context, strId, Toast.LENGTH_LONG);
    }
}
