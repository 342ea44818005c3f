/*
 * Checks that HttpRequestHelper.download reports each failure through its listener. The cases are
 * a missing attachment, an expired token, a refused connection, a response whose type cannot be
 * worked out, and a destination directory that cannot be made. Each case goes through the failure
 * helper, which turns the listener callbacks into a future that must resolve within ten seconds.
 * The test signs in first and builds its request header with OaHttpRequestHelper.createHeader.
 */
package com.evbenia.oa.cloud.helper;

import com.evbenia.oa.cloud.AppTestCase;
import com.evbenia.oa.cloud.http.helper.OaHttpRequestHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.ConnectException;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class HttpRequestHelperTest extends AppTestCase {

    /**
     * Download folder under the app's files directory; it is also checked afterwards for files
     * left behind by failed requests.
     */
    private final File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "download");

    /** 下载应失败：返回交给 failure 的异常，complete 不应被调用 */
    private Throwable failure(String url, Map<String, Object> headers, String destDirectory, String fileName) throws Exception {
        // complete() ends the future exceptionally, so result.get throws if a download succeeds; a
        // listener that is never called times out after 10 seconds.
        CompletableFuture<Throwable> result = new CompletableFuture<>();
        HttpRequestHelper.download(url, headers, destDirectory, fileName, new HttpRequestHelper.DownloadListener() {
            public void progress(long current, long total) {
            }

            public void failure(Throwable e) {
                result.complete(e);
            }

            public void complete(File file) {
                result.completeExceptionally(new AssertionError("不应下载成功：" + file));
            }
        });
        return result.get(10, TimeUnit.SECONDS);
    }

    @Test
    public void downloadFailures() throws Exception {
        signIn("zhangsan", "123456");
        // Header map from createHeader(null), used for every request except the expired-token
        // case.
        Map<String, Object> token = OaHttpRequestHelper.createHeader(null);
        String path = dir.getAbsolutePath();

        // 非 200：响应正文作为失败信息，不写文件
        assertEquals("附件不存在：9999", failure("http://127.0.0.1:18900/attachment/file/9999?dl=true", token, path, "9999").getMessage());
        // The same attachment, requested with an account-token header of "expired", is refused
        // with a message about the login.
        assertTrue(failure("http://127.0.0.1:18900/attachment/file/5001?dl=true",
                Collections.singletonMap("account-token", "expired"), path, "5001").getMessage().contains("登录已失效"));
        // Neither refused request leaves a file behind, under its bare name or with a .doc
        // extension.
        assertFalse(new File(dir, "9999").exists() || new File(dir, "5001.doc").exists());
        // 连接被拒绝（刚关闭的端口）
        int closedPort;
        // Port 0 asks the system for a free port; the socket closes at the end of the block, so
        // nothing listens there and connecting is refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertTrue(failure("http://127.0.0.1:" + closedPort + "/attachment/file/5001", token, path, "5001") instanceof ConnectException);
        // 文件名无扩展名、响应也无 file-extension，猜出的类型为 bin：不保存
        assertEquals("文件加载失败", failure("http://127.0.0.1:18900/organization/list", token, path, "list").getMessage());
        // 保存目录无法建立（同名的是一个文件）
        File blocker = new File(RuntimeEnvironment.getApplication().getFilesDir(), "blocked");
        // A plain file named blocked makes blocked/sub impossible to create as a directory, so
        // saving the download fails with FileNotFoundException.
        assertTrue(blocker.createNewFile());
        assertTrue(failure("http://127.0.0.1:18900/attachment/file/5001?dl=true", token,
                blocker.getAbsolutePath() + "/sub", "plan.doc") instanceof FileNotFoundException);
    }
}
