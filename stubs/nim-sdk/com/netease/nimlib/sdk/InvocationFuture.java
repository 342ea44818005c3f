// Stand-in for the NetEase NIM SDK's InvocationFuture, written from this app's calls; see README.
// The work is done when the call is made; the callback is posted to the main looper.
package com.netease.nimlib.sdk;

public class InvocationFuture<T> {

    private final int code;
    private final T result;

    public InvocationFuture(int code, T result) {
        this.code = code;
        this.result = result;
    }

    public void setCallback(final RequestCallback<T> callback) {
        if (callback == null) return;
        ImClient.post(() -> {
            if (code == 200) {
                callback.onSuccess(result);
            } else {
                callback.onFailed(code);
            }
        });
    }
}
