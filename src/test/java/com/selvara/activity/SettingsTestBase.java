/*
 * Base for the Robolectric settings, login and help tests. Before each test it takes the
 * application, starts a StubServer through AppTestSupport and replays the first run: permissions
 * granted, clientinit parsed with GsonParser, "isInit" set. After each test it detaches fake USB
 * devices, sets GlobInfo's static appConfig field to null by reflection and stops the server.
 * restartWith swaps in a server built on edited seed data, points the stored addresses at it and
 * replays the first run. The remaining helpers start activities, follow the intent a screen
 * started, log in and read texts and loaded URLs.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.main.S2iClientManager;
import com.selvara.net.ClientInitNewRequest;
import com.selvara.net.GsonParser;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;
import com.serenegiant.usb.USBMonitor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * Shared steps of the settings, login and help tests: each starts after the app's first run
 * against a stand-in backend of its own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SettingsTestBase {

    /**
     * Set in setUp before any helper runs; helpers that build intents from it are instance
     * methods.
     */
    protected Application app;
    /**
     * Replaced by restartWith; tearDown stops whichever server is current.
     */
    protected StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        firstRunDone();
    }

    @After
    public void tearDown() {
        // Fake USB devices attached by a test are removed so they do not reach the next test's
        // logout checks.
        USBMonitor.detachAllDevices();
        ReflectionHelpers.setStaticField(GlobInfo.class, "appConfig", null);
        server.stop();
    }

    /**
     * The app after its first run: permissions granted, the clientinit answer taken as the initialise
     * screen takes it, "isInit" set.
     */
    protected void firstRunDone() throws InterruptedException {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        // Cleared so the wait below succeeds only on this run's clientinit answer, not on one left
        // from earlier.
        S2iClientManager.mClientInit = null;
        // On success the answer is parsed by GsonParser; failures are ignored here and surface
        // only as the 5000 ms timeout assertion.
        new ClientInitNewRequest().doClientInit(new HttpClientCallback<Object>() {
            @Override
            public void onSuccess(Object response) {
                new GsonParser().parserResponse((ClientinitResponseModel) response);
            }

            @Override
            public void onFailure(int statusCode, String error) {
            }
        }, false);
        assertTrue("clientinit did not answer", AppTestSupport.waitUntil(() -> S2iClientManager.mClientInit != null, 5000));
        // Marks the first run as done.
        GlobInfo.setConfigValue("isInit", true);
    }

    /** Starts over against a stand-in whose software settings (sent with clientinit) the test changes. */
    protected void restartWith(Consumer<JsonObject> software) throws Exception {
        // The old server is stopped before its replacement starts.
        server.stop();
        // Reads the default seed JSON; the consumer edits its "software" object in place, so the
        // edits end up in seed before it is written out.
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        software.accept(seed.getAsJsonObject("software"));
        // The edited data goes to a temp file removed when the JVM exits, and the new server is
        // started on it.
        Path data = Files.createTempFile("stub-data", ".json");
        data.toFile().deleteOnExit();
        Files.write(data, seed.toString().getBytes(StandardCharsets.UTF_8));
        server = StubServer.start(0, data);
        // The stored WEB_URL, the client manager's address and WECHAT_API_HOST must all point at
        // the new server before firstRunDone, so clientinit goes to it.
        GlobInfo.setConfigValue("WEB_URL", server.webServiceUrl());
        S2iClientManager.getInstance().setWebServiceUrl(server.webServiceUrl());
        GlobInfo.setConfigValue("WECHAT_API_HOST", server.baseUrl());
        firstRunDone();
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() drives the activity through create, start and resume before it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(app, type));
    }

    /** The screen `from` opens next (waiting up to 5 s), built and started. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) throws InterruptedException {
        // Waits up to 5000 ms for the intent `from` started, asserts that there is one and that it
        // names `expected`, then builds that screen with that intent.
        Intent next = AppTestSupport.nextStarted(from, 5000);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(expected, next);
    }

    /** Taps a row of a fresh settings hub (the hub takes one tap a second) and opens what it starts. */
    protected <T extends Activity> T fromHub(int row, Class<T> expected) throws InterruptedException {
        // Each call builds a new hub, so every tap is the first one on its screen.
        S2iSettingActivity hub = start(S2iSettingActivity.class);
        hub.findViewById(row).performClick();
        return follow(hub, expected);
    }

    protected static AlertDialog latestDialog() {
        // Idles first so dialogs posted to the main looper have been shown before the latest one
        // is read.
        AppTestSupport.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Logs in on the login screen `intent` opens; returns it once it has closed or shows the server's refusal. */
    protected static S2iLoginActivity logIn(Intent intent, String name, String password) throws InterruptedException {
        // Reset so the wait's dialog condition is met only by a dialog from this attempt.
        ShadowAlertDialog.reset();
        S2iLoginActivity login = start(S2iLoginActivity.class, intent);
        ((EditText) login.findViewById(R.id.slide_login_et_name)).setText(name);
        ((EditText) login.findViewById(R.id.slide_login_et_pwd)).setText(password);
        login.findViewById(R.id.slide_login_btn_login).performClick();
        // The wait's result is ignored; callers check the outcome themselves.
        AppTestSupport.waitUntil(() -> login.isFinishing() || ShadowAlertDialog.getLatestAlertDialog() != null, 5000);
        return login;
    }

    protected void logIn(String name, String password) throws InterruptedException {
        // Opens the login screen with the "fromSetting" extra set to true.
        logIn(new Intent(app, S2iLoginActivity.class).putExtra("fromSetting", true), name, password);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String title(Activity activity) {
        return text(activity, R.id.navigation_title_default);
    }

    protected static String loaded(Activity activity, int webViewId) {
        // Reads the last URL the WebView was told to load from its Robolectric shadow.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }
}
