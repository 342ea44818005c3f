// Stand-in for the NetEase NIM SDK's Observer, written from this app's calls; see README.
package com.netease.nimlib.sdk;

public interface Observer<T> {

    void onEvent(T t);
}
