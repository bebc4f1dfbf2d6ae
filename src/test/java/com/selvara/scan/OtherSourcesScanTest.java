/*
 * Tests for code sources other than the usual camera screen: the Camera2 screen, a picture chosen
 * from a gallery, and USB (UVC) cameras, both with and without a screen. Camera2 frames reach the
 * screen through a shadowed ImageReader that hands out one test-built YuvImage at a time. Gallery
 * pictures come from test ContentProviders that serve the static `picture` file, which each
 * gallery test writes before it registers the provider. USB cameras are fake devices attached
 * through USBMonitor. Every test must assign `server`, because tearDown stops it and detaches all
 * fake USB devices.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.usb.UsbDevice;
import android.media.Image;
import android.media.ImageReader;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;
import android.view.TextureView;

import com.S2i.s2i.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.activity.S2iCameraActivity;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.activity.S2iDisplayActivity;
import com.selvara.activity.S2iNormalUvcActivity;
import com.selvara.activity.S2iScanSettingActivity;
import com.selvara.callback.S2iDecodeResultType;
import com.selvara.callback.SelvaRaResult;
import com.selvara.callback.SelvaRaResultBase;
import com.selvara.camera2.S2iCamera2Activity;
import com.selvara.main.S2iClientManager;
import com.selvara.main.SelvaRaModule;
import com.selvara.main.SelvaRaResultInterface;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;
import com.selvara.uvc.S2iUvcUtils;
import com.serenegiant.usb.USBMonitor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

/** A mark seen through the Camera2 screen, in a gallery picture, and by a USB (UVC) camera. */
@RunWith(RobolectricTestRunner.class)
public class OtherSourcesScanTest {
    private static final String GALLERY = "com.selvara.test.gallery";
    /**
     * The field is static because the provider instance Robolectric creates reads it;
     * GalleryProvider serves whichever file the test wrote last.
     */
    private static File picture;
    private StubServer server;

    @After
    public void tearDown() {
        // Detaching the devices keeps fake cameras from one test from being seen by the next.
        USBMonitor.detachAllDevices();
        server.stop();
    }

    /**
     * The test passes only if the success screen opened and the server's newest record carries the
     * code 10000001.
     */
    private void assertGenuineResult(Intent next) {
        assertNotNull("no result screen", next);
        assertEquals(S2iDecodeSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10000001", ScanSupport.lastRecord(server).get("codeText").getAsString());
    }

    /** Test stand-in for the Camera2 image stream: the reader hands out the frame the test put there. */
    @Implements(ImageReader.class)
    public static class FrameImageReader extends ShadowImageReader {
        /**
         * The test thread writes this field and the listener executor reads it, so it is volatile
         * to make the new frame visible there.
         */
        static volatile Image next;

        @Implementation
        protected Image acquireLatestImage() {
            Image image = next;
            // Clearing the field hands each frame out only once; later calls return null until the
            // test sets another.
            next = null;
            return image;
        }
    }

    /** A planar YUV_420_888 frame: the luminance given, neutral chroma. */
    static final class YuvImage extends Image {
        private final int width;
        private final int height;
        private final Plane[] planes;

        /**
         * luma must hold at least width*height bytes. Each chroma plane takes a quarter of that:
         * for 640x480, 307200 luma bytes and 76800 chroma bytes, all set to 128.
         */
        YuvImage(byte[] luma, int width, int height) {
            // close() clears this flag again.
            mIsImageValid = true;
            this.width = width;
            this.height = height;
            byte[] chroma = new byte[width * height / 4];
            Arrays.fill(chroma, (byte) 128);
            // slice() makes the luma buffer start at position 0, limited to width*height bytes,
            // even if the array is longer. U and V wrap the same read-only chroma array, with rows
            // half as wide.
            planes = new Plane[]{plane(ByteBuffer.wrap(luma, 0, width * height).slice(), width),
                    plane(ByteBuffer.wrap(chroma), width / 2), plane(ByteBuffer.wrap(chroma), width / 2)};
        }

        /**
         * A pixel stride of 1 makes every plane tightly packed, so row stride times height covers
         * the plane.
         */
        private static Plane plane(ByteBuffer buffer, int rowStride) {
            return new Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return 1;
                }

                @Override
                public ByteBuffer getBuffer() {
                    // Each caller gets its own position and limit, so reading a plane never drains
                    // the shared buffer for the next reader.
                    return buffer.duplicate();
                }
            };
        }

