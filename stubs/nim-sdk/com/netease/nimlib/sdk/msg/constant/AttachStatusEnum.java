// Stand-in for the NetEase NIM SDK's AttachStatusEnum, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    /**
     * Unlike the SDK's enum, there is no transferring state here.
     */
    def, transferred, fail
}
