/*
 * Feeds camera preview frames to the Camera1 scan screen through ScanSupport and checks where each
 * scan leads: the success screen, the failure screen or the poor-image toast. It also checks the
 * decode records the StubServer keeps, including the shooting mode and text of each upload. A new
 * server is started for each test, and sticky EventBus events are removed first, because the
 * success test reads the sticky DecodeBaseMessage and must not find one left by another test.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.S2i.s2i.R;
import com.selvara.activity.S2iDecodeFailureActivity;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.activity.ScanMode.BaseScanMode.ScanModel;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.main.S2iClientManager;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/**
 * A nanogrid mark in Camera1 preview frames, in each nanogrid mode, through detection (the native
 * stand-in) and upload to the result or failure screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Camera1ScanTest {
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the camera screen in the saved mode (or the default) and shows it one frame with a QR code of the code. */
    private Intent scan(ScanModel savedMode, String code) throws Exception {
        // A null mode means no saved mode, so the screen uses its default; otherwise the enum's
        // toString is what is stored.
        ScanSupport.Screen screen = ScanSupport.open(savedMode == null ? null : savedMode.toString());
        screen.show(code);
        // Waits up to 8 s for the screen that follows the scan.
        Intent next = screen.next(8000);
        assertNotNull("no result screen", next);
        return next;
    }

    private int lastShootingMode() {
        // Shooting mode of the newest decode record on the server.
        return ScanSupport.lastRecord(server).get("shootingMode").getAsInt();
    }

    @Test
    public void macroModeMarkOpensTheGenuineResult() throws Exception {
        Intent next = scan(null, "10000001");
        assertEquals(S2iDecodeSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("10000001", ScanSupport.lastRecord(server).get("codeText").getAsString());
        // Each mode sends its own shooting mode: the default macro mode 1, loupe 2, S2I QR 7.
        assertEquals(1, lastShootingMode());
        // The sticky message kept for the result screen holds the decoded product and the image
        // that was sent.
        DecodeBaseMessage message = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class);
        assertEquals("Demo Genuine Product", message.getDecodersResponseModel().getNanogrid().getNanogridProduct().getName());
        assertNotNull(message.getImageBase64String());
    }

    @Test
    public void loupeMode() throws Exception {
        assertEquals(S2iDecodeSuccessActivity.class.getName(), scan(ScanModel.ENUM_SCAN_STATE_LUPE, "10000001").getComponent().getClassName());
        assertEquals(2, lastShootingMode());
    }

    @Test
    public void s2iQrModeSendsTheQrTextWithTheMark() throws Exception {
        scan(ScanModel.ENUM_SCAN_STATE_S2I_QRCODE, "10000001");
        assertEquals(7, lastShootingMode());
        assertTrue("no QR text sent", ScanSupport.lastRecord(server).has("qrcodeText"));
        assertEquals("10000001", ScanSupport.lastRecord(server).get("qrcodeText").getAsString());
    }

    @Test
    public void customModeWithNoMaskStored() throws Exception {
        // the host asks for the custom mode and has chosen no mask yet
        GlobInfo.setConfigValue(Constants.S2I_SCAN_CODE_KEY, ScanModel.ENUM_SCAN_STATE_CUSTOM.toString());
        // Even with no mask chosen, the custom mode still reaches the success screen.
        assertEquals(S2iDecodeSuccessActivity.class.getName(), scan(null, "10000001").getComponent().getClassName());
    }

    @Test
    public void blankFramesAreNotSentAndDetectionGoesOn() throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(null);
        // Baseline count, so that only records made by this test are compared.
        int records = server.decodeRecords().size();
        // A uniform mid-grey frame (every pixel 128) holds nothing to detect.
        int[] grey = new int[screen.width * screen.height];
        Arrays.fill(grey, 128);
        for (int i = 0; i < 5; i++) {
            ScanSupport.feed(screen.view, ScanSupport.nv21(grey, screen.width, screen.height));
            // The condition never holds, so this is a 100 ms pause that gives detection time to
            // run on each blank frame.
            AppTestSupport.waitUntil(() -> false, 100);
        }
        assertEquals("a blank frame was sent", records, server.decodeRecords().size());
        // the next frame holding a mark is found, cut out and sent
        assertTrue(screen.showUntilUploaded(ScanSupport.qrFrame("10000006", screen.width, screen.height), server));
        assertEquals("10000006", ScanSupport.lastRecord(server).get("codeText").getAsString());
    }

    @Test
    public void unregisteredCodeGivesTheRetryToastThenTheFailureScreen() throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(null);
        // A code the server does not know, reused for every upload below.
        byte[] frame = ScanSupport.qrFrame("99999999", screen.width, screen.height);
        int before = server.decodeRecords().size();
        ScanSupport.feed(screen.view, frame);
        assertTrue(AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 8000));
        assertEquals(screen.activity.getString(R.string.msg_image_poor), ShadowToast.getTextOfLatestToast());
        // The first failed upload only shows the toast and does not move to another screen.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
        // the error limit (maxDecodeErrorNum 3 in the stand-in's data) opens the failure screen
        assertTrue(screen.showUntilUploaded(frame, server));
        assertTrue(screen.showUntilUploaded(frame, server));
        Intent next = screen.next(8000);
        assertNotNull(next);
        assertEquals(S2iDecodeFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(before + 3, server.decodeRecords().size());
    }

    @Test
    public void scanGoesOnAfterTheServerAsksForClientInitAgain() throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(null);
        // the server forgets the device: the next upload is answered 463 and the app runs clientinit again
        server.stop();
        server = AppTestSupport.startServer();
        byte[] frame = ScanSupport.qrFrame("10000001", screen.width, screen.height);
        ScanSupport.feed(screen.view, frame);
        // Waits until the device is registered again under this app's UUID, which shows that
        // client init ran again.
        AppTestSupport.waitUntil(() -> server.device(GlobInfo.getUUID(screen.activity, false)) != null, 8000);
        // The queue must be empty so that the re-init has finished before the frame is shown
        // again.
        AppTestSupport.waitUntil(() -> S2iClientManager.runningRequestQueue.isEmpty(), 5000);
        assertTrue("no upload after the 463", screen.showUntilUploaded(frame, server));
    }
}
