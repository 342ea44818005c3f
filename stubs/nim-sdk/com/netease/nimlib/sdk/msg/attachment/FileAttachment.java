// Stand-in for the NetEase NIM SDK's FileAttachment, written from this app's calls; see README.
// The sender's copy has the local path; the service gives it a file: url of its stored copy, and
// other copies have the url only until downloadAttachment saves the file at getPathForSave().
package com.netease.nimlib.sdk.msg.attachment;

import android.net.Uri;

import com.netease.nimlib.sdk.ImClient;

import java.io.File;

public class FileAttachment implements MsgAttachment, Cloneable {

    public String path;
    public String url;
    public long size;
    private final String displayName;
    private final String extension;

    public FileAttachment(File file, String displayName) {
        this.path = file.getPath();
        this.size = file.length();
        this.displayName = displayName;
        String name = file.getName();
        this.extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.') + 1);
    }

    /** The local file: the sender's own, or the downloaded copy once it exists. */
    public String getPath() {
        String save = getPathForSave();
        return path != null ? path : (save != null && new File(save).exists() ? save : null);
    }

    public String getPathForSave() {
        return url == null ? null : new File(ImClient.downloadDir(), getFileName()).getPath();
    }

    /** The name of the stored copy on the service (its local name before sending). */
    public String getFileName() {
        return url != null ? Uri.parse(url).getLastPathSegment() : new File(path).getName();
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExtension() {
        return extension;
    }

    public long getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    /** A copy for another message or account: the url without the local path. */
    public FileAttachment copy() {
        try {
            FileAttachment a = (FileAttachment) clone();
            a.path = null;
            return a;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
