// Stand-in for the NetEase NIM SDK's ImageAttachment, written from this app's calls; see README.
// No separate thumbnails are made: the thumbnail url is the image url and there are no thumbnail files.
package com.netease.nimlib.sdk.msg.attachment;

import java.io.File;

public class ImageAttachment extends FileAttachment {

    public ImageAttachment(File file) {
        super(file, file.getName());
    }

    public String getThumbUrl() {
        return getUrl();
    }

    public String getThumbPath() {
        return null;
    }

    public String getThumbPathForSave() {
        return null;
    }
}
