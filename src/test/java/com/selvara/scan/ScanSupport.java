package com.selvara.scan;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.activity.BaseS2iCameraActivity;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iInitializeActivity;
import com.selvara.camera.CameraBase;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

/** Steps shared by the scan-job tests: the camera screen as the app opens it, and camera frames. */
final class ScanSupport {
    private static byte[] lastFrame;

    private ScanSupport() {
    }

    /** Starts the stand-in seeded from its data file as changed by change, with the app pointed at it. */
    static StubServer startServer(Consumer<JsonObject> change) throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(StubServer.DEFAULT_DATA)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(data);
        Path file = Files.createTempFile("stub-data", ".json");
        file.toFile().deleteOnExit();
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        return AppTestSupport.startServer(file);
    }

    static JsonObject software(JsonObject data) {
        return data.getAsJsonObject("software");
    }

    /** The permissions the camera screen asks for, granted; the GPS switched on. */
    static void grantAll() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    static Activity openCameraScreen() throws Exception {
        return openCameraController().get();
    }

    /**
     * Taps the main screen's scan entry (SelvaRaModule.startS2iCamera) and follows the screens the app opens
     * (the initialise screen when the app is not initialised yet) up to the camera screen, which is returned
     * once its own clientinit has answered.
     */
    static ActivityController<? extends Activity> openCameraController() throws Exception {
        return openCameraController(activity -> { });
    }

    /** As openCameraController; beforeCreate sees the camera screen attached to its context, before onCreate. */
    static ActivityController<? extends Activity> openCameraController(Consumer<Activity> beforeCreate) throws Exception {
        grantAll();
        // process-wide state a run of this process starts with (Robolectric keeps statics between tests): the
        // preview height as initScreenMetrics sets it, not what another test's screen measured; no tip open
        GlobInfo.M_PREVIEWHEIGHT = GlobInfo.M_NSCREENHEIGHT;
        ReflectionHelpers.setStaticField(GlobInfo.class, "tipDialogShowing", false);
        BaseS2iCameraActivity.sAlertDialog = null;
        SelvaRaModule.startS2iCamera(false);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
        if (!S2iInitializeActivity.class.getName().equals(next.getComponent().getClassName())) {
            beforeCreate.accept(controller.get());
        }
        controller.setup();
        if (controller.get() instanceof S2iInitializeActivity) {
            // The initialise screen opens the camera through S2iClientManager.startS2iCamera (the application).
            long end = System.currentTimeMillis() + 8000;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null
                    && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // its progress timers run on the main looper's clock
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            }
            assertNotNull("the initialise screen opened nothing", next);
            controller = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            beforeCreate.accept(controller.get());
            controller.setup();
        }
        AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
        AppTestSupport.idle();
        // the client init may ask for the other camera API: the screen then hands over to its twin
        Intent twin = shadowOf(controller.get()).peekNextStartedActivity();
        String twinName = twin == null ? "" : twin.getComponent().getClassName();
        if (controller.get().isFinishing() && !twinName.equals(controller.get().getClass().getName())
                && (twinName.equals(S2iCameraActivity.class.getName()) || twinName.equals(S2iCamera2Activity.class.getName()))) {
            shadowOf(controller.get()).getNextStartedActivity();
            controller.pause().stop().destroy();
            controller = Robolectric.buildActivity(Class.forName(twin.getComponent().getClassName()).asSubclass(Activity.class), twin);
            beforeCreate.accept(controller.get());
            controller.setup();
            AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
            AppTestSupport.idle();
        }
        return controller;
    }

    /** The camera view of a Camera1 screen, with its surface made (as the window does): camera opened, preview on. */
    static CameraBase startSurface(Activity activity) {
        CameraBase view = find(activity.getWindow().getDecorView());
        assertNotNull(view);
        SurfaceHolder holder = view.getHolder();
        view.surfaceCreated(holder);
        view.surfaceChanged(holder, 0, 1080, 1920);
        AppTestSupport.idle();
        return view;
    }

    private static CameraBase find(View v) {
        if (v instanceof CameraBase) {
            return (CameraBase) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            CameraBase found = find(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The grey picture of the PNG, centred on a light w x h field at size side (nearest neighbour). */
    static int[] lumaOf(byte[] png, int w, int h, int side) throws IOException {
        return lumaOf(png, w, h, side, 20, 235);
    }

    /** As lumaOf, dark modules at grey level dark, light ones (and the field) at light. */
    static int[] lumaOf(byte[] png, int w, int h, int side, int dark, int light) throws IOException {
        BufferedImage img = ImageIO.read(new ByteArrayInputStream(png));
        int[] out = new int[w * h];
        Arrays.fill(out, light);
        int x0 = (w - side) / 2;
        int y0 = (h - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                int rgb = img.getRGB(x * img.getWidth() / side, y * img.getHeight() / side);
                int l = (((rgb >> 16) & 255) * 77 + ((rgb >> 8) & 255) * 150 + (rgb & 255) * 29) >> 8;
                out[(y0 + y) * w + x0 + x] = dark + l * (light - dark) / 255;
            }
        }
        return out;
    }

    /** An NV21 frame (grey: chroma 128) of the luminance. */
    static byte[] nv21(int[] luma, int w, int h) {
        byte[] f = new byte[w * h * 3 / 2];
        for (int i = 0; i < w * h; i++) {
            f[i] = (byte) luma[i];
        }
        Arrays.fill(f, w * h, f.length, (byte) 128);
        return f;
    }

    /** A camera frame showing a QR code of the text, filling 70 % of the frame's short side. */
    static byte[] qrFrame(String text, int w, int h) throws IOException {
        return qrFrame(text, w, h, 70);
    }

    /** A camera frame showing a QR code of the text, filling percent % of the frame's short side. */
    static byte[] qrFrame(String text, int w, int h, int percent) throws IOException {
        lastFrame = nv21(lumaOf(StubServer.qrImage(text), w, h, Math.min(w, h) * percent / 100), w, h);
        return lastFrame;
    }

    /** The frame qrFrame made last. */
    static byte[] lastFrame() {
        return lastFrame;
    }

    /** A Camera1 scan screen as the tests drive it: opened as the app opens it, its surface made. */
    static final class Screen {
        final ActivityController<? extends Activity> controller;
        final Activity activity;
        final CameraBase view;
        final int width;
        final int height;

        Screen(ActivityController<? extends Activity> controller) {
            this.controller = controller;
            activity = controller.get();
            view = startSurface(activity);
            Camera.Size size = previewSize(view);
            width = size.width;
            height = size.height;
        }

        /** Shows the camera a frame holding a QR code of the text at percent % of its short side. */
        void show(String text, int percent) throws IOException {
            feed(view, qrFrame(text, width, height, percent));
        }

        void show(String text) throws IOException {
            show(text, 70);
        }

        /** Shows the frame until the server has one more decode record; false if none came in 5 s. */
        boolean showUntilUploaded(byte[] frame, StubServer server) throws InterruptedException {
            int records = server.decodeRecords().size();
            return AppTestSupport.waitUntil(() -> {
                feed(view, frame);
                return server.decodeRecords().size() > records;
            }, 5000);
        }

        /** The screen this one opened within waitMillis, or null. */
        Intent next(long waitMillis) throws InterruptedException {
            return AppTestSupport.nextStarted(activity, waitMillis);
        }
    }

    /** The camera screen, opened in the scan mode saved last (savedMode, when not null). */
    static Screen open(String savedMode) throws Exception {
        if (savedMode != null) {
            GlobInfo.setConfigValue(Constants.ZOOM_MODE_KEY, savedMode);
        }
        return new Screen(openCameraController());
    }

    /** The last decode record of the server. */
    static JsonObject lastRecord(StubServer server) {
        List<JsonObject> records = server.decodeRecords();
        return records.get(records.size() - 1);
    }

    /** Delivers a frame through the preview callback the app registered on the camera. */
    static void feed(CameraBase view, byte[] frame) {
        shadowOf(view.m_objCamera).invokePreviewCallback(frame);
    }

    static Camera.Size previewSize(CameraBase view) {
        return view.m_objCamera.getParameters().getPreviewSize();
    }
}
