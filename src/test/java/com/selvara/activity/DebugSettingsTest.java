/*
 * Robolectric tests of the debug and detection settings screens, using the screen helpers and the
 * server field from SettingsTestBase. They check that ten taps on the version row turn debug mode
 * on and open the scan settings, and that the native threshold sliders write config values. They
 * also check that the view parameters show the device config from client initialisation. For the
 * detect settings screen, they check that input is validated and saved locally, and that an upload
 * goes to the server only for demo_admin, counted by probing device config ids from 2 upwards.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ToggleButton;

import com.S2i.s2i.R;
import com.google.gson.JsonObject;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The debug scan settings (10 taps on the version row), native and detect thresholds, view parameters. */
public class DebugSettingsTest extends SettingsTestBase {

    /**
     * Each click on the version row counts toward the ten that open the scan settings; the tests
     * pass 9 and then 1 so they can check the state just before the tenth.
     */
    private static void tap(S2iSettingActivity settings, int times) {
        for (int i = 0; i < times; i++) {
            settings.findViewById(R.id.c_version).performClick();
        }
    }

    /**
     * Only sets the field's text; nothing is read until the save or upload button is clicked.
     */
    private static void type(S2iDetectSettingActivity detect, int id, String value) {
        ((EditText) detect.findViewById(id)).setText(value);
    }

    @Test
    public void tenTapsOpenScanSettingsWithNativeThresholdsAndParameters() throws Exception {
        S2iSettingActivity settings = start(S2iSettingActivity.class);
        // Nine taps must start nothing; the tenth both starts the scan settings screen and sets
        // the debug flag.
        tap(settings, 9);
        assertNull(AppTestSupport.nextStarted(settings, 0));
        tap(settings, 1);
        S2iScanSettingActivity scan = follow(settings, S2iScanSettingActivity.class);
        assertTrue(GlobInfo.isDebug());

        ((ToggleButton) scan.findViewById(R.id.c_native)).setChecked(true);
        // The native toggle is switched on first because r_native opens the threshold screen only
        // while it is on, as tapCountStartsOverOnEachVisitAndDebugModeOpensAtOnce checks.
        scan.findViewById(R.id.r_native).performClick();
        S2iScanDebugSettingActivity thresholds = follow(scan, S2iScanDebugSettingActivity.class);
        ((SeekBar) thresholds.findViewById(R.id.sb_debug1)).setProgress(37);
        ((SeekBar) thresholds.findViewById(R.id.sb_debug3)).setProgress(45);
        // Progress is stored as a fraction for EMetricThreshold (37 becomes 0.37), while MinDiffBW
        // keeps the raw progress of 45.
        assertEquals(0.37f, GlobInfo.getConfigValue("EMetricThreshold", 0f), 1e-6);
        assertEquals(45, GlobInfo.getConfigValue("MinDiffBW", 0));

        scan.findViewById(R.id.rl_view_params).performClick();
        String opencv = text(follow(scan, S2iViewParamsActivity.class), R.id.tv_view_opencv_params_detail);
        // the device config the stand-in sent with clientinit
        assertTrue(opencv, opencv.startsWith("min_sharpness:200\n max_reflection:50\n"));
        assertTrue(opencv, opencv.contains(" frame_width:400\n"));
    }

    @Test
    public void detectThresholdsUploadedByDemoAdmin() throws Exception {
        // Logging in as demo_admin makes the upload button usable; for other users it stays
        // hidden, as the local-save test checks.
        logIn("demo_admin", "admin123");
        S2iScanSettingActivity scan = start(S2iScanSettingActivity.class);
        scan.findViewById(R.id.tv_detect_setting).performClick();
        S2iDetectSettingActivity detect = follow(scan, S2iDetectSettingActivity.class);
        // Inputs map to uploaded fields as asserted below: et_dist to opencvMinSharpness,
        // et_sharpness to opencvMaxReflection, et_loupe_max to minIntensitive and et_loupe_min to
        // minSNR. The et_intensitive value is not among the uploaded fields checked.
        type(detect, R.id.et_dist, "150");
        type(detect, R.id.et_sharpness, "60");
        type(detect, R.id.et_intensitive, "0");
        type(detect, R.id.et_loupe_max, "25");
        type(detect, R.id.et_loupe_min, "4");
        detect.findViewById(R.id.device_config_upload).performClick();
        // Waits up to 5 s for the app to mark the upload as done.
        assertTrue(AppTestSupport.waitUntil(() -> GlobInfo.getConfigValue("isUploadConfig", false), 5000));

        JsonObject uploaded = null;
        // Ids 2 to 4999 are probed and the last one holding a config is kept, because the test
        // does not know which id the server assigned.
        for (long id = 2; id < 5000; id++) {
            uploaded = server.deviceConfig(id) != null ? server.deviceConfig(id) : uploaded;
        }
        assertNotNull("nothing reached the stand-in", uploaded);
        // The uploaded config is named after the device type from Constants.
        assertEquals(Constants.getDeviceType(), uploaded.get("name").getAsString());
        assertEquals(150, uploaded.get("opencvMinSharpness").getAsInt());
        assertEquals(60, uploaded.get("opencvMaxReflection").getAsInt());
        assertEquals(25, uploaded.get("minIntensitive").getAsInt());
        assertEquals(4, uploaded.get("minSNR").getAsInt());
        // The uploaded values are also live in GlobInfo afterwards, where detection reads them.
        assertEquals(25, GlobInfo.getMinIntensitive());
        assertEquals(4f, GlobInfo.getMinSNR(), 0);
        // a second upload would store a second device config
        AppTestSupport.waitUntil(() -> uploadedConfigs() > 1, 2000);
        // The wait's result is not asserted because it is expected to time out after 2 s; the
        // count must still be exactly one.
        assertEquals(1, uploadedConfigs());
    }

