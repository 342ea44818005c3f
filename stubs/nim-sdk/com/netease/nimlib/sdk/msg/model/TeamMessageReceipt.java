// Stand-in for the NetEase NIM SDK's TeamMessageReceipt, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.model;

public class TeamMessageReceipt {

    private final int ackCount;
    private final int unAckCount;

    public TeamMessageReceipt(int ackCount, int unAckCount) {
        this.ackCount = ackCount;
        this.unAckCount = unAckCount;
    }

    public int getAckCount() {
        return ackCount;
    }

    public int getUnAckCount() {
        return unAckCount;
    }
}