        @Override
        public int getFormat() {
            return ImageFormat.YUV_420_888;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public int getHeight() {
            return height;
        }

        @Override
        public long getTimestamp() {
            return 0;
        }

        @Override
        public int getTransform() {
            return 0;
        }

        @Override
        public int getScalingMode() {
            return 0;
        }

        @Override
        public Plane[] getPlanes() {
            return planes;
        }

        @Override
        public void close() {
            mIsImageValid = false;
        }
    }

    @Test
    @Config(shadows = FrameImageReader.class)
    public void camera2FrameWithAMarkOpensTheGenuineResult() throws Exception {
        // the device configuration asks for the Camera2 API
        server = ScanSupport.startServer(data -> data.getAsJsonArray("deviceConfigs").get(0).getAsJsonObject()
                .addProperty("disableDecode", true));
        ActivityController<? extends Activity> first = ScanSupport.openCameraController();
        // The first screen may itself be the Camera2 screen or may start it, so the intent is
        // taken from whichever applies.
        Intent intent = first.get() instanceof S2iCamera2Activity ? first.get().getIntent()
                : shadowOf(first.get()).getNextStartedActivity();
        assertEquals(S2iCamera2Activity.class.getName(), intent.getComponent().getClassName());
        // The first screen is torn down before a fresh Camera2 screen is built from the same
        // intent.
        first.pause().stop().destroy();

        ActivityController<S2iCamera2Activity> controller = Robolectric.buildActivity(S2iCamera2Activity.class, intent);
        // The YUV size of 640x480 matches the frames built below.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        // JPEG is listed as the HAL's BLOB format (0x21)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(ImageFormat.YUV_420_888, new Size(640, 480)).addOutputSize(0x21, new Size(1280, 960)).build());
        // Camera "0" must be registered before create(), or the screen finds no camera to open.
        shadowOf((CameraManager) controller.get().getSystemService(Context.CAMERA_SERVICE)).addCamera("0", characteristics);
        controller.create();
        // the window gives the preview view its surface
        ((TextureView) controller.get().findViewById(R.id.textureview)).setSurfaceTexture(new SurfaceTexture(false));
        controller.start().postCreate(null).resume().visible();
        S2iCamera2Activity camera = controller.get();
        // A capture session shows the camera was opened and the preview reader exists before the
        // test reads it by reflection.
        AppTestSupport.waitUntil(() -> ReflectionHelpers.getField(camera, "mCaptureSession") != null, 5000);
        // The test waits for the startup requests to drain before it takes its record baseline, so
        // the later record count reflects only the frame.
        AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);

