/*
 * Shows one shared audio-recording popup centred over an activity and plays its animated
 * background. show and close lock on the class and share two static fields. show returns early
 * while a popup is visible. close stops the animation, dismisses the popup and clears both fields,
 * so it expects a preceding show.
 */
package com.evbenia.oa.cloud.component.dialog;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evbenia.oa.cloud.R;

public abstract class AudioRecordDialog {
    private static PopupWindow popupWindow;
    private static AnimationDrawable animationDrawable;
    public static void show(Activity context) {
        synchronized (AudioRecordDialog.class) {
            if (null != popupWindow && popupWindow.isShowing()) {
                return;
            }
            View viewRoot = View.inflate(context, R.layout.view_audio_record, null);
            popupWindow = new PopupWindow(viewRoot, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setOutsideTouchable(true);
            // The popup is shifted 128 pixels up from the centre.
            popupWindow.showAtLocation(context.getWindow().getDecorView(), Gravity.CENTER, 0, -128);
            View amplitudeView = viewRoot.findViewById(R.id.image_anim_audio_record);
            // The image view's background must be an AnimationDrawable for this cast.
            animationDrawable = (AnimationDrawable) amplitudeView.getBackground();
            animationDrawable.start();
        }
    }

    public static void close(){
        synchronized (AudioRecordDialog.class) {
            animationDrawable.stop();
            popupWindow.dismiss();
            popupWindow = null;
            animationDrawable = null;
        }
    }
}
