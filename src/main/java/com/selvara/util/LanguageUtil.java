/*
 * Resolves the app's language code. An explicit SDK setting of Chinese or English wins; otherwise
 * the device's preferred locale is used, and isCurrentChinese compares against that result.
 */
package com.selvara.util;

import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class LanguageUtil {

    public static boolean isDefaultLanguageListChanged = false;

    /**
     * 获取SDK设置的语言，未设置时获取设备使用的语言
     */
    public static String getLanguageStr() {
        String sdkLanguage = GlobInfo.getSDKLanguage(GlobInfo.SDK_LANGUAGE);
        String language = null;
        if (TextUtils.equals(sdkLanguage, GlobInfo.SDK_LANGUAGE_CH)) {
            language = Locale.SIMPLIFIED_CHINESE.getLanguage();
        } else if (TextUtils.equals(sdkLanguage, GlobInfo.SDK_LANGUAGE_EN)) {
            language = Locale.ENGLISH.getLanguage();
        } else {
            // LocaleList exists only from API 24; its first entry is the user's top preference.
            if (Build.VERSION.SDK_INT < 24) {
                language = Locale.getDefault().getLanguage();
            } else {
                language = LocaleList.getDefault().get(0).getLanguage();
            }
        }
        return language;

    }

    /**
     * 当前app language是否为中文
     */
    public static boolean isCurrentChinese() {
        // Only language codes are compared, so any Chinese locale, for example one for Taiwan,
        // also counts as Chinese.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        return  locale.getLanguage().equalsIgnoreCase(getLanguageStr());
    }
}
