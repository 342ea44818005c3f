// Stand-in for the NetEase NIM SDK's MsgTypeEnum, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    /**
     * Fewer types than the SDK's enum, which also has location and custom, among others.
     */
    undef(-1), text(0), image(1), audio(2), video(3), notification(5), file(6), tip(10);

    private final int value;

    MsgTypeEnum(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
