// Stand-in for the NetEase NIM SDK's RequestCallbackWrapper, written from this app's calls; see README.
package com.netease.nimlib.sdk;

public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    public abstract void onResult(int code, T result, Throwable exception);

    @Override
    public void onSuccess(T result) {
        onResult(200, result, null);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    /** 1000: the SDK's code for an exception on the client side. */
    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }
}
