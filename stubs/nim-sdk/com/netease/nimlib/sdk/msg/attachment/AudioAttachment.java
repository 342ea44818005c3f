// Stand-in for the NetEase NIM SDK's AudioAttachment, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class AudioAttachment extends FileAttachment {

    private final long duration;

    public AudioAttachment(File file, long duration) {
        super(file, file.getName());
        this.duration = duration;
    }

    /** In milliseconds. */
    public long getDuration() {
        return duration;
    }
}
