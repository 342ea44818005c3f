/*
 * Keeps at most one NIM AudioRecorder in a static field, so a recording started by one caller can
 * later be completed or cancelled by another.
 */
package com.evbenia.oa.cloud.helper.im;

import android.content.Context;

import com.netease.nimlib.sdk.media.record.AudioRecorder;
import com.netease.nimlib.sdk.media.record.IAudioRecordCallback;
import com.netease.nimlib.sdk.media.record.RecordType;
import com.evbenia.oa.cloud.R;
import com.evbenia.oa.cloud.helper.AppHelper;

public final class AudioRecorderHelper {

    private static AudioRecorder audioRecorder;

    public static void startAudioRecord(IAudioRecordCallback audioRecordCallback) {
        // A start request while a recording is still running is ignored, so the running recorder
        // and its callback stay in place.
        if (audioRecorder != null && audioRecorder.isRecording()) return;

        Context context = AppHelper.getContext();

        // Each new recording gets a fresh AMR recorder, replacing the finished one, with its
        // duration limit read from the audio_record_duration integer resource.
        audioRecorder = new AudioRecorder(context, RecordType.AMR, AppHelper.getInteger(R.integer.audio_record_duration), audioRecordCallback);
        audioRecorder.startRecord();
    }

    public static void completeRecord(boolean isCancel) {
        if (audioRecorder != null && audioRecorder.isRecording()) audioRecorder.completeRecord(isCancel);
    }
}
