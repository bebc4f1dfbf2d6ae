/*
 * Robolectric tests of the first-run path from the main screen's button through the initialise
 * screen to the camera screen. setUp starts a stub server, clears the static client init and
 * enables the GPS provider; tearDown clears the static config and client init again and stops the
 * server. tapMainButton, answerPrompts and runInitialize drive the screens in a user's order:
 * start, answer each permission prompt, then let the request and the progress timer run until the
 * next screen starts. The tests cover a first and a later run, a rejected device id, a denied
 * permission and missing configuration.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.main.S2iClientManager;
import com.selvara.s2ioem.activity.S2iMainActivity;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The main screen's button initialises the client on the first run (POST /clientinit), then opens the camera. */
@RunWith(RobolectricTestRunner.class)
public class FirstRunInitTest {

    private StubServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppTestSupport.startServer();
        // Cleared so that the main button finds no initialised client and goes through
        // initialisation.
        S2iClientManager.mClientInit = null;
        // GPS is reported enabled before any screen is created.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() {
        // missingConfigurationBlocksWithADialog replaces appConfig through reflection; setting it
        // back to null keeps that configuration out of later tests.
        ReflectionHelpers.setStaticField(GlobInfo.class, "appConfig", null);
        S2iClientManager.mClientInit = null;
        server.stop();
    }

    private Intent tapMainButton() throws InterruptedException {
        S2iMainActivity main = Robolectric.buildActivity(S2iMainActivity.class).setup().get();
        main.findViewById(com.selvara.s2ioem.R.id.splashImageButton).performClick();
        // Fails the test if the click started nothing within the wait given to nextStarted.
        Intent next = AppTestSupport.nextStarted(main, 1000);
        assertNotNull("the main screen's button opened nothing", next);
        return next;
    }

    /**
     * Granting everything up front leaves the initialise screen no prompts to show.
     */
    private void grantAll() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Answers the permission prompts as a user would, in the order asked, denying only deny; returns what was asked. */
    private List<String> answerPrompts(Activity activity, String deny) {
        List<String> asked = new ArrayList<>();
        ShadowActivity.PermissionsRequest request;
        ShadowActivity.PermissionsRequest answered = null;
        // The loop ends when no request was made or the latest request is the one just answered,
        // meaning the screen asked for nothing more.
        while ((request = shadowOf(activity).getLastRequestedPermission()) != null && request != answered) {
            answered = request;
            // Only the first permission of each request is read, so this relies on the screen
            // asking for one permission at a time.
            String permission = request.requestedPermissions[0];
            asked.add(permission);
            // With deny null, every permission is granted.
            boolean grant = !permission.equals(deny);
            if (grant) {
                shadowOf(app).grantPermissions(permission);
            }
            // The grant is put on the shadow application before the callback, so a permission
            // check inside onRequestPermissionsResult already sees it. 0 and -1 are
            // PERMISSION_GRANTED and PERMISSION_DENIED.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[] {grant ? 0 : -1});
        }
        return asked;
    }

    /** Lets the request and the progress timer run until the initialise screen opens the next one. */
    private Intent runInitialize(S2iInitializeActivity init) throws InterruptedException {
        // Waits at most 8 s of real time.
        long end = System.currentTimeMillis() + 8000;
        Intent next;
        // Started intents without a component are skipped; only an explicit screen start ends the
        // wait.
        while (((next = shadowOf(init).getNextStartedActivity()) == null || next.getComponent() == null)
                && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // Each round gives background work 20 ms of real time, then advances the main looper
            // by 100 ms so posted callbacks and the timer run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("the initialise screen opened nothing", next != null && next.getComponent() != null);
        return next;
    }

    /**
     * The expected camera screen depends on Constants.getCameraVersion: S2iCamera2Activity when
     * true, S2iCameraActivity otherwise.
     */
    private static String cameraScreen() {
        return (Constants.getCameraVersion() ? S2iCamera2Activity.class : S2iCameraActivity.class).getName();
    }

    @Test
    public void firstRunInitialisesAgainstTheServerThenLaterRunsGoStraightToTheCamera() throws Exception {
        Intent next = tapMainButton();
        assertEquals(S2iInitializeActivity.class.getName(), next.getComponent().getClassName());
        S2iInitializeActivity init = Robolectric.buildActivity(S2iInitializeActivity.class, next).setup().get();
        // The prompts come in this order, and READ_EXTERNAL_STORAGE is not among them.
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                answerPrompts(init, null));

        Intent camera = runInitialize(init);
        assertEquals(cameraScreen(), camera.getComponent().getClassName());
        // Once the camera screen has been started, the initialise screen finishes and isInit is
        // stored.
        assertTrue(init.isFinishing());
        assertTrue(GlobInfo.getConfigValue("isInit", false));
        String udid = GlobInfo.getUUID(app, false);
        assertNotNull(server.device(udid));
        // The device the server registered under the stored udid has the same id as the one kept
        // in the client init.
        assertEquals(server.device(udid).get("id").getAsLong(), S2iClientManager.mClientInit.getUniqueDevice().getDevice().getId());
        assertEquals("S2i Demo", S2iClientManager.mClientInit.getSoftware().getName());

        // A new start of the app reads back the kept answer; the button then skips the initialisation.
        AppTestSupport.restartApp();
        // After restartApp the client init is read back non-null, and the button goes straight to
        // the camera screen.
        assertNotNull(S2iClientManager.mClientInit);
        assertEquals(cameraScreen(), tapMainButton().getComponent().getClassName());
    }

    @Test
    public void aRejectedDeviceIdIsRetriedWithAnotherThatLaterRequestsKeep() throws Exception {
        // The stand-in answers 467 to a malformed udid.
        GlobInfo.setConfigValue("S2I_DEVICE_UUID", "rejected id!");
        // Permissions are granted first, so runInitialize needs no prompts answered.
        grantAll();
        S2iInitializeActivity init = Robolectric.buildActivity(S2iInitializeActivity.class,
                new Intent(app, S2iInitializeActivity.class)).setup().get();
        assertEquals(cameraScreen(), runInitialize(init).getComponent().getClassName());
        // The rejected id is never registered on the server.
        assertNull(server.device("rejected id!"));
        // The id later requests send is the one the stand-in registered on the retry.
        String udid = GlobInfo.getUUID(app, false);
        // The stored udid is replaced by the one registered on the retry.
        assertFalse("rejected id!".equals(udid));
        assertNotNull(server.device(udid));
    }

    @Test
    public void aDeniedPermissionStopsWithItsTipAndATapTriesAgain() throws Exception {
        S2iInitializeActivity init = Robolectric.buildActivity(S2iInitializeActivity.class,
                new Intent(app, S2iInitializeActivity.class)).setup().get();
        answerPrompts(init, Manifest.permission.CAMERA);
        TextView hint = init.findViewById(R.id.tv_init_hint);
        assertEquals(app.getString(R.string.camera_permission_tip), hint.getText().toString());
        // Visibility 0 is View.VISIBLE, so the failure icon is shown.
        assertEquals(0, init.findViewById(R.id.iv_init_fail).getVisibility());
        // Nothing is registered on the server while a permission is denied.
        assertNull(server.device(GlobInfo.getUUID(app, false)));

        // Tapping the screen asks for the permissions again; granting them all lets initialisation
        // finish.
        init.findViewById(R.id.cl_init_parent).performClick();
        answerPrompts(init, null);
        assertEquals(cameraScreen(), runInitialize(init).getComponent().getClassName());
    }

    @Test
    public void missingConfigurationBlocksWithADialog() throws Exception {
        // The shipped URL and token are read before appConfig is replaced, so each check can empty
        // one value and keep the other.
        String url = GlobInfo.getWebServiceUrl(app);
        String token = GlobInfo.getWebServiceToken(app);
        // The shipped configuration as GlobInfo keeps it, with one value emptied at a time.
        JSONObject config = new JSONObject();
        config.put("webServiceUrl", url);
        config.put("webServiceToken", "");
        ReflectionHelpers.setStaticField(GlobInfo.class, "appConfig", config);
        checkBlockingDialog(R.string.s2i_json_tip_token);

        // appConfig still holds this same JSONObject, so changing it here takes effect without
        // setting the field again.
        config.put("webServiceToken", token);
        config.put("webServiceUrl", "");
        checkBlockingDialog(R.string.s2i_json_tip_url);
    }

    private void checkBlockingDialog(int message) {
        S2iInitializeActivity init = Robolectric.buildActivity(S2iInitializeActivity.class,
                new Intent(app, S2iInitializeActivity.class)).setup().get();
        AppTestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no dialog", dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(message),
                ((TextView) dialog.findViewById(R.id.s2i_json_invalidate_message)).getText().toString());
        // Back does not dismiss the dialog. Only its OK button closes it, and that also finishes
        // the initialise screen without starting another or storing isInit.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.s2i_exit_tip_btn_ok).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(init.isFinishing());
        assertNull(shadowOf(init).getNextStartedActivity());
        assertFalse(GlobInfo.getConfigValue("isInit", false));
    }
}
