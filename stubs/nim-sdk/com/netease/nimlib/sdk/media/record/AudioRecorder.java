// Stand-in for the NetEase NIM SDK's AudioRecorder, written from this app's calls; see README.
// Stands in for the microphone: an AMR file of silent (no-data) frames for the time held, under the
// app's cache. Callbacks are posted to the main looper; the maximum length is timed on it too.
package com.netease.nimlib.sdk.media.record;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

public class AudioRecorder {

    private static final byte[] AMR_HEADER = "#!AMR\n".getBytes(StandardCharsets.US_ASCII);
    /** One 20 ms AMR-NB frame header of type NO_DATA. */
    private static final byte NO_DATA_FRAME = 0x7C;

    private final Context context;
    private final RecordType recordType;
    private final int maxDuration;
    private final IAudioRecordCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable maxTimeReached;
    private volatile boolean recording;
    private File file;
    private long startMillis;

    /** maxDuration: seconds. */
    public AudioRecorder(Context context, RecordType recordType, int maxDuration, IAudioRecordCallback callback) {
        this.context = context;
        this.recordType = recordType;
        this.maxDuration = maxDuration;
        this.callback = callback;
        this.maxTimeReached = () -> callback.onRecordReachedMaxTime(maxDuration);
    }

    public void startRecord() {
        File dir = new File(context.getCacheDir(), "audio");
        dir.mkdirs();
        file = new File(dir, UUID.randomUUID() + ".amr");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(AMR_HEADER);
        } catch (IOException e) {
            handler.post(callback::onRecordFail);
            return;
        }
        startMillis = System.currentTimeMillis();
        recording = true;
        final File started = file;
        handler.post(() -> {
            callback.onRecordReady();
            callback.onRecordStart(started, recordType);
        });
        handler.postDelayed(maxTimeReached, maxDuration * 1000L);
    }

    public boolean isRecording() {
        return recording;
    }

    /** cancel: delete the file (onRecordCancel); else onRecordSuccess with its length in ms. */
    public void completeRecord(boolean cancel) {
        if (!recording) return;
        recording = false;
        handler.removeCallbacks(maxTimeReached);
        final File done = file;
        if (cancel) {
            done.delete();
            handler.post(callback::onRecordCancel);
            return;
        }
        final long length = Math.min(System.currentTimeMillis() - startMillis, maxDuration * 1000L);
        byte[] frames = new byte[(int) (length / 20)];
        Arrays.fill(frames, NO_DATA_FRAME);
        try (FileOutputStream out = new FileOutputStream(done, true)) {
            out.write(frames);
        } catch (IOException e) {
            handler.post(callback::onRecordFail);
            return;
        }
        handler.post(() -> callback.onRecordSuccess(done, length, recordType));
    }
}
