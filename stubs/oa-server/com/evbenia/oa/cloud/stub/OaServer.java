// Stand-in for the OA server's HTTP API (login, token check, organization list, attachments), on 127.0.0.1:18900.
package com.evbenia.oa.cloud.stub;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * OA 服务端替身：数据来自 stubs/data/oa.json（系统属性 stub.data 可改路径）
 */
public final class OaServer {

    public static final int PORT = 18900;

    /** 上传的文件：文件名（不含目录）与内容 */
    public static final class Upload {
        public final String name;
        public final byte[] bytes;

        Upload(String name, byte[] bytes) {
            this.name = name;
            this.bytes = bytes;
        }
    }

    private static HttpServer server;
    private static File dataFile;
    private static JSONObject data;
    private static final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private static final List<Upload> uploads = new CopyOnWriteArrayList<>();

    public static synchronized void start() throws IOException {
        if (server != null) return;
        dataFile = new File(System.getProperty("stub.data", "stubs/data/oa.json")).getAbsoluteFile();
        data = JSONObject.parseObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/", OaServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public static synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        server = null;
    }

    /** 让已发出的 token 全部失效 */
    public static void expireTokens() {
        tokens.clear();
    }

    /** 发一个有效 token（与 /login 成功时相同） */
    public static String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public static List<Upload> uploads() {
        return uploads;
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String token = ex.getRequestHeaders().getFirst("account-token");
            boolean valid = token != null && tokens.contains(token);
            if (path.equals("/organization/list")) {
                reply(ex, 0, "成功", data.getJSONArray("organizations"));
            } else if (path.equals("/login")) {
                login(ex);
            } else if (path.equals("/sysUser/getTokenStatus")) {
                reply(ex, valid ? 0 : -200, valid ? "登录有效" : "登录已失效", null);
            } else if (!valid) {
                send(ex, path.startsWith("/attachment/file/") ? 401 : 200, "application/json",
                        result(-200, "登录已失效", null));
            } else if (path.equals("/attachment/upload")) {
                upload(ex);
            } else if (path.startsWith("/attachment/file/")) {
                download(ex, path.substring("/attachment/file/".length()));
            } else {
                send(ex, 404, "text/plain", "Not Found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void login(HttpExchange ex) throws Exception {
        JSONObject body = JSONObject.parseObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        for (Object item : data.getJSONArray("users")) {
            JSONObject user = (JSONObject) item;
            if (!user.getString("loginName").equals(body.getString("loginName"))) continue;
            if (!md5(user.getString("password")).equals(body.getString("password"))) {
                reply(ex, -100, "密码错误", null);
                return;
            }
            JSONObject sysUser = new JSONObject();
            for (String key : new String[]{"id", "loginName", "realName", "role", "deptId", "imAccid", "imToken"}) {
                sysUser.put(key, user.getString(key));
            }
            JSONObject result = new JSONObject();
            result.put("token", issueToken());
            result.put("sysUser", sysUser);
            reply(ex, 0, "登录成功", result);
            return;
        }
        reply(ex, -101, "用户不存在", null);
    }

    // multipart/form-data：取名为 file 的部分
    private static void upload(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        byte[] body = ex.getRequestBody().readAllBytes();
        byte[] dashes = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, dashes, 0);
        // start 指向分隔符之后：接着是 "--" 表示结束，否则是 CRLF 和这一部分的头
        if (start >= 0) start += dashes.length;
        while (start >= 0 && start + 2 < body.length && body[start] != '-') {
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start + 2);
            int next = headEnd < 0 ? -1 : indexOf(body, delimiter, headEnd + 4);
            if (next < 0) break;
            String head = new String(body, start + 2, headEnd - start - 2, StandardCharsets.UTF_8);
            int fileNameAt = head.indexOf("filename=\"");
            if (head.contains("name=\"file\"") && fileNameAt >= 0) {
                String fileName = head.substring(fileNameAt + 10, head.indexOf('"', fileNameAt + 10));
                fileName = fileName.substring(fileName.lastIndexOf('/') + 1);
                uploads.add(new Upload(fileName, Arrays.copyOfRange(body, headEnd + 4, next)));
                reply(ex, 0, "上传成功", null);
                return;
            }
            start = next + delimiter.length;
        }
        reply(ex, -300, "没有上传文件", null);
    }

    private static void download(HttpExchange ex, String id) throws IOException {
        for (Object item : data.getJSONArray("attachments")) {
            JSONObject attachment = (JSONObject) item;
            if (!attachment.getString("id").equals(id)) continue;
            String name = attachment.getString("name");
            byte[] bytes = Files.readAllBytes(new File(dataFile.getParentFile(), attachment.getString("file")).toPath());
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename="
                    + URLEncoder.encode(name, "UTF-8").replace("+", "%20"));
            ex.getResponseHeaders().set("file-extension", name.substring(name.lastIndexOf('.') + 1));
            send(ex, 200, "application/octet-stream", bytes);
            return;
        }
        send(ex, 404, "text/plain; charset=utf-8", ("附件不存在：" + id).getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] result(int statusCode, String message, Object data) {
        JSONObject json = new JSONObject();
        json.put("statusCode", statusCode);
        json.put("message", message);
        json.put("data", data);
        return json.toJSONString().getBytes(StandardCharsets.UTF_8);
    }

    private static void reply(HttpExchange ex, int statusCode, String message, Object data) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", result(statusCode, message, data));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) j++;
            if (j == part.length) return i;
        }
        return -1;
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
