// Stand-in for the NetEase NIM SDK's RequestCallback, written from this app's calls; see README.
package com.netease.nimlib.sdk;

public interface RequestCallback<T> {

    void onSuccess(T result);

    void onFailed(int code);

    void onException(Throwable exception);
}
