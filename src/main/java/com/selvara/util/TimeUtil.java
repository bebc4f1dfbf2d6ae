package com.selvara.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 时间工具
 */
public class TimeUtil {
    public static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Server time stamps as ISO 8601 text, with or without milliseconds and zone.
     */
    private static final String[] SERVER_PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
            "yyyy-MM-dd'T'HH:mm:ssZ",
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "yyyy-MM-dd'T'HH:mm:ss'Z'",
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss",
            DATE_TIME_PATTERN
    };

    private TimeUtil() {
    }

    /**
     * Formats epoch milliseconds in the device's time zone, e.g. pattern "yyyy_MM_dd_HH_mm_ss".
     */
    public static String long2Date(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * Epoch milliseconds as "yyyy-MM-dd HH:mm:ss".
     */
    public static String getDateTimeByMillisecond(long millis) {
        return long2Date(millis, DATE_TIME_PATTERN);
    }

    /**
     * Turns a server creation time into "yyyy-MM-dd HH:mm:ss" in the device's time zone. Accepts
     * ISO 8601 text or epoch milliseconds as text; anything else is returned unchanged, and null
     * or "" gives "".
     */
    public static String switchCreateTime(String createTime) {
        if (TextUtils.isEmpty(createTime)) {
            return "";
        }
        String text = createTime.trim();
        if (text.matches("\\d{10,}")) {
            try {
                return getDateTimeByMillisecond(Long.parseLong(text));
            } catch (NumberFormatException e) {
                return text;
            }
        }
        // "+08:00" style zones are turned into "+0800" so SimpleDateFormat's Z accepts them.
        String normalised = text.replaceAll("([+-]\\d{2}):(\\d{2})$", "$1$2");
        for (String pattern : SERVER_PATTERNS) {
            SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
            parser.setLenient(false);
            if (pattern.endsWith("'Z'")) {
                parser.setTimeZone(TimeZone.getTimeZone("UTC"));
            }
            try {
                Date date = parser.parse(normalised);
                if (date != null) {
                    return getDateTimeByMillisecond(date.getTime());
                }
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return text;
    }
}
