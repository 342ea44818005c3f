/*
 * Shows a full-screen popup progress indicator over the top activity, in determinate or
 * indeterminate mode. The constructor posts window creation to the main thread, so progressBar and
 * updateProgressRunnable stay null until that runs, and setProgress returns false before then.
 * setProgress writes the new values into one reused runnable and posts it, and update then
 * refreshes the bar and the size-formatted labels. close runs dispose on the main thread. Any
 * dismissal of the window also reaches close through the dismiss listener.
 */
package com.evbenia.oa.cloud.component.image;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;

/**自定义进度条
 * 悬浮在最上面的进度条，可以有确定进度模式和
 * 未确定进度模式
 *
 */
public class ProgressWindow{
    private PopupWindow popupWindow;
    private TextView tvPercent;
    private TextView tvMax;
    private TextView tvProgress;
    private TextView tvMessage;
    private ProgressBar progressBar;
    private RelativeLayout layoutProgressInfo;
    private String message;
    private boolean isIndeterminate;
    private Activity context;

    /**
     * One instance is reused for every update. Several posts made before it runs all apply the
     * latest max and progress.
     */
    private static class UpdateProgressRunnable implements Runnable {
        private int progress;
        private int max;
        private ProgressWindow progressWindow;

        public UpdateProgressRunnable(int progress, int max, ProgressWindow progressWindow){
            this.progress = progress;
            this.max = max;
            this.progressWindow = progressWindow;
        }

        @Override
        public void run() {
            if(null != progressWindow)
                progressWindow.update(max, progress);
        }
    }

    private UpdateProgressRunnable updateProgressRunnable;

    private ProgressWindow(final String message, final int max, final int progress, final boolean isIndeterminate, final boolean cancelAble) {
        // The activity is taken on the calling thread, while the views are built later on the main
        // thread.
        context = AppHelper.getTopActivity();
        this.message = message;
        this.isIndeterminate = isIndeterminate;

        AppHelper.runAtMainThread(new Runnable() {
            @Override
            public void run() {
                popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.setTouchable(true);
                initializeContentView();

                popupWindow.showAtLocation(context.getWindow().getDecorView(),Gravity.CENTER, 0, 0);
                if(cancelAble){
                    // Only cancelable windows get a background drawable; any dismissal that
                    // follows still goes through close.
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                }
                // The initial values are shown at once. The runnable is created afterwards, so
                // setProgress calls made before this point return false.
                update(max, progress);
                updateProgressRunnable = new UpdateProgressRunnable(progress, max, ProgressWindow.this);
            }
        });
    }

