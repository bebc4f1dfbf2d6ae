/*
 * Public entry point of the module. init hands the Application to S2iClientManager and starts
 * Sentry error reporting; the setters keep host callbacks in static fields, setSDKLanguage stores
 * the language choice in config, and the start and decode methods forward to S2iClientManager.
 */
package com.selvara.main;

import android.app.Application;

import com.S2i.s2i.R;
import com.selvara.util.GlobInfo;
import com.selvara.util.ToastUtil;

import io.sentry.Sentry;
import io.sentry.android.AndroidSentryClientFactory;

public class SelvaRaModule {
    /**
     * Host callbacks kept in static fields; null until the matching setter runs.
     */
    public static SelvaRaResultInterface selvaRaResultInterface;
    public static S2iClientInitInterface s2iClientInitInterface;

    private SelvaRaModule() {
    }

    /**
     * Must run before the other calls, since S2iClientManager reads the Application stored here.
     */
    public static void init(Application context) {

        S2iClientManager.getInstance().setApplicationContext(context);

        Sentry.init("https://SENTRY_PUBLIC_KEY@o0.ingest.sentry.io/0",
                new AndroidSentryClientFactory(context));
    }

    public enum Language {
        S2I_LANGUAGE_NO_SET, S2I_LANGUAGE_ZH, S2I_LANGUAGE_EN
    }

    public static void setSelvaRaResultInterface(SelvaRaResultInterface selvaRaResultInterface) {
        try {
            SelvaRaModule.selvaRaResultInterface = selvaRaResultInterface;
        } catch (Exception e) {
            ToastUtil.showToast(S2iClientManager.ThisApplication.getString(R.string.uvc_callback_not_set_exception));
        }
    }

    public static void setS2iClientInitInterface(S2iClientInitInterface s2iClientInitInterface) {
        try {
            SelvaRaModule.s2iClientInitInterface = s2iClientInitInterface;
        } catch (Exception e) {
            ToastUtil.showToast(S2iClientManager.ThisApplication.getString(R.string.client_callback_not_set_exception));
        }
    }

    /**
     * Each enum value maps to a stored config value, with NO_SET storing an empty string; a null
     * argument stores nothing.
     */
    public static void setSDKLanguage(Language isLanguage) {
        if (isLanguage == Language.S2I_LANGUAGE_ZH) {
            GlobInfo.setConfigValue(GlobInfo.SDK_LANGUAGE, GlobInfo.SDK_LANGUAGE_CH);
        } else if (isLanguage == Language.S2I_LANGUAGE_EN) {
            GlobInfo.setConfigValue(GlobInfo.SDK_LANGUAGE, GlobInfo.SDK_LANGUAGE_EN);
        } else if (isLanguage == Language.S2I_LANGUAGE_NO_SET) {
            GlobInfo.setConfigValue(GlobInfo.SDK_LANGUAGE, "");
        }
    }

    public static void startS2iCamera(boolean isSDK) {
        S2iClientManager.startS2iCamera(isSDK);
    }

    public static void startS2iClient() {
        S2iClientManager.startS2iClient();
    }

    /**
     * The isSDK flag is passed on as the last argument, which the manager hands to the scan mode
     * as sdkDoHelio.
     */
    public static int startS2iDecode(byte[] data, int width, int height, int mEnterNum, boolean isSDK) {
        return S2iClientManager.startS2iDecode(data, width, height, mEnterNum, isSDK);
    }

    public static String getSDKVersion() {
        return "4.7.0";
    }
}
