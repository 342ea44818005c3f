// Stand-in for the NetEase NIM SDK's RecordType, written from this app's calls; see README.
package com.netease.nimlib.sdk.media.record;

/**
 * The SDK also has AAC.
 */
public enum RecordType {
    AMR
}
