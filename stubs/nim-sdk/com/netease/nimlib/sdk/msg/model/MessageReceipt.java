// Stand-in for the NetEase NIM SDK's MessageReceipt (P2P read receipt), written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.model;

public class MessageReceipt {

    private final long time;

    public MessageReceipt(long time) {
        this.time = time;
    }

    /** When the other side read the session. */
    public long getTime() {
        return time;
    }
}
