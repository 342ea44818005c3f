// Stand-in for the NetEase NIM SDK's QueryDirectionEnum, written from this app's calls; see README.
package com.netease.nimlib.sdk.msg.model;

public enum QueryDirectionEnum {
    QUERY_OLD, QUERY_NEW
}
