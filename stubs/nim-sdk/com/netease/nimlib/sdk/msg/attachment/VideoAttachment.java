// Stand-in for the NetEase NIM SDK's VideoAttachment, written from this app's calls; see README.
// No video frame thumbnail is made (getThumbUrl is null).
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class VideoAttachment extends FileAttachment {

    private final long duration;

    public VideoAttachment(File file, long duration, String displayName) {
        super(file, displayName);
        this.duration = duration;
    }

    public String getThumbUrl() {
        return null;
    }

    public long getDuration() {
        return duration;
    }
}
