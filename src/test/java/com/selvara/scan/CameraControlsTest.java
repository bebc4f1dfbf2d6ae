/*
 * Exercises the camera screen's toolbar buttons, scan-mode strip, power-saving timer, update
 * prompt, token expiry and camera choice. Each test starts its own StubServer, some with
 * client-init data changed through ScanSupport.startServer. Camera.takePicture is replaced by the
 * PictureCamera shadow, so photo mode gets a JPEG that the test builds from a QR image. Results
 * are mostly read from GlobInfo config values, the camera parameters or the next started activity.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.S2i.s2i.R;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.activity.S2iLoginActivity;
import com.selvara.activity.S2iPowerSavingActivity;
import com.selvara.activity.ScanMode.BaseScanMode.ScanModel;
import com.selvara.camera.CameraBase;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.main.S2iClientManager;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import javax.imageio.ImageIO;

/** The camera screen's controls. App layout of the top bar: settings left; help, sound, DPI, flash, refresh, camera, focus mode, photo right. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraControlsTest.PictureCamera.class)
public class CameraControlsTest {
    /**
     * Each test has to assign it, because tearDown calls stop on it unconditionally.
     */
    private StubServer server;

    /** Test stand-in for the camera sensor: takePicture delivers the picture the test put before it, on the main thread. */
    @Implements(Camera.class)
    public static class PictureCamera extends ShadowCamera {
        /**
         * Set by a test before a frame leads to takePicture; an empty array is the default.
         */
        static byte[] picture = new byte[0];

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            // The reference is taken at call time, so this delivery keeps the picture that was set
            // then.
            byte[] data = picture;
            // Delivered later on the main looper with a null camera; the shutter and raw callbacks
            // are never called.
            new Handler(Looper.getMainLooper()).post(() -> jpeg.onPictureTaken(data, null));
        }
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static View button(Activity camera, int id) {
        View button = camera.findViewById(id);
        // Checks that the button is visible before it is clicked.
        assertEquals(View.VISIBLE, button.getVisibility());
        return button;
    }

    private static String savedMode() {
        // The saved scan mode, stored as the ScanModel's toString; empty when none is saved.
        return GlobInfo.getConfigValue(Constants.ZOOM_MODE_KEY, "");
    }

    @Test
    public void flashAndFocusModeButtons() throws Exception {
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        ScanSupport.Screen screen = ScanSupport.open(null);
        Activity camera = screen.activity;
        CameraBase view = screen.view;
        // the stand-in's client init asks for the flash ("flash": true)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, view.m_objCamera.getParameters().getFlashMode());
        button(camera, R.id.setting_button_right4).performClick();
        // Each press of the flash button toggles between off and torch.
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, view.m_objCamera.getParameters().getFlashMode());
        button(camera, R.id.setting_button_right4).performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, view.m_objCamera.getParameters().getFlashMode());

        int focusMode = GlobInfo.getConfigValue("focusMode", -1);
        button(camera, R.id.setting_button_right7).performClick();
        // The focus mode toggles: the expected value is 1 minus the previous one, so 0 becomes 1
        // and 1 becomes 0.
        assertEquals(1 - focusMode, GlobInfo.getConfigValue("focusMode", -1));
    }

    @Test
    public void dpiButtonSwitchesBetween2000And1200() throws Exception {
        // The client-init data marks the software "pro", and on that data the DPI button goes from
        // 2000 to 1200 and back.
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("pro", true));
        Activity camera = ScanSupport.openCameraScreen();
        // The preview surface is started before the button is pressed.
        ScanSupport.startSurface(camera);
        button(camera, R.id.setting_button_right3).performClick();
        assertEquals("1200", GlobInfo.getConfigValue(GlobInfo.DPI, ""));
        button(camera, R.id.setting_button_right3).performClick();
        assertEquals("2000", GlobInfo.getConfigValue(GlobInfo.DPI, ""));
    }

    @Test
    public void cameraButtonReopensTheScreenOnCamera2() throws Exception {
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        Activity camera = ScanSupport.openCameraScreen();
        button(camera, R.id.setting_button_right6).performClick();
        // The camera button starts the Camera2 screen, finishes this one and stores cameraVersion
        // as true.
        assertEquals(S2iCamera2Activity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
        assertTrue(camera.isFinishing());
        assertTrue(GlobInfo.getConfigValue("cameraVersion", false));
    }

    @Test
    public void photoModeDecodesTheTakenPicture() throws Exception {
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        Activity stream = ScanSupport.openCameraScreen();
        // The photo button restarts the screen with takePic set, and its intent is used to build
        // the photo screen below.
        button(stream, R.id.setting_button_right8).performClick();
        Intent photoIntent = shadowOf(stream).getNextStartedActivity();
        assertTrue(stream.isFinishing());
        assertTrue(GlobInfo.getConfigValue("takePic", false));

        Activity camera = Robolectric.buildActivity(S2iCameraActivity.class, photoIntent).setup().get();
        // Client init must finish and the main looper must be idled before the surface is started.
        AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
        AppTestSupport.idle();
        CameraBase view = ScanSupport.startSurface(camera);
        Camera.Size picture = view.getPictureSize();
        int[] luma = ScanSupport.lumaOf(StubServer.qrImage("10000001"), picture.width, picture.height, picture.height * 7 / 10);
        // The grey levels become an image of the picture size; index i maps to x = i % width and y
        // = i / width.
        BufferedImage image = new BufferedImage(picture.width, picture.height, BufferedImage.TYPE_BYTE_GRAY);
        for (int i = 0; i < luma.length; i++) {
            // Each grey level l is packed as opaque RGB with l in all three channels, for example
            // 128 giving 0xff808080.
            image.setRGB(i % picture.width, i / picture.width, 0xff000000 | luma[i] << 16 | luma[i] << 8 | luma[i]);
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        // The picture is stored before any frame is fed, since takePicture delivers whatever is
        // stored at that moment.
        PictureCamera.picture = jpeg.toByteArray();
        Camera.Size size = ScanSupport.previewSize(view);
        int records = server.decodeRecords().size();
        // a preview frame with a mark asks for a picture; the picture is what is sent
        ScanSupport.feed(view, ScanSupport.qrFrame("10000001", size.width, size.height));
        Intent next = AppTestSupport.nextStarted(camera, 8000);
        assertNotNull("the taken picture was not decoded", next);
        assertEquals(S2iDecodeSuccessActivity.class.getName(), next.getComponent().getClassName());
        // Only one record is added: the taken picture, not the preview frame.
        assertEquals(records + 1, server.decodeRecords().size());
    }

    @Test
    public void takePictureWhenTheCameraDidNotOpenDoesNotCrash() throws Exception {
        server = AppTestSupport.startServer();
        // the camera never opened, so there is no camera worker thread
        new CameraBase(RuntimeEnvironment.getApplication()).takePic();
    }

    @Test
    public void swipeAndTapChangeTheScanMode() throws Exception {
        server = AppTestSupport.startServer();
        Activity camera = ScanSupport.openCameraScreen();
        View strip = camera.findViewById(R.id.ViewRoot);
        // The mode strip starts in macro mode; a swipe of 120 px left selects loupe, and one of
        // 120 px right brings macro back.
        assertEquals(ScanModel.ENUM_SCAN_STATE_MACRO.toString(), savedMode());
        swipe(strip, -120);
        assertEquals(ScanModel.ENUM_SCAN_STATE_LUPE.toString(), savedMode());
        swipe(strip, 120);
        assertEquals(ScanModel.ENUM_SCAN_STATE_MACRO.toString(), savedMode());

        // tap the third tab (QR code), right of the centre
        View tab = ((ViewGroup) camera.findViewById(R.id.mCustomView)).getChildAt(2);
        // The tap lands on the horizontal centre of the third tab.
        float x = (tab.getLeft() + tab.getRight()) / 2f;
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 10, 0));
        AppTestSupport.idle();
        assertEquals(ScanModel.ENUM_SCAN_STATE_QRCODE.toString(), savedMode());
    }

    private static void swipe(View strip, float dx) {
        // Down at x 160, then four moves of dx/4 each, 20 ms apart, then up at 160 + dx after 100
        // ms; for dx -120 the moves are at 130, 100, 70 and 40.
        long t = SystemClock.uptimeMillis();
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 10, 0));
        for (int i = 1; i <= 4; i++) {
            strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 160 + dx * i / 4, 10, 0));
        }
        strip.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 160 + dx, 10, 0));
        AppTestSupport.idle();
    }

    @Test
    public void aPhoneLyingStillGoesToPowerSaving() throws Exception {
        server = AppTestSupport.startServer();
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added through the hook on the screen's own sensor manager.
        Activity camera = ScanSupport.openCameraController(
                screen -> shadowOf((SensorManager) screen.getSystemService(Context.SENSOR_SERVICE)).addSensor(accelerometer)).get();
        ShadowSensorManager sensors = shadowOf((SensorManager) camera.getSystemService(Context.SENSOR_SERVICE));
        // the screen judges stillness only after 5 s (wall clock) of readings, then counts 30 s down
        long end = System.currentTimeMillis() + 5300;
        do {
            for (int i = 0; i < 10; i++) {
                // Ten readings of gravity alone per round, then a 200 ms pause; 5300 ms gives
                // about 27 rounds.
                sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
            }
            Thread.sleep(200);
        } while (System.currentTimeMillis() < end);
        // One reading after the 5 s mark lets the screen judge stillness and start the countdown.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{0f, 0f, 9.81f}).build());
        // After 29 s of looper time the 30 s countdown has not ended, so nothing has started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertNull(shadowOf(camera).getNextStartedActivity());
        // Two more seconds make 31 s, past the countdown, so the power-saving screen must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent next = shadowOf(camera).getNextStartedActivity();
        assertNotNull("no power saving after 35 s still", next);
        assertEquals(S2iPowerSavingActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void newerReleaseShowsTheUpdatePromptAndHoldsScanning() throws Exception {
        server = ScanSupport.startServer(data -> {
            ScanSupport.software(data).addProperty("updateBadge", true);
            // The first software version gets versionCode 126 and an update badge, which must lead
            // to the update prompt.
            ScanSupport.software(data).getAsJsonArray("softwareVersions").get(0).getAsJsonObject().addProperty("versionCode", 126);
        });
        ScanSupport.Screen screen = ScanSupport.open(null);
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertNotNull("no update prompt", prompt);
        assertTrue(prompt.isShowing());
        int records = server.decodeRecords().size();
        screen.show("10000001");
        // The condition never holds, so this is a 500 ms pause; no record may appear while the
        // prompt holds scanning.
        AppTestSupport.waitUntil(() -> false, 500);
        assertEquals(records, server.decodeRecords().size());
    }

    @Test
    public void refreshAsksForTheClientInitAgain() throws Exception {
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        Activity camera = ScanSupport.openCameraScreen();
        // Compared by identity: a refresh must replace the client-init object.
        Object before = S2iClientManager.mClientInit;
        button(camera, R.id.setting_button_right5).performClick();
        assertTrue(AppTestSupport.waitUntil(() -> S2iClientManager.mClientInit != before, 5000));
    }

    @Test
    public void expiredUserTokenLeadsToLogin() throws Exception {
        server = AppTestSupport.startServer();
        // A first camera screen is opened and fully closed before the token is changed.
        ScanSupport.openCameraController().pause().stop().destroy();
        // the user's session has ended on the server
        GlobInfo.setConfigValue(GlobInfo.USER_TOKEN, "expired-token");
        Activity camera = ScanSupport.openCameraScreen();
        // Waits up to 5 s for the expiry dialog.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 5000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(camera.getString(R.string.login_token_expired),
                ((TextView) dialog.findViewById(R.id.location_tip_tv_msg)).getText().toString());
        // The stored token is emptied; the default "x" would show up if the key were missing.
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        dialog.findViewById(R.id.location_tip_btn_ok).performClick();
        // OK on the dialog opens the login screen.
        assertEquals(S2iLoginActivity.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraIdChosenInTheDebugDialogIsTheCameraTheScreenOpens() throws Exception {
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("pro", true));
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        // Camera id 0 is saved, and two cameras are registered: 0 facing back and 1 facing front.
        GlobInfo.setCameraId(0);
        ShadowCamera.clearCameraInfo();
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = id == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
            ShadowCamera.addCameraInfo(id, info);
        }
        ScanSupport.Screen screen = ScanSupport.open(null);
        // The first screen opens the saved camera 0.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        button(screen.activity, R.id.btn_detect_threshold).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_intensitive)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // the next frame hands over to the same screen on the chosen camera
        screen.show("10000001");
        // Waits up to 3 s for the handover to the reopened screen.
        Intent next = screen.next(3000);
        assertNotNull("choosing camera 1 reopened nothing", next);
        assertEquals(S2iCameraActivity.class.getName(), next.getComponent().getClassName());
        // the window makes the preview surface right after the screen resumes, before its client init answers
        ActivityController<S2iCameraActivity> reopened = Robolectric.buildActivity(S2iCameraActivity.class, next)
                .create().start().postCreate(null).resume();
        // The surface is started here, and the camera opened now must be camera 1.
        ScanSupport.startSurface(reopened.get());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // The screen is made visible only after the camera id has been checked.
        reopened.visible();
    }
}
