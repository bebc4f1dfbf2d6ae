package com.selvara.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvara.main.S2iClientManager;
import com.selvara.stub.server.StubServer;
import com.selvara.util.GlobInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

/** Shared steps of the Robolectric tests: the stand-in backend on a free port, and waiting for the app. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /**
     * Starts the stand-in backend on a free port and points the app's settings at it, as a user would
     * through the server-URL screen (WEB_URL) and the host settings of the other services.
     */
    public static StubServer startServer() throws IOException {
        return startServer(java.nio.file.Paths.get(System.getProperty("stub.data", StubServer.DEFAULT_DATA)));
    }

    /** As startServer(), the stand-in seeded from another data file. */
    public static StubServer startServer(java.nio.file.Path dataFile) throws IOException {
        StubServer server = StubServer.start(0, dataFile);
        String base = server.baseUrl();
        GlobInfo.setConfigValue("WEB_URL", server.webServiceUrl());
        S2iClientManager.getInstance().setWebServiceUrl(server.webServiceUrl());
        GlobInfo.setConfigValue("FACE_API_HOST", base);
        GlobInfo.setConfigValue("WECHAT_API_HOST", base);
        GlobInfo.setConfigValue("DOC_SERVER", base + "/api");
        GlobInfo.setConfigValue("TRACE_SERVER", base);
        GlobInfo.setConfigValue("CHART_SERVER", base + "/chart/#!/dashboard/product");
        GlobInfo.setConfigValue("IDCODE_HOST", base + "/idcode");
        return server;
    }

    /** Runs the main looper until it is idle. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits (real time, idling the main looper) until the activity starts another one; null when none. */
    public static Intent nextStarted(Activity from, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        Intent next;
        while ((next = shadowOf(from).getNextStartedActivity()) == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            idle();
        }
        return next;
    }

    /** Waits (real time, idling the main looper) until the condition holds; false on timeout. */
    public static boolean waitUntil(java.util.function.BooleanSupplier condition, long waitMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + waitMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
            idle();
        }
        return true;
    }

    /**
     * A new start of the app's process: what it kept in memory (the shipped configuration read by GlobInfo,
     * the client init, the service URL, the shared-preferences cache) is dropped, what it stored stays; then
     * the application's onCreate runs again.
     */
    public static void restartApp() throws ClassNotFoundException {
        ReflectionHelpers.callStaticMethod(Class.forName("android.app.QueuedWork"), "waitToFinish");
        ReflectionHelpers.setStaticField(Class.forName("android.app.ContextImpl"), "sSharedPrefsCache", null);
        ReflectionHelpers.setStaticField(GlobInfo.class, "appConfig", null);
        S2iClientManager.mClientInit = null;
        S2iClientManager.getInstance().setWebServiceUrl(null);
        RuntimeEnvironment.getApplication().onCreate();
    }
}
