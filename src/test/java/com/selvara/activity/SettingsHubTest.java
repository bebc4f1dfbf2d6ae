/*
 * Tests the settings hub: opening it from the camera screen, logging out, the USB-camera rule that
 * refuses logout, forced login, and which rows are shown and what they open. tapLogout resets
 * ShadowAlertDialog before the tap, so a null result means the tap opened no dialog, which the USB
 * tests rely on. Tests that need other software settings rebuild the backend through restartWith
 * before logging in.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import com.S2i.s2i.R;
import com.google.gson.JsonParser;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.main.SelvaRaModule;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;
import com.selvara.view.scan.NavigationSettingView;
import com.serenegiant.usb.USBMonitor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings hub, opened from the camera screen, and logging out; the rules of its rows. */
public class SettingsHubTest extends SettingsTestBase {

    /**
     * Reset first so a dialog from an earlier tap cannot be returned; latestDialog idles before
     * reading.
     */
    private static AlertDialog tapLogout(S2iSettingActivity settings) {
        ShadowAlertDialog.reset();
        settings.findViewById(R.id.ll_login).performClick();
        return latestDialog();
    }

    @Test
    public void settingsFromCameraScreenShowsTheUserAndLogsOut() throws Exception {
        logIn("demo_admin", "admin123");
        // The camera is started through the module, and its intent is read back from the shadow
        // application. The class is resolved by its name and started with that same intent, so its
        // extras carry over.
        SelvaRaModule.startS2iCamera(false);
        Intent cameraIntent = shadowOf(app).getNextStartedActivity();
        Activity camera = start(Class.forName(cameraIntent.getComponent().getClassName()).asSubclass(Activity.class), cameraIntent);
        ((NavigationSettingView) camera.findViewById(R.id.v_camera_navigation)).getSettingButton().performClick();
        S2iSettingActivity settings = follow(camera, S2iSettingActivity.class);
        assertEquals("demo_admin", text(settings, R.id.tv_user_name));
        assertEquals(settings.getString(R.string.log_out), text(settings, R.id.tv_user_state));

        tapLogout(settings).findViewById(R.id.grain_tip_btn_ok).performClick();
        // The defaults passed (true, "x", 1) differ from the expected values, so each assertion
        // passes only if logout stored the value.
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        assertEquals(0, GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 1));
        // The client init rerun without the user answers; then the password is forgotten.
        String login = settings.getString(R.string.settings_user_login);
        // Waits up to 5000 ms for the state text to switch from "log out" to "login" once the
        // rerun client init has answered.
        assertTrue(AppTestSupport.waitUntil(() -> login.equals(text(settings, R.id.tv_user_state)), 5000));
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_PWD, "x"));
        assertEquals("", text(settings, R.id.tv_user_name));
    }

    /** Starts over with an app that also has a USB (OTG) shooting mode. */
    private void withUsbShootingMode() throws Exception {
        // Appends one shooting mode named OTG to the software settings' softwareShootingMode
        // array, then restarts on that data.
        restartWith(software -> software.getAsJsonArray("softwareShootingMode").add(JsonParser.parseString(
                "{\"id\": 8, \"shootingMode\": {\"id\": 8, \"name\": \"OTG\"}}")));
    }

    @Test
    public void logoutIsRefusedWhileAUsbCameraIsAttached() throws Exception {
        withUsbShootingMode();
        logIn("demo_admin", "admin123");
        Bitmap picture = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // The first fake device, by its name, is not taken as a USB camera, so the logout dialog
        // still opens.
        USBMonitor.attachFakeCamera("Qualcomm CDC", picture);
        assertNotNull("a Qualcomm device does not count", tapLogout(start(S2iSettingActivity.class)));

        // Once a device named "USB Camera" is attached, the tap opens no dialog, shows the
        // disconnect tip and leaves auto-login on.
        USBMonitor.attachFakeCamera("USB Camera", picture);
        assertNull(tapLogout(start(S2iSettingActivity.class)));
        assertEquals(app.getString(R.string.uvc_disconnect_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(true, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));
    }

    @Test
    public void forcedLoginSendsTheUserBackToTheLoginScreen() throws Exception {
        // With forceLogin in the software settings, confirming logout starts the login screen and
        // finishes the hub.
        restartWith(software -> software.addProperty("forceLogin", true));
        logIn("demo_admin", "admin123");
        S2iSettingActivity settings = start(S2iSettingActivity.class);
        tapLogout(settings).findViewById(R.id.grain_tip_btn_ok).performClick();
        follow(settings, S2iLoginActivity.class);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void rowsFollowTheServerAndAppSettings() throws Exception {
        // history is offered in debug mode only ("historyStatus" is on in the shipped configuration)
        assertEquals(View.GONE, start(S2iSettingActivity.class).findViewById(R.id.history).getVisibility());
        S2iWebViewActivity questionnaire = fromHub(R.id.ll_questionnaire, S2iWebViewActivity.class);
        assertEquals(GlobInfo.getFeedbackUrl(app), loaded(questionnaire, R.id.wv_web));

        // the recommended devices page comes from clientinit, with "/a" for the 1200 dpi setting
        GlobInfo.setConfigValue(GlobInfo.DPI, "1200");
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        S2iWebViewActivity devices = fromHub(R.id.ll_recommended_modules, S2iWebViewActivity.class);
        // Expected URL: the server base, the devices page path from clientinit, then "/a" because
        // DPI is "1200".
        assertEquals(server.baseUrl() + "/pages/devices.html/a", loaded(devices, R.id.wv_web));
        assertEquals("Recommended devices", title(devices));
        fromHub(R.id.history, S2iHistoryActivity.class);
    }

    @Test
    public void logoutIsStillRefusedWithAUsbCameraAfterTheHubWasPausedAndResumed() throws Exception {
        withUsbShootingMode();
        logIn("demo_admin", "admin123");
        USBMonitor.attachFakeCamera("USB Camera", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        // Builds the hub through a controller so it can be paused and resumed before the tap; the
        // refusal must still hold afterwards.
        ActivityController<S2iSettingActivity> hub = Robolectric.buildActivity(S2iSettingActivity.class).setup();
        hub.pause().resume();
        assertNull(tapLogout(hub.get()));
        assertEquals(app.getString(R.string.uvc_disconnect_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutDialogClosedWithBackOpensAgain() throws Exception {
        logIn("demo_admin", "admin123");
        S2iSettingActivity settings = start(S2iSettingActivity.class);
        // Dismissing the logout dialog with back must not stop the next tap from opening it again.
        tapLogout(settings).onBackPressed();
        AppTestSupport.idle();
        assertNotNull(tapLogout(settings));
    }
}
