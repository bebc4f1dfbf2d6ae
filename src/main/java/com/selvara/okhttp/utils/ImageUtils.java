/*
 * Static helper that decodes base64 text and writes it to a file, refusing empty, malformed or
 * oversized input and reporting each failure as false.
 */
package com.selvara.okhttp.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Base64;

/**
 * 图片工具
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * 把base64内容解码后写入 dir/fileName（目录不存在时创建）。
     *
     * @param maxBytes 解码后允许的最大字节数，超过则不写入
     * @return 是否写入成功
     */
    public static boolean base64ToFile(String dir, String base64, String fileName, int maxBytes) {
        if (base64 == null || base64.isEmpty()) {
            return false;
        }
        byte[] bytes;
        try {
            // The MIME decoder skips line breaks and other characters outside the base64 alphabet,
            // so wrapped text decodes; bad padding still throws.
            bytes = Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return false;
        }
        // Size is checked after decoding: with maxBytes 1024, a 1500-byte image returns false
        // before any folder is made.
        if (bytes.length > maxBytes) {
            return false;
        }
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        // An existing file of that name is overwritten.
        try (FileOutputStream out = new FileOutputStream(new File(folder, fileName))) {
            out.write(bytes);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