        // frames through the listener the screen registered on its preview reader
        ImageReader reader = ReflectionHelpers.getField(camera, "mPreviewReader");
        // The listener and executor the screen registered are taken from the reader, so the test
        // can deliver frames as if the camera produced them.
        ImageReader.OnImageAvailableListener listener = ReflectionHelpers.getField(reader, "mListener");
        Executor executor = ReflectionHelpers.getField(reader, "mListenerExecutor");
        int records = server.decodeRecords().size();
        byte[] frame = ScanSupport.qrFrame("10000001", 640, 480);
        // Each poll installs a new frame and dispatches it, repeating until the server logs a new
        // decode record or 5000 runs out.
        AppTestSupport.waitUntil(() -> {
            FrameImageReader.next = new YuvImage(frame, 640, 480);
            executor.execute(() -> listener.onImageAvailable(reader));
            return server.decodeRecords().size() > records;
        }, 5000);
        assertGenuineResult(AppTestSupport.nextStarted(camera, 8000));
    }

    /** Test stand-in for the gallery app: one picture, with its file path in the DATA column. */
    public static class GalleryProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The query ignores its arguments and returns a single row whose DATA column holds the
            // path of `picture`.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{picture.getAbsolutePath()});
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // The file is opened read-only; a missing file throws FileNotFoundException.
            return ParcelFileDescriptor.open(picture, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void galleryPictureChosenInTheDebugSettingsIsDecoded() throws Exception {
        server = AppTestSupport.startServer();
        // as a user reaches the debug settings: the app initialised on the camera screen, debug on
        ScanSupport.openCameraScreen();
        GlobInfo.setConfigValue(GlobInfo.STR_REG_ISDEBUG, true);
        picture = File.createTempFile("gallery", ".png");
        picture.deleteOnExit();
        // lumaOf renders the QR code of 10000001 as 600x600 grey values.
        int[] luma = ScanSupport.lumaOf(StubServer.qrImage("10000001"), 600, 600, 360);
        BufferedImage image = new BufferedImage(600, 600, BufferedImage.TYPE_INT_RGB);
        for (int i = 0; i < luma.length; i++) {
            // Each grey value is copied into R, G and B; for example, 200 becomes 0xC8C8C8.
            image.setRGB(i % 600, i / 600, luma[i] << 16 | luma[i] << 8 | luma[i]);
        }
        ImageIO.write(image, "png", picture);
        Robolectric.setupContentProvider(GalleryProvider.class, GALLERY);

        Activity settings = Robolectric.setupActivity(S2iScanSettingActivity.class);
        // Clicking the upload row must start an ACTION_GET_CONTENT pick.
        settings.findViewById(R.id.rl_upload_local).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // The pick result points at the test provider, so the settings screen reads the picture
        // through GalleryProvider.
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://" + GALLERY + "/images/1")));
        Intent display = shadowOf(settings).getNextStartedActivity();
        assertEquals(S2iDisplayActivity.class.getName(), display.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(S2iDisplayActivity.class, display).setup().get();
        // The condition never holds, so the call only gives the display screen time to load the
        // picture before the capture click.
        AppTestSupport.waitUntil(() -> false, 300);
        shown.findViewById(R.id.capture_rlayout_pai).performClick();
        assertGenuineResult(AppTestSupport.nextStarted(shown, 8000));
    }

    /** Test stand-in for a document provider: the picture has a name but no file path (no DATA column). */
    public static class DocumentProvider extends GalleryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only DISPLAY_NAME is returned, so a lookup of the DATA column finds no file path.
            MatrixCursor cursor = new MatrixCursor(new String[]{OpenableColumns.DISPLAY_NAME});
            cursor.addRow(new Object[]{"gallery.png"});
            return cursor;
        }
    }

    @Test
    public void galleryPickFromAProviderWithoutAFilePathOpensTheDisplayScreen() throws Exception {
        server = AppTestSupport.startServer();
        Robolectric.setupContentProvider(DocumentProvider.class, GALLERY);
        Uri uri = Uri.parse("content://" + GALLERY + "/document/1");
        Activity settings = Robolectric.setupActivity(S2iScanSettingActivity.class);
        settings.findViewById(R.id.rl_upload_local).performClick();
        Intent pick = shadowOf(settings).getNextStartedActivity();
        shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        Intent display = shadowOf(settings).getNextStartedActivity();
        assertNotNull("the display screen was not opened", display);
        assertEquals(S2iDisplayActivity.class.getName(), display.getComponent().getClassName());
        // The display screen receives the content URI itself, since there is no path to pass.
        assertEquals(uri, display.getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // the legacy graphics mode "decodes" any bytes
    public void galleryFileThatIsNoPictureLeavesTheDisplayScreenOpen() throws Exception {
        server = AppTestSupport.startServer();
        picture = File.createTempFile("gallery", ".png");
        picture.deleteOnExit();
        // These bytes are no image format, so decoding the picture must fail.
        Files.write(picture.toPath(), "not a picture".getBytes());
        Robolectric.setupContentProvider(GalleryProvider.class, GALLERY);
        Intent display = new Intent(RuntimeEnvironment.getApplication(), S2iDisplayActivity.class)
                .setData(Uri.parse("content://" + GALLERY + "/images/1"))
                .putExtra(S2iCameraActivity.STR_CAMERAVIEWSTATE_KEY, S2iDisplayActivity.CameraViewState.CAMERAVIEWSTATE_FROMLOAD);
        Activity shown = Robolectric.buildActivity(S2iDisplayActivity.class, display).setup().get();
        AppTestSupport.idle();
        // A failed decode must leave the display screen open rather than finish it.
        assertFalse(shown.isFinishing());
    }

    /** The stand-in server with the OTG (USB camera) mode and the camera names it supports. */
    private static StubServer startOtgServer() throws Exception {
        // The OTG server config lists the accepted USB camera names, separated by semicolons, and
        // adds shooting mode 10 ("OTG") to the software's modes.
        return ScanSupport.startServer(data -> {
            JsonObject software = ScanSupport.software(data);
            software.addProperty("deviceNames", "S2i UVC Camera;USB Camera");
            software.getAsJsonArray("softwareShootingMode").add(
                    JsonParser.parseString("{\"id\": 10, \"shootingMode\": {\"id\": 10, \"name\": \"OTG\"}}"));
        });
    }

    /** Opens the UVC screen the intent asks for; the window gives the preview view its surface. */
    private static ActivityController<S2iNormalUvcActivity> openUvcScreen(Intent uvc) {
        // The screen is created first so its camera_view exists; the surface is set before start
        // and resume, as on the Camera2 screen.
        ActivityController<S2iNormalUvcActivity> controller = Robolectric.buildActivity(S2iNormalUvcActivity.class, uvc).create();
        ((TextureView) controller.get().findViewById(R.id.camera_view)).setSurfaceTexture(new SurfaceTexture(false));
        return controller.start().postCreate(null).resume().visible();
    }

    @Test
    public void usbCameraPluggedInOpensTheUvcScreenWhichDecodesWhatItSees() throws Exception {
        server = startOtgServer();
        Activity camera = ScanSupport.openCameraScreen();
        int[] luma = ScanSupport.lumaOf(StubServer.qrImage("10000001"), 640, 480, 240);
        int[] argb = new int[luma.length];
        for (int i = 0; i < luma.length; i++) {
            // Each grey value becomes an opaque ARGB pixel; for example, luma 255 gives
            // 0xffffffff.
            argb[i] = 0xff000000 | luma[i] << 16 | luma[i] << 8 | luma[i];
        }
        // The device name matches an entry in deviceNames, which is what lets plugging it in start
        // the UVC screen.
        USBMonitor.attachFakeCamera("S2i UVC Camera", Bitmap.createBitmap(argb, 640, 480, Bitmap.Config.ARGB_8888));
        Intent uvc = AppTestSupport.nextStarted(camera, 5000);
        assertNotNull("plugging the camera in opened nothing", uvc);
        assertEquals(S2iNormalUvcActivity.class.getName(), uvc.getComponent().getClassName());

        Activity screen = openUvcScreen(uvc).get();
        int records = server.decodeRecords().size();
        // The USB frame must reach the server within 8000; after that the result detail view must
        // be shown, and clicking it opens the result screen.
        assertTrue("no upload of the USB camera's frame", AppTestSupport.waitUntil(() -> server.decodeRecords().size() > records, 8000));
        assertTrue(AppTestSupport.waitUntil(() -> screen.findViewById(R.id.dec_result_detail).isShown(), 5000));
        screen.findViewById(R.id.dec_result_detail).performClick();
        assertGenuineResult(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void supportedUsbCameraBehindAnotherUsbDeviceIsStillOpened() throws Exception {
        server = startOtgServer();
        Activity camera = ScanSupport.openCameraScreen();
        // a device that is no supported camera is plugged in first
        USBMonitor.attachFakeCamera("USB Keyboard", cameraPicture("10000099"));
        USBMonitor.attachFakeCamera("S2i UVC Camera", cameraPicture("10000001"));
        Intent uvc = AppTestSupport.nextStarted(camera, 5000);
        assertNotNull("plugging the camera in opened nothing", uvc);
        // The unsupported device is attached first, yet the intent still leads to the UVC screen
        // for the listed camera.
        ActivityController<S2iNormalUvcActivity> controller = openUvcScreen(uvc);
        try {
            int records = server.decodeRecords().size();
            assertTrue("the supported camera was rejected", AppTestSupport.waitUntil(() -> server.decodeRecords().size() > records, 8000));
            // The newest record must carry the listed camera's code, not 10000099 from the
            // keyboard device.
            assertEquals("10000001", ScanSupport.lastRecord(server).get("codeText").getAsString());
        } finally {
            // its USB monitor would otherwise take the devices of the tests after it
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void headlessUsbCameraReportsTheDecodeToTheHost() throws Exception {
        // deviceNames is set, but no OTG mode is added, because no UVC screen is involved here.
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("deviceNames", "USB PC Camera;USB Camera"));
        ScanSupport.grantAll();
        // first a code the server does not know, then a registered one
        UsbDevice device = USBMonitor.attachFakeCamera("USB PC Camera", cameraPicture("10000099"));
        // the host: a result interface, a preview callback, the monitor started, detection switched on
        AtomicReference<SelvaRaResult> result = new AtomicReference<>();
        AtomicReference<Bitmap> preview = new AtomicReference<>();
        // The module's result interface is static, so the previous one is saved here and restored
        // in finally for later tests.
        SelvaRaResultInterface previous = SelvaRaModule.selvaRaResultInterface;
        SelvaRaModule.setSelvaRaResultInterface(new SelvaRaResultInterface() {
            @Override
            public void onSelvaRaResult(SelvaRaResult r) {
                result.set(r);
            }

            @Override
            public void onSelvaRaError(SelvaRaResultBase error) {
            }
        });
        S2iUvcUtils uvc = S2iUvcUtils.getInstance();
        uvc.setS2IUvcUtilsCallback(preview::set);
        try {
            int records = server.decodeRecords().size();
            // The record baseline is taken before the monitor starts, so any upload it causes
            // counts.
            uvc.initUsbMonitor(RuntimeEnvironment.getApplication(), null);
            // The test waits for startup requests to finish before detection is switched on.
            AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
            uvc.setSkipDetect(false);
            // The first upload carries the unknown code 10000099, and the test waits only for the
            // record, not for a host result.
            assertTrue("no upload of the unknown code", AppTestSupport.waitUntil(() -> server.decodeRecords().size() > records, 8000));
            // The device image is swapped to the registered code; only this frame must produce a
            // result for the host.
            USBMonitor.setDeviceImage(device, cameraPicture("10000001"));
            assertTrue("no result for the USB camera's frame", AppTestSupport.waitUntil(() -> result.get() != null, 8000));
            assertNotNull(preview.get());
            assertEquals("10000001", ScanSupport.lastRecord(server).get("codeText").getAsString());
            // The host result must report success, with the product name the stub server returns
            // for 10000001.
            assertEquals(S2iDecodeResultType.ENUM_RESULT_SUCCESS, result.get().resultCode);
            assertEquals("Demo Genuine Product", result.get().productName);
            assertNotNull("the host gets no uploaded picture", result.get().base64String);
        } finally {
            // S2iUvcUtils is a singleton from getInstance, so onDestroy in finally keeps its
            // monitor from carrying into later tests.
            uvc.onDestroy();
            SelvaRaModule.selvaRaResultInterface = previous;
        }
    }

    @Test
    public void headlessUsbCameraPluggedInAfterStartIsUsed() throws Exception {
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("deviceNames", "USB PC Camera;USB Camera"));
        ScanSupport.grantAll();
        S2iUvcUtils uvc = S2iUvcUtils.getInstance();
        // the host: a preview callback, and the monitor started before any camera is plugged in
        uvc.setS2IUvcUtilsCallback(bitmap -> { });
        try {
            uvc.initUsbMonitor(RuntimeEnvironment.getApplication(), null);
            AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
            uvc.setSkipDetect(false);
            // The baseline is taken after the monitor has started and its requests have drained,
            // so only the camera attached next can raise the count.
            int records = server.decodeRecords().size();
            USBMonitor.attachFakeCamera("USB PC Camera", cameraPicture("10000001"));
            assertTrue("the camera plugged in later is never used", AppTestSupport.waitUntil(() -> server.decodeRecords().size() > records, 8000));
            assertEquals("10000001", ScanSupport.lastRecord(server).get("codeText").getAsString());
        } finally {
            uvc.onDestroy();
        }
    }

    /** What the USB camera sees: the QR code of the text on a 640x480 picture. */
    private static Bitmap cameraPicture(String code) throws IOException {
        // lumaOf renders the code in 640x480 grey values, which are packed into opaque ARGB as in
        // the UVC screen test.
        int[] luma = ScanSupport.lumaOf(StubServer.qrImage(code), 640, 480, 240);
        int[] argb = new int[luma.length];
        for (int i = 0; i < luma.length; i++) {
            argb[i] = 0xff000000 | luma[i] << 16 | luma[i] << 8 | luma[i];
        }
        return Bitmap.createBitmap(argb, 640, 480, Bitmap.Config.ARGB_8888);
    }
}
