package com.selvara.util;

import android.content.Context;

import com.selvara.okhttp.nanogrid.model.UploadFileContentModel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具: reading streams, the debug CSV of decode results, and deleting debug files kept in the
 * app's own folders.
 */
public class FileUtil {
    private static final String TAG = "FileUtil";

    /**
     * Folder (inside the app's files folder) and name of the decode-result CSV.
     */
    private static final String CSV_DIR = "csv";
    private static final String CSV_FILE_NAME = "s2i_decode_records.csv";
    private static final String CSV_HEADER = "time,deviceName,uniqueDevice,serialNumber,username,"
            + "decodeResult,decodeId,imageQuality,nanoCount,epicValue,epicSampleName,debugInfo,detectInfo";

    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".webp", ".bmp"};

    private FileUtil() {
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it. A read error gives what was read so far
     * ("" when nothing).
     */
    public static String inputStreamString(InputStream is) {
        if (is == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        try {
            int count;
            while ((count = is.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        } catch (IOException e) {
            RLog.e(TAG, "inputStreamString: " + e.getMessage());
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
                // nothing left to do
            }
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The folder that holds the CSV: the app's external files folder when there is one, else its
     * internal files folder.
     */
    private static File getCsvDir(Context context) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        return new File(base, CSV_DIR);
    }

    /**
     * Appends one row for the model to the decode-result CSV (a header row starts a new file), and
     * stores the file's path under "uploadFilePath" and the device name under
     * "uploadFileNameSuffix" for the debug upload.
     */
    public static synchronized void writeCsvFile(Context context, UploadFileContentModel model) {
        if (context == null || model == null) {
            return;
        }
        File dir = getCsvDir(context);
        if (!dir.exists() && !dir.mkdirs()) {
            RLog.e(TAG, "cannot create " + dir.getAbsolutePath());
            return;
        }
        File file = new File(dir, CSV_FILE_NAME);
        boolean isNew = !file.exists() || file.length() == 0;
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            if (isNew) {
                writer.write(CSV_HEADER);
                writer.write("\n");
            }
            String[] values = {
                    TimeUtil.getDateTimeByMillisecond(System.currentTimeMillis()),
                    model.getDeviceName(),
                    model.getUniqueDevice(),
                    model.getSerialNumber(),
                    model.getUsername(),
                    model.getDecodeResult(),
                    model.getDecodeId(),
                    model.getImageQuality(),
                    model.getNanoCount(),
                    model.getEpicValue(),
                    model.getEpicSampleName(),
                    model.getDebugInfo(),
                    model.getDetectInfo()
            };
            StringBuilder row = new StringBuilder();
            for (int i = 0; i < values.length; i++) {
                if (i > 0) {
                    row.append(',');
                }
                row.append(csvField(values[i]));
            }
            writer.write(row.append('\n').toString());
        } catch (IOException e) {
            RLog.e(TAG, "writeCsvFile: " + e.getMessage());
            return;
        }
        GlobInfo.setConfigValue("uploadFilePath", file.getAbsolutePath());
        String deviceName = model.getDeviceName();
        GlobInfo.setConfigValue("uploadFileNameSuffix",
                StringUtils.isBlank(deviceName) ? "s2i" : deviceName.trim().replaceAll("[^A-Za-z0-9._-]", "_"));
    }

    /**
     * A CSV field: null is empty, and a value holding a comma, quote or line break is quoted with
     * its quotes doubled.
     */
    private static String csvField(String value) {
        if (value == null) {
            return "";
        }
        if (value.contains(",") || value.contains("\"") || value.contains("\n") || value.contains("\r")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    /**
     * With delete false, lists the names of the CSV files in the CSV folder, one a line ("" when
     * there are none). With delete true, deletes them and returns a line per file saying whether
     * it was deleted.
     */
    public static String deleteCsvFile(Context context, boolean delete) {
        if (context == null) {
            return "";
        }
        File[] files = getCsvDir(context).listFiles(
                (dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".csv"));
        if (files == null || files.length == 0) {
            return "";
        }
        StringBuilder result = new StringBuilder();
        for (File file : files) {
            if (result.length() > 0) {
                result.append('\n');
            }
            if (!delete) {
                result.append(file.getName());
            } else if (file.delete()) {
                result.append("已删除：").append(file.getName());
            } else {
                result.append("删除失败：").append(file.getName());
            }
        }
        if (delete) {
            String uploadPath = GlobInfo.getConfigValue("uploadFilePath", null);
            if (uploadPath != null && !new File(uploadPath).exists()) {
                GlobInfo.setConfigValue("uploadFilePath", null);
            }
        }
        return result.toString();
    }

    /**
     * Deletes the pictures (jpg, jpeg, png, webp, bmp) kept in the app's own files, external files
     * and cache folders, including their subfolders. Returns how many were deleted.
     */
    public static int deleteImageFromPackage(Context context) {
        if (context == null) {
            return 0;
        }
        List<File> roots = new ArrayList<>();
        roots.add(context.getFilesDir());
        roots.add(context.getCacheDir());
        File external = context.getExternalFilesDir(null);
        if (external != null) {
            roots.add(external);
        }
        int count = 0;
        for (File root : roots) {
            count += deleteImages(root);
        }
        RLog.i(TAG, "deleteImageFromPackage: " + count + " files");
        return count;
    }

    private static int deleteImages(File dir) {
        if (dir == null) {
            return 0;
        }
        File[] files = dir.listFiles();
        if (files == null) {
            return 0;
        }
        int count = 0;
        for (File file : files) {
            if (file.isDirectory()) {
                count += deleteImages(file);
            } else if (isImage(file.getName()) && file.delete()) {
                count++;
            }
        }
        return count;
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
