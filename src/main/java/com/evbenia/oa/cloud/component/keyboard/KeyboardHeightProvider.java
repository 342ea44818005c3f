/*
 * Measures the soft keyboard height with an invisible popup that is zero pixels wide, as tall as
 * the window, and resizes with the keyboard. init() shows the popup once the decor view has a
 * window token. Each layout pass of the popup's view then runs onGlobalLayout, which reports any
 * change in height to the HeightListener.
 */
package com.evbenia.oa.cloud.component.keyboard;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 软键盘高度监测：在页面上放置一个随键盘调整大小的透明窗口，
 * 根据其可见区域的变化计算键盘高度
 */
public class KeyboardHeightProvider extends PopupWindow implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface HeightListener {
        void onHeightChanged(int height);
    }

    private final Activity activity;
    private final View popupView;
    private HeightListener heightListener;
    /**
     * 未弹出键盘时可见区域的最大底部坐标
     */
    private int maxBottom;
    /**
     * Starts at -1 so the first layout pass always reports, even a height of 0, because no real
     * height equals -1.
     */
    private int lastHeight = -1;

    public KeyboardHeightProvider(Activity activity) {
        super(activity);
        this.activity = activity;
        popupView = new View(activity);
        setContentView(popupView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zero width keeps the popup off the page's content, while full height plus ADJUST_RESIZE
        // makes its visible frame shrink when the keyboard opens.
        setWidth(0);
        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
        popupView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * 页面窗口就绪后显示监测窗口
     */
    public KeyboardHeightProvider init() {
        final View parent = activity.getWindow().getDecorView();
        parent.post(new Runnable() {
            @Override
            public void run() {
                if (!isShowing() && parent.getWindowToken() != null && !activity.isFinishing()) {
                    showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });
        return this;
    }

    public KeyboardHeightProvider setHeightListener(HeightListener heightListener) {
        this.heightListener = heightListener;
        return this;
    }

    @Override
    public void onGlobalLayout() {
        Rect rect = new Rect();
        popupView.getWindowVisibleDisplayFrame(rect);
        // The largest bottom seen counts as the keyboard-free bottom. For example, maxBottom 1920
        // with a visible bottom of 1100 reports 820, and going back to 1920 reports 0. If the
        // keyboard is already open on the first pass, 0 is reported until a larger bottom appears.
        if (rect.bottom > maxBottom) {
            maxBottom = rect.bottom;
        }
        int height = maxBottom - rect.bottom;
        if (height != lastHeight) {
            lastHeight = height;
            if (heightListener != null) {
                heightListener.onHeightChanged(height);
            }
        }
    }
}
