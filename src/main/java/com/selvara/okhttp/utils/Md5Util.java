/*
 * Turns a string's UTF-8 bytes into the lowercase hex of their MD5 digest, two characters per
 * byte, 32 in all.
 */
package com.selvara.okhttp.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5工具
 */
public class Md5Util {

    private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

    private Md5Util() {
    }

    /**
     * 字符串（UTF-8）的MD5，32位小写十六进制
     */
    public static String getMD5ByString(String str) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(str.getBytes(StandardCharsets.UTF_8));
            char[] hex = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Bytes are signed, so the mask is needed: 0xAB is -85, -85 >> 4 is -6, and -6 &
                // 0x0f is 10, giving 'a'; the low nibble gives 'b'.
                hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
                hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
            }
            return new String(hex);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