    @Test
    public void tapCountStartsOverOnEachVisitAndDebugModeOpensAtOnce() throws Exception {
        // The first visit is built and torn down by hand so that it can be destroyed after five
        // taps.
        ActivityController<S2iSettingActivity> first = Robolectric.buildActivity(S2iSettingActivity.class).setup();
        tap(first.get(), 5);
        first.pause().stop().destroy();
        S2iSettingActivity settings = start(S2iSettingActivity.class);
        // Taps from the destroyed visit do not carry over: nine taps on the new screen still open
        // nothing.
        tap(settings, 9);
        assertNull(AppTestSupport.nextStarted(settings, 0));
        tap(settings, 1);
        S2iScanSettingActivity scan = follow(settings, S2iScanSettingActivity.class);

        // the native thresholds open only with the native setting on
        scan.findViewById(R.id.r_native).performClick();
        assertNull(AppTestSupport.nextStarted(scan, 0));
        // turning debug off closes the screen; on again, one tap on the version row opens it
        ((ToggleButton) scan.findViewById(R.id.c_Debug)).setChecked(false);
        // Switching debug off finishes the scan settings screen and clears the debug flag in
        // GlobInfo.
        assertTrue(scan.isFinishing());
        assertEquals(false, GlobInfo.isDebug());
        // With the stored debug flag set directly, a single tap on the version row is enough.
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        settings = start(S2iSettingActivity.class);
        tap(settings, 1);
        follow(settings, S2iScanSettingActivity.class);
    }

    @Test
    public void detectThresholdsSavedLocallyWithinLimitsAndUploadOnlyForDemoAdmin() throws Exception {
        // The static sharpness is saved here and restored in finally, so the value left by the
        // saves below does not carry into later tests.
        int sharpness = GlobInfo.S2I_OPENCV_SHARPNESS;
        try {
            // the camera screen's clientinit stores the device config's sharpness (200) first
            ActivityController<S2iCameraActivity> camera = Robolectric.buildActivity(S2iCameraActivity.class).setup();
            assertTrue(AppTestSupport.waitUntil(() -> GlobInfo.getLocalOpenCvSharpness() == 200, 5000));
            camera.pause().stop().destroy();
            S2iDetectSettingActivity detect = start(S2iDetectSettingActivity.class);
            // Without a demo_admin login the upload button is GONE.
            assertEquals(View.GONE, detect.findViewById(R.id.device_config_upload).getVisibility());
            type(detect, R.id.et_dist, "0");
            detect.findViewById(R.id.device_config_save).performClick();
            // A sharpness of 0 is refused with a message.
            assertEquals("清晰度不能为0", ShadowToast.getTextOfLatestToast());
            type(detect, R.id.et_dist, "180");
            type(detect, R.id.et_intensitive, "2");
            detect.findViewById(R.id.device_config_save).performClick();
            assertEquals("无效的镜头", ShadowToast.getTextOfLatestToast());
            // The refused save with et_intensitive at 2 leaves the sharpness at 200, so the 180
            // typed before it is not stored.
            assertEquals(200, GlobInfo.getLocalOpenCvSharpness());
            type(detect, R.id.et_intensitive, "1");
            detect.findViewById(R.id.device_config_save).performClick();
            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            // what is saved is what the screen shows next time and what detection uses
            assertEquals("180", text(start(S2iDetectSettingActivity.class), R.id.et_dist));
            assertEquals(180, GlobInfo.getLocalOpenCvSharpness());
            // The et_intensitive value of 1 is kept as the camera id.
            assertEquals(1, GlobInfo.getConfigValue(GlobInfo.S2I_CAMERA_ID, 0));

            // another user logged in: still no upload
            logIn("demo_phone", "phone123");
            // logIn leaves auto-login on, and the upload button stays hidden for this user as
            // well.
            assertEquals(true, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, false));
            detect = start(S2iDetectSettingActivity.class);
            assertEquals(View.GONE, detect.findViewById(R.id.device_config_upload).getVisibility());
        } finally {
            GlobInfo.S2I_OPENCV_SHARPNESS = sharpness;
        }
    }

    @Test
    public void detectThresholdThatIsNoNumberIsRefusedOnSave() {
        S2iDetectSettingActivity detect = start(S2iDetectSettingActivity.class);
        type(detect, R.id.et_dist, "");
        detect.findViewById(R.id.device_config_save).performClick();
        // An empty sharpness field is refused with the not-a-number message.
        assertEquals("请输入有效的数字", ShadowToast.getTextOfLatestToast());
    }

    /** How many device configs the stand-in holds besides the shipped one (id 1). */
    private int uploadedConfigs() {
        int count = 0;
        // Uses the same range of 2 to 4999 as the search in detectThresholdsUploadedByDemoAdmin,
        // so a config stored at a higher id is not counted.
        for (long id = 2; id < 5000; id++) {
            count += server.deviceConfig(id) != null ? 1 : 0;
        }
        return count;
    }
}
