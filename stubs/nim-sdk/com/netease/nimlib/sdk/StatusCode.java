// Stand-in for the NetEase NIM SDK's StatusCode, written from this app's calls; see README.
package com.netease.nimlib.sdk;

/**
 * The SDK has more states, such as KICKOUT.
 */
public enum StatusCode {
    UNLOGIN, LOGINED, PWD_ERROR
}
