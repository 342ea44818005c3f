/*
 * Computes MD5 digests of UTF-8 text or of a file's contents and renders each as 32 lowercase hex
 * characters through the shared toHex. Errors on text are rethrown unchecked, while errors on
 * files are printed and turned into null.
 */
package com.evbenia.oa.cloud.helper;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 加密帮助类，摘要均为小写十六进制
 */
public final class EncryptHelper {

    private EncryptHelper() {
    }

    public static String md5(String text) {
        // A null text fails inside the try with a NullPointerException, which is rethrown wrapped
        // in IllegalStateException.
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return toHex(digest.digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 文件的MD5，文件读取失败时返回 null
     */
    public static String getFileMd5(File file) {
        // Reads the file in 8 KB chunks, so large files are never held in memory at once; a
        // missing or unreadable file ends in the catch.
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buff = new byte[8192];
            int len;
            while ((len = in.read(buff)) != -1) {
                digest.update(buff, 0, len);
            }
            return toHex(digest.digest());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // Each byte becomes two digits, high nibble first; the mask undoes sign extension, so
            // byte -91 (0xA5) gives (b >> 4) & 0xF = 10 and b & 0xF = 5, which is "a5".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
