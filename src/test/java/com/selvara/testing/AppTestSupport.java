package com.selvara.testing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.selvara.main.S2iClientManager;
import com.selvara.stub.server.StubServer;
import com.selvara.util.GlobInfo;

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
        StubServer server = StubServer.start(0);
        String base = server.baseUrl();
        GlobInfo.setConfigValue("WEB_URL", server.webServiceUrl());
        S2iClientManager.getInstance().setWebServiceUrl(server.webServiceUrl());
        GlobInfo.setConfigValue("FACE_API_HOST", base);
        GlobInfo.setConfigValue("WECHAT_API_HOST", base);
        GlobInfo.setConfigValue("DOC_SERVER", base + "/api");
        GlobInfo.setConfigValue("TRACE_SERVER", base);
        GlobInfo.setConfigValue("CHART_SERVER", base + "/chart/#!/dashboard/product");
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
}
