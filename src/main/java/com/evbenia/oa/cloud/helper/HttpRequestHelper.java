/*
 * Builds OkHttp calls for GET, form, JSON and multipart upload requests, and runs file downloads
 * to disk that report back through a listener. Every request path starts in getBuilder, which sets
 * the URL and copies the non-null header values. Each path then wraps the request in a new default
 * OkHttpClient and returns the Call without starting it, except download, which enqueues the call
 * itself. A static X509TrustManager from the platform's default TrustManagerFactory is shared by
 * getSSLSocketFactory and getOkHttpClient to build their SSL contexts. Download callbacks run on
 * OkHttp's background callback thread, not the caller's thread.
 */
package com.evbenia.oa.cloud.helper;

import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.fastjson.JSONObject;
import com.evbenia.oa.cloud.http.support.FileProgressRequestBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public final class HttpRequestHelper {

    private static final String TAG = HttpRequestHelper.class.getSimpleName();

    /**
     * The platform's default trust manager for certificate chains
     */
    private static final X509TrustManager x509TrustManager = defaultTrustManager();

    /**
     * Initialising the factory with a null KeyStore makes it use the system's default CA
     * certificates, and the first X509TrustManager it returns is used. Any setup failure is
     * rethrown unchecked, and because this runs from a static field initializer, that failure
     * stops the class from loading.
     */
    private static X509TrustManager defaultTrustManager() {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Reached only when the factory returns no X509 trust manager at all.
        throw new IllegalStateException("No X509TrustManager available");
    }

    /**
     * 可信任的管理器
     */
    private static final TrustManager[] trustManagers = new TrustManager[]{x509TrustManager};

    /**
     * 只针对https生效
     */
    public static SSLSocketFactory getSSLSocketFactory() {
        try {
            // The context gets no key managers (null first argument), so no client certificate is
            // offered; each call builds a fresh context and socket factory.
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds a client whose TLS uses the shared platform trust manager. OkHttp takes the
     * X509TrustManager together with the factory so it can check certificate chains with it. The
     * request methods below do not use this client; the caller must apply it themselves.
     */
    public static OkHttpClient getOkHttpClient() {
        try {
            // Use the platform's default trust manager for certificate chains
            final TrustManager[] trustManagers = new TrustManager[]{
                    x509TrustManager
            };

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustManagers, new SecureRandom());
            // Create an ssl socket factory with the trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.sslSocketFactory(sslSocketFactory, x509TrustManager);
            return builder.build();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Headers are added with addHeader, so every map entry becomes its own header line. Entries
     * with a null value are skipped, and other values are sent through toString, e.g. the Integer
     * 5 becomes "5". A null or empty map leaves a request with only the URL.
     */
    private static final Request.Builder getBuilder(final String url, final Map<String, Object> headers) {
        Request.Builder builder = new Request.Builder()
                .url(url);
        if (headers != null && !headers.isEmpty()) {
            for (String key : headers.keySet()) {
                Object val = headers.get(key);
                if (val == null) {
                    continue;
                }
                builder.addHeader(key, val.toString());
            }
        }
        return builder;
    }

    public final static Call get(String url, Map<String, Object> headers) {
        Request.Builder builder = getBuilder(url, headers);
        Request request = builder.build();
        // A new OkHttpClient with default settings is created for each request; the returned Call
        // has not run yet, so the caller must execute or enqueue it.
        OkHttpClient okHttpClient = new OkHttpClient();
        return okHttpClient.newCall(request);
    }

    public final static Call get(String url) {
        return get(url, null);
    }

    public final static Call post(String url, Map<String, Object> headers, RequestBody body) {
        Request.Builder builder = getBuilder(url, headers);
        Request request = builder.post(body).build();
        OkHttpClient okHttpClient = new OkHttpClient();
        return okHttpClient.newCall(request);
    }

    /**
     * The body is sent exactly as given, so any form encoding comes from the RequestBody the
     * caller builds.
     */
    public final static Call postForm(String url, final Map<String, Object> headers, RequestBody body) {
        return post(url, headers, body);
    }

    public final static Call postJson(String url, final Map<String, Object> headers, final JSONObject jsonObject) {
        MediaType JSON = MediaType.get("application/json; charset=utf-8");
        // A null JSONObject is sent as the empty object "{}" rather than as an empty body.
        RequestBody body = RequestBody.create(JSON, jsonObject == null ? "{}" : jsonObject.toJSONString());
        return post(url, headers, body);
    }

    /**
     * 上传文件
     */
    public static Call upload(String url, File file, Map<String, Object> headers, FileProgressRequestBody.ProgressListener progressListener) {
        // The file is sent as a single multipart/form-data part named "file" whose filename is the
        // file's absolute path, and FileProgressRequestBody receives the progress listener.
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getAbsolutePath(), new FileProgressRequestBody(file, progressListener)).build();
        Request.Builder builder = getBuilder(url, headers);
        builder.post(requestBody);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        return okHttpClient.newCall(request);
    }

    /**
     * Enqueues the request at once and returns; results arrive only through downloadListener,
     * which may be null.
     */
    public final static void download(final String url, Map<String, Object> headers, final String destDirectory, final String fileName, final DownloadListener downloadListener) {
        Request.Builder builder = getBuilder(url, headers);
        Request request = builder.build();
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                if (downloadListener != null) {
                    downloadListener.failure(e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                FileOutputStream fos = null;
                InputStream inputStream = null;
                boolean isSuccess = false;
                File dest = null;
                try {
                    String cType = response.header("content-type");
                    String contentDisposition = response.header("content-disposition");
                    String extension = response.header("file-extension");
                    String realFileName = "";
                    // Any status other than 200, including other 2xx codes, is reported as a
                    // failure whose message is the response body text, and nothing is written.
                    if (response.code() == 200) {
                        realFileName = fileName;
                    } else {
                        if (downloadListener != null) {
                            downloadListener.failure(new RuntimeException(response.body().string()));
                        }
                        return;
                    }
                    // With no name from the caller, URLUtil.guessFileName derives one from the
                    // URL, the Content-Disposition header and the Content-Type header.
                    if (TextUtils.isEmpty(realFileName)) {
                        realFileName = URLUtil.guessFileName(url, contentDisposition, cType);
                    }
                    // A name with no dot gets an extension: the server's file-extension header if
                    // there is one, otherwise the extension of a guessed name. For example,
                    // fileName "report" with the header file-extension "pdf" becomes "report.pdf".
                    if (realFileName.indexOf(".") < 0) {
                        if (TextUtils.isEmpty(extension)) {
                            extension = URLUtil.guessFileName(url, contentDisposition, cType);
                            extension = AppHelper.getFileExtension(extension);
                        }
                        // An extension of "bin" (in any case) counts as a failed load: the
                        // listener gets a failure and the response is closed before any file is
                        // created.
                        if ("bin".equalsIgnoreCase(extension)) {
                            if (downloadListener != null) {
                                downloadListener.failure(new RuntimeException("文件加载失败"));
                            }
                            response.close();
                            return;
                        }
                        realFileName += "." + extension;
                    }
                    final int BUFF_SIZE = 1024 * 8;
                    File directoryFile = new File(destDirectory);
                    // If mkdirs cannot create the directory, opening the output stream below
                    // throws, and the catch block reports the failure.
                    if (!directoryFile.exists() || !directoryFile.isDirectory()) {
                        directoryFile.mkdirs();
                    }
                    dest = new File(destDirectory + "/" + realFileName);
                    // A file with the same name is deleted first, so the download replaces it.
                    if (dest.exists()) {
                        dest.delete();
                    }
                    fos = new FileOutputStream(dest);
                    inputStream = response.body().byteStream();
                    byte[] b = new byte[BUFF_SIZE];
                    int len = 0;
                    // contentLength is -1 when the server sends no length, and progress then
                    // passes -1 as the total; currentContentLength counts the bytes written so
                    // far.
                    long allContentLength = response.body().contentLength();
                    long currentContentLength = 0;
                    while ((len = inputStream.read(b)) != -1) {
                        fos.write(b, 0, len);
                        currentContentLength += len;
                        if (downloadListener != null) {
                            downloadListener.progress(currentContentLength, allContentLength);
                        }
                    }
                    fos.flush();
                    isSuccess = true;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (downloadListener != null) {
                        downloadListener.failure(e);
                    }
                } finally {
                    // Runs on both success and failure, so both streams are closed whenever they
                    // were opened.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (Exception eio) {
                        eio.printStackTrace();
                    }
                }

                // complete is called only after the streams are closed, so the listener gets a
                // file that is flushed and closed.
                if (dest != null && downloadListener != null && isSuccess) {
                    downloadListener.complete(dest);
                }
            }
        });
    }

    /**
     * 下载文件侦听器
     */
    public interface DownloadListener {

        /**
         * Called after each read of up to 8 KB is written; allContentLength is -1 when the length
         * is unknown.
         */
        void progress(long currentContentLength, long allContentLength);

        /**
         * Receives network IOExceptions, exceptions from writing, or a RuntimeException carrying
         * the error body text or a fixed message.
         */
        void failure(Throwable e);

        /**
         * Called with the written file only when the whole body was copied without error.
         */
        void complete(File file);
    }
}
