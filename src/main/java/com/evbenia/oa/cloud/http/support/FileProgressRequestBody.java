/*
 * Streams a local file as an OkHttp request body and reports upload progress to an optional
 * listener. writeTo copies the file into the sink in chunks of at most 2048 bytes, flushing after
 * each chunk and passing the running total to onProgress. A failure is sent to onException and
 * rethrown. onComplete fires only after the whole file is copied and the source is closed.
 * ProgressListenerWrapper folds both end callbacks into one onResult.
 */
package com.evbenia.oa.cloud.http.support;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.internal.Util;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class FileProgressRequestBody extends RequestBody {

    private static final int SEGMENT_SIZE = 2048;

    private File file;
    private String contentType = "multipart/form-data";
    private ProgressListener listener;
    /**
     * Captured once at construction and passed to onProgress as the total, while contentLength
     * reads the file length again on each call.
     */
    private long fileLength;

    protected FileProgressRequestBody() {
    }

    public FileProgressRequestBody(File file, ProgressListener listener) {
        this.file = file;
        this.listener = listener;
        this.fileLength = file.length();
    }

    public FileProgressRequestBody(String filePath, ProgressListener listener) {
        this(new File(filePath), listener);
    }

    @Override
    public long contentLength() {
        return file.length();
    }

    @Override
    public MediaType contentType() {
        return MediaType.parse(contentType);
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        Source source = null;
        boolean success = false;
        try {
            source = Okio.source(file);
            long total = 0L;
            // A read returns -1 at end of file; with full reads, a 5000-byte file gives chunks of
            // 2048, 2048 and 904, so onProgress sees 2048, 4096 and 5000.
            for (long read; (read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1L; ) {
                total += read;
                sink.flush();
                if (listener != null) {
                    listener.onProgress(total, fileLength);
                }
            }
            success = true;
        } catch (Exception ex) {
            if (listener != null) {
                listener.onException(ex);
            }
            // The request fails with the body, so a partial file is never sent as complete.
            throw ex;
        } finally {
            Util.closeQuietly(source);
        }
        // This runs after the finally block, so the file is already closed when onComplete runs.
        if (success && listener != null) {
            listener.onComplete(file);
        }
    }

    public interface ProgressListener {
        void onProgress(long current, long total);

        void onException(Throwable ex);

        void onComplete(File file);
    }

    public static abstract class ProgressListenerWrapper implements ProgressListener {

        @Override
        public void onComplete(File file) {
            onResult(true, file, null);
        }

        @Override
        public void onException(Throwable ex) {
            onResult(false, null, ex);
        }

        public abstract void onResult(boolean success, File file, Throwable throwable);
    }
}
