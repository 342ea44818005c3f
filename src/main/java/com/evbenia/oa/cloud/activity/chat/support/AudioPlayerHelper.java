/*
 * Keeps at most one MediaPlayer in a static field so that only one voice clip plays at a time.
 * playFile first releases any current player, then prepares a new one synchronously and stores it
 * only after start succeeds. playMessage looks up a message by UUID, chooses the local file or the
 * attachment URL, and delegates to playFile. Both completion and stop release the stored player
 * and clear the field.
 */
package com.evbenia.oa.cloud.activity.chat.support;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.evbenia.oa.cloud.helper.AppHelper;
import com.evbenia.oa.cloud.helper.ToastHelper;
import com.evbenia.oa.cloud.helper.im.IMMessageHelper;

import java.io.File;

/**
 * 语音消息播放，同一时间只播放一条
 */
public final class AudioPlayerHelper {
    private static final String TAG = AudioPlayerHelper.class.getSimpleName();

    private static MediaPlayer mediaPlayer;

    /**
     * 播放本地文件或网络地址
     */
    public static synchronized void playFile(String path) {
        // Stopping first means a new clip always cuts off the one already playing.
        stop();
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Completion calls stop, which releases whatever player is stored at that
                    // moment.
                    stop();
                }
            });
            // prepare blocks the calling thread until the source is ready, and it runs while the
            // class lock is held, so concurrent stop calls wait for it.
            player.prepare();
            player.start();
            // Assigned only after start succeeds, so a failed setDataSource or prepare never
            // leaves an unusable player in the field.
            mediaPlayer = player;
        } catch (Exception e) {
            // The failed player was never stored, so stop cannot reach it; it is released here
            // instead.
            player.release();
            Log.e(TAG, "语音播放失败：" + path, e);
            ToastHelper.showToast(AppHelper.getContext(), "语音播放失败");
        }
    }

    /**
     * 播放消息的语音附件：本地文件存在时播放本地文件，否则播放附件地址
     */
    public static void playMessage(String uuid) {
        IMMessage message = IMMessageHelper.queryLocalMessageByUuidBlock(uuid);
        if (message == null || !(message.getAttachment() instanceof FileAttachment)) {
            ToastHelper.showToast(AppHelper.getContext(), "语音消息不存在");
            return;
        }
        FileAttachment attachment = (FileAttachment) message.getAttachment();
        String path = attachment.getPath();
        // A path that is null, empty or points to a deleted file falls back to getUrl(), so the
        // clip plays from the attachment address instead.
        playFile(!TextUtils.isEmpty(path) && new File(path).exists() ? path : attachment.getUrl());
    }

    public static synchronized void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
