/*
 * Wraps android.util.Log with overloads that take a message and a Throwable, a format string and
 * arguments, or a string resource id. Resource ids are resolved through the application Context
 * captured when the class loads. Each level routes to a private method that calls Log. Errors,
 * debug, info and the u variants log under the tag "D", and warnings log under "W". The format
 * overloads call String.format only when arguments are given, so a message containing "%" is
 * logged unchanged when there are no arguments.
 */
package com.evbenia.oa.cloud.helper;

import android.content.Context;
import android.util.Log;

import com.evbenia.oa.cloud.context.MkchatApplication;

public final class LogHelper {

    private final static String TAG_DEBUG = "D";

    private final static String TAG_INFO = "I";

    private final static String TAG_ERROR = "E";

    private final static String TAG_UI = "U";

    private final static String TAG_WARN = "W";

    /**
     * Read once when the class loads; the resource-id overloads need it to be non-null, so the
     * application context must exist before LogHelper is first used.
     */
    private final static Context mContext = MkchatApplication.getContext();

    private static void _e(String msg, Throwable tr) {
        Log.e(TAG_DEBUG, msg, tr);
    }

    public final static void e(String msg, Throwable tr) {
        _e(msg, tr);
    }

    /**
     * With no args the message goes to Log unchanged; with args, e.g. ("id=%d", 7), the logged
     * text is "id=7".
     */
    public final static void e(String msg, Object... args) {
        if (args == null || args.length == 0) {
            // The Throwable cast selects the (String, Throwable) overload instead of calling this
            // varargs method again.
            LogHelper.e(msg, (Throwable) null);
            return;
        }
        LogHelper.e(String.format(msg, args), (Throwable) null);
    }

    public final static void e(final int resid, Throwable tr) {
        LogHelper.e(mContext.getString(resid), tr);
    }

    /**
     * Context.getString fills the resource's format placeholders with args, as String.format
     * would.
     */
    public final static void e(final int resid, final Object... args) {
        LogHelper.e(mContext.getString(resid, args), (Throwable) null);
    }

    /**
     * Calls the varargs String overload with no arguments, so the resolved text is logged without
     * formatting.
     */
    public final static void e(final int resid) {
        LogHelper.e(mContext.getString(resid));
    }

    private static void _w(String msg, Throwable tr) {
        Log.w(TAG_WARN, msg, tr);
    }

    public final static void w(String msg, Throwable tr) {
        _w(msg, tr);
    }

    /**
     * Same rules as the error variant: formatting happens only when args are present.
     */
    public final static void w(String msg, Object... args) {
        if (args == null || args.length == 0) {
            LogHelper.w(msg, (Throwable) null);
            return;
        }
        LogHelper.w(String.format(msg, args), (Throwable) null);
    }

    public final static void w(final int resid, Throwable tr) {
        LogHelper.w(mContext.getString(resid), tr);
    }

    public final static void w(final int resid, final Object... args) {
        LogHelper.w(mContext.getString(resid, args), (Throwable) null);
    }

    public final static void w(final int resid) {
        LogHelper.w(mContext.getString(resid));
    }

    private static void _d(String msg, Throwable tr) {
        Log.d(TAG_DEBUG, msg, tr);
    }

    public final static void d(String msg, Throwable tr) {
        _d(msg, tr);
    }

    /**
     * Same rules as the error variant: formatting happens only when args are present.
     */
    public final static void d(String msg, Object... args) {
        if (args == null || args.length == 0) {
            LogHelper.d(msg, (Throwable) null);
            return;
        }
        LogHelper.d(String.format(msg, args), (Throwable) null);
    }

    public final static void d(final int resid, Throwable tr) {
        LogHelper.d(mContext.getString(resid), tr);
    }

    public final static void d(final int resid, final Object... args) {
        LogHelper.d(mContext.getString(resid, args), (Throwable) null);
    }

    public final static void d(final int resid) {
        LogHelper.d(mContext.getString(resid));
    }

    private static void _i(String msg, Throwable tr) {
        Log.i(TAG_DEBUG, msg, tr);
    }

    public final static void i(String msg, Throwable tr) {
        _i(msg, tr);
    }

    public final static void i(String msg, Object... args) {
        if (args == null || args.length == 0) {
            LogHelper.i(msg, (Throwable) null);
            return;
        }
        LogHelper.i(String.format(msg, args), (Throwable) null);
    }

    public final static void i(final int resid, Throwable tr) {
        LogHelper.i(mContext.getString(resid), tr);
    }

    public final static void i(final int resid, final Object... args) {
        LogHelper.i(mContext.getString(resid, args), (Throwable) null);
    }

    public final static void i(final int resid) {
        LogHelper.i(mContext.getString(resid));
    }

    /**
     * 输出界面的log，方便问题审查
     */
    private static void _u(String msg, Throwable tr) {
        Log.i(TAG_DEBUG, msg, tr);
    }

    /**
     * 输出界面的log，方便问题审查
     */
    public final static void u(String msg, Throwable tr) {
        // Delegates to _i, so u output appears at INFO priority under the tag "D", the same as i
        // output.
        _i(msg, tr);
    }

    /**
     * 输出界面的log，方便问题审查
     */
    public final static void u(String msg, Object... args) {
        if (args == null || args.length == 0) {
            LogHelper.u(msg, (Throwable) null);
            return;
        }
        // With args, the formatted text goes back through u(String, Throwable), so it ends up in
        // _i as well.
        LogHelper.u(String.format(msg, args), (Throwable) null);
    }

    /**
     * 输出界面的log，方便问题审查
     */
    public final static void u(final int resid, Throwable tr) {
        LogHelper.u(mContext.getString(resid), tr);
    }

    /**
     * 输出界面的log，方便问题审查
     */
    public final static void u(final int resid, final Object... args) {
        LogHelper.u(mContext.getString(resid, args), (Throwable) null);
    }

    /**
     * 输出界面的log，方便问题审查
     */
    public final static void u(final int resid) {
        LogHelper.u(mContext.getString(resid));
    }
}
