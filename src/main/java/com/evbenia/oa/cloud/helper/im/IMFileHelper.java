/*
 * Looks up the NIM NosService once in a static initializer and keeps it in a static field for the
 * class's download entry point.
 */
package com.evbenia.oa.cloud.helper.im;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.nos.NosService;

public final class IMFileHelper {

    private static NosService nosService;

    static {
        nosService = NIMClient.getService(NosService.class);
    }

    public final static void download(String url) {
    }

}