    private void initializeContentView() {
        View view = View.inflate(context, R.layout.popup_progress_window, null);
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed, so it cannot close the window.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }

        });

        progressBar = view.findViewById(R.id.progress_bar_popup_window);
        progressBar.setIndeterminate(isIndeterminate);
        tvPercent = view.findViewById(R.id.text_popup_window_percent);
        tvMax = view.findViewById(R.id.text_popup_window_max);
        tvProgress = view.findViewById(R.id.text_popup_window_progress);
        tvMessage = view.findViewById(R.id.text_popup_window_message);
        if (!TextUtils.isEmpty(message)) {
            tvMessage.setText(message);
        }
        layoutProgressInfo = view.findViewById(R.id.layout_popup_window_progress_info);
        // In indeterminate mode the max, progress and percent labels are hidden, and update
        // returns early.
        if (isIndeterminate) {
            AppHelper.hideView(layoutProgressInfo);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                close();
            }

        });
        popupWindow.setContentView(view);
    }


    /**
     * Negative values are clamped to 0, and only changed max or progress values are rewritten. For
     * example, max 2048 and progress 512 give 512 / 2048 * 100 = 25, shown as "25%".
     */
    private void update(int max, int progress) {
        if (isIndeterminate || null == progressBar) {
            return;
        }

        if (max < 0) {
            max = 0;
        }
        if (progress < 0) {
            progress = 0;
        }

        final int oldMax = progressBar.getMax();
        final int oldProgress = progressBar.getProgress();

        if (max != oldMax) {
            tvMax.setText(AppHelper.formatFileSize(max));
            progressBar.setMax(max);
        }

        if (oldProgress != progress) {
            // The two-argument setProgress exists from API 24, which SDK > M covers, and false
            // turns off animation.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.M){
                progressBar.setProgress(progress, false);
            }else{
                progressBar.setProgress(progress);
            }
            tvProgress.setText(AppHelper.formatFileSize(progress));
        }

        // A max of 0 gives no valid percentage.
        if(max == 0) {
            tvPercent.setText("0%");
        }else{
            tvPercent.setText(((int) (progress * 1.0d / max * 100)) + "%");
        }
    }

    /**
     * Keeps the current progress and changes only the max, which is clamped at 0. An unchanged max
     * or a window not yet built is ignored.
     */
    public void setMax(int max) {
        if (max < 0) {
            max = 0;
        }
        if (null != progressBar && max != progressBar.getMax()) {
            this.setProgress(max, progressBar.getProgress());
        }
    }

    public boolean setProgress(int progress) {
        if (null == progressBar) {
            return false;
        }
        // Reuses the bar's current max.
        return setProgress(progressBar.getMax(), progress);
    }

    public boolean setProgress(int max, int progress) {
        if (null == popupWindow || null == updateProgressRunnable || !popupWindow.isShowing()) {
            return false;
        }
        updateProgressRunnable.max = max;
        updateProgressRunnable.progress = progress;
        AppHelper.post(updateProgressRunnable);
        return true;
    }

    public static final ProgressWindow popup() {
        // Defaults are no message, max 100, progress 0, and no automatic close.
        return ProgressWindow.popup(null, 100, 0, -1);
    }

    public static final ProgressWindow popup(String message, int max, int progress) {
        return ProgressWindow.popup(message, max, progress, -1);
    }

    public static final ProgressWindow popup(final String message, int max, int progress, long delayMillis) {
        final ProgressWindow window = ProgressWindow.popup(message, max, progress, false, false);
        // A positive delay schedules an automatic close, while -1 from the shorter overloads never
        // does.
        if (delayMillis > 0) {
            AppHelper.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    window.close();
                }
            }, delayMillis);
        }
        return window;
    }

    public static final ProgressWindow popup(String message, boolean cancelAble) {
        // Indeterminate mode ignores max and progress, so both are 0.
        return ProgressWindow.popup(message, 0, 0, true, cancelAble);
    }

    public static final ProgressWindow popup(String message, int max, int progress, boolean isIndeterminate, boolean cancelAble) {
        return new ProgressWindow(message, max, progress, isIndeterminate, cancelAble);
    }


    private void dispose() {
        if (null != popupWindow) {
            // The listener is removed first so that dismiss does not call close, and through it
            // dispose, again.
            popupWindow.setOnDismissListener(null);
            popupWindow.dismiss();
            if(popupWindow.getContentView() != null){//内容视图可能未设置
                ViewGroup vg = (ViewGroup) popupWindow.getContentView();
                if (vg != null) {
                    vg.removeAllViews();
                }
            }
        }
        // Nulling the views makes later update calls return early and setProgress return false.
        popupWindow = null;
        tvPercent = null;
        tvMax = null;
        tvProgress = null;
        tvMessage = null;
        progressBar = null;
        layoutProgressInfo = null;
    }

    public void close() {
        if (null == popupWindow) {
            return;
        }

        // dispose touches views, so it must run on the main thread.
        if (AppHelper.isMainThread()) {
            dispose();
        } else {
            AppHelper.runAtMainThread(new Runnable() {
                @Override
                public void run() {
                    dispose();
                }
            });
        }
    }

    /**
     * Accepts null, so callers can close a window that was never created.
     */
    public static final void close(ProgressWindow pw) {
        if (null == pw) {
            return;
        }
        pw.close();
    }
}
