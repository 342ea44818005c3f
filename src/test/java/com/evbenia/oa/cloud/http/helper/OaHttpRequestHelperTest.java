/*
 * Checks the code that OaBaseCallback.onResult receives in five cases: a successful call, a
 * server-side refusal, a non-JSON reply, an upload of a missing file and a refused connection. The
 * get helper stores the OA token for the current user, issues oaGet and waits for the callback. It
 * returns the callback's arguments, together with isSuccess(), in a fixed-order array.
 */
package com.evbenia.oa.cloud.http.helper;

import com.alibaba.fastjson.JSON;
import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.http.support.OaBaseCallback;
import com.evbenia.oa.cloud.preferences.user.UserPreferences;
import com.evbenia.oa.cloud.stub.OaServer;

import org.junit.Test;

import java.io.File;
import java.net.ConnectException;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * OA 请求回调的状态码：成功 0，服务端失败码与提示，非 JSON 或异常为 -1
 */
public class OaHttpRequestHelperTest extends AppTestCase {

    /** code, isSuccess, result, throwable, message */
    static Object[] get(String token, String url) {
        // The token goes into the current user's preferences before the request, so each call can
        // use a different one.
        UserPreferences.getCurrentUserPreferences().setOaToken(token);
        AtomicReference<Object[]> reply = new AtomicReference<>();
        OaHttpRequestHelper.oaGet(url, null, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON result, Throwable throwable, String message) {
                // Captured order is code, isSuccess(), result, throwable, message, matching the
                // indexes the test reads.
                reply.set(new Object[]{code, isSuccess(), result, throwable, message});
            }
        });
        waitUntil("OA 回调", () -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void callbackCodes() {
        // A token issued by OaServer; the literal "expired" is used for the refused case.
        String token = OaServer.issueToken();

        // 成功：0，无 data 时结果为空对象
        Object[] ok = get(token, "/sysUser/getTokenStatus");
        assertEquals(0, ok[0]);
        assertTrue((Boolean) ok[1]);
        // The status call carries no data, so the result is an empty JSON object rather than null.
        assertEquals("{}", ok[2].toString());
        assertNull(ok[3]);
        assertEquals("登录有效", ok[4]);

        // 服务端失败：其状态码与提示
        Object[] refused = get("expired", "/sysUser/getTokenStatus");
        assertEquals(-200, refused[0]);
        assertFalse((Boolean) refused[1]);
        assertEquals("登录已失效", refused[4]);

        // 非 JSON 的应答：-1
        Object[] text = get(token, "/no/such/api");
        // An unknown path answers with something that is not JSON: code -1, no result and a
        // non-null throwable.
        assertEquals(-1, text[0]);
        assertNull(text[2]);
        assertNotNull(text[3]);

        // 读不出的文件：上传失败，服务端收不到
        int uploads = OaServer.uploads().size();
        // The upload count taken beforehand shows at the end that the unreadable file never
        // reached the server.
        AtomicReference<Integer> upload = new AtomicReference<>();
        OaSystemHelper.upload(new File("missing.png"), null, new OaBaseCallback() {
            @Override
            public void onResult(int code, JSON result, Throwable throwable, String message) {
                upload.set(code);
            }
        });
        waitUntil("上传回调", () -> upload.get() != null);
        assertEquals(-1, (int) upload.get());
        assertEquals(uploads, OaServer.uploads().size());

        // 连接失败：-1，异常交给回调
        Object[] down = get(token, "http://127.0.0.1:1/sysUser/getTokenStatus");
        // Port 1 on localhost refuses the connection, and the ConnectException reaches the
        // callback with code -1.
        assertEquals(-1, down[0]);
        assertFalse((Boolean) down[1]);
        assertTrue(down[3] instanceof ConnectException);
    }
}
