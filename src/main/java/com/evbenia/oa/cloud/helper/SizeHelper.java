/*
 * Converts dp values to pixels using the screen density.
 */
package com.evbenia.oa.cloud.helper;

import android.content.Context;

/**
 * 尺寸换算帮助类
 */
public final class SizeHelper {

    private SizeHelper() {
    }

    /**
     * dp 转换为像素，四舍五入
     */
    public static int dipToPixel(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: at density 2.0, 10.3 dp is
        // 20.6 + 0.5 = 21.1, which gives 21.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
