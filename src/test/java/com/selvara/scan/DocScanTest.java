/*
 * Robolectric tests that scan codes in the document and seal modes and check which result screen
 * opens and what the stub server logged for the upload. Each test starts its own stub server, and
 * tearDown stops it. The `scan` helper opens the camera screen in a mode, shows it one code frame
 * and returns the class of the screen started next. `message()` reads the sticky DocResultMessage
 * posted during the run, so setUp clears older sticky events first.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.selvara.activity.S2iDocFailureActivity;
import com.selvara.activity.S2iDocSuccessActivity;
import com.selvara.activity.S2iGuomiSuccessActivity;
import com.selvara.activity.ScanMode.BaseScanMode.ScanModel;
import com.selvara.eventbus.message.DocResultMessage;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Random;

/** Document (datagrid) and seal codes, through POST /datagriddecoders, to the document, GuoMi and failure screens. */
@RunWith(RobolectricTestRunner.class)
public class DocScanTest {
    private static final String DOC = ScanModel.ENUM_SCAN_STATE_DOC.toString();
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = AppTestSupport.startServer();
        // Without this, a DocResultMessage left sticky by an earlier test could be read by
        // message() and hide a missing post in this one.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the camera screen in the saved mode, shows it a frame with a QR code of the code; the screen that opened. */
    private String scan(String mode, String code) throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(mode);
        screen.show(code);
        // A null intent means no screen was started within the bound of 8000.
        Intent next = screen.next(8000);
        assertNotNull("no result screen", next);
        return next.getComponent().getClassName();
    }

    private static DocResultMessage message() {
        return EventBus.getDefault().getStickyEvent(DocResultMessage.class);
    }

    @Test
    public void guoMiCertificateOpensTheGuoMiResult() throws Exception {
        assertEquals(S2iGuomiSuccessActivity.class.getName(), scan(DOC, "10000007"));
        // lastRecord reads the newest decode record the stub server logged, so this checks the
        // upload made by this scan.
        assertEquals(5, ScanSupport.lastRecord(server).get("shootingMode").getAsInt());
        assertEquals("SM2", message().getGuoMiCertificate().getAlgorithm());
    }

    @Test
    public void unreadablePicturesCountUpToTheErrorLimit() throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(DOC);
        // a printed pattern without a readable code: the server answers 525
        int[] luma = new int[screen.width * screen.height];
        // A fixed seed gives the same noisy frame on every run.
        Random random = new Random(7);
        for (int i = 0; i < luma.length; i++) {
            int x = i % screen.width;
            int y = i / screen.width;
            // The frame is a checkerboard of 6x6-pixel cells, and about one pixel in four is
            // flipped. For example, pixel (0,0) lies in an even cell, so it is dark (30) unless
            // nextInt(4) returns 0, which turns it light (220).
            luma[i] = ((x / 6 + y / 6) % 2 == 0) != (random.nextInt(4) == 0) ? 30 : 220;
        }
        byte[] frame = ScanSupport.nv21(luma, screen.width, screen.height);
        // The loop runs for i = 1 and 2, so two unreadable uploads must leave the screen in place;
        // the third upload, below, must open the failure screen.
        for (int i = 1; i < 3; i++) {
            assertTrue("no upload " + i, screen.showUntilUploaded(frame, server));
            AppTestSupport.idle();
            // getNextStartedActivity consumes the started intent, so each pass sees only what this
            // upload caused.
            assertNull("failure screen before the limit", shadowOf(screen.activity).getNextStartedActivity());
        }
        assertTrue(screen.showUntilUploaded(frame, server));
        Intent next = screen.next(8000);
        assertNotNull(next);
        assertEquals(S2iDocFailureActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0_0", next.getStringExtra("decodeInfo"));
    }

    @Test
    public void sealCodeIsSentOnlyAtFullScore() throws Exception {
        ScanSupport.Screen screen = ScanSupport.open(ScanModel.ENUM_SCAN_STATE_S2I_SEAL_CODE.toString());
        // This baseline count lets the check after the loop prove that none of the soft frames was
        // uploaded.
        int records = server.decodeRecords().size();
        // sharp enough to be found (state 9), not enough for a score of 100
        byte[] soft = ScanSupport.nv21(ScanSupport.lumaOf(StubServer.qrImage("10000010"), screen.width, screen.height,
                screen.height * 7 / 10, 93, 163), screen.width, screen.height);
        for (int i = 0; i < 5; i++) {
            ScanSupport.feed(screen.view, soft);
            // The condition never holds, so the call only serves as a pause between frames.
            AppTestSupport.waitUntil(() -> false, 200);
        }
        assertEquals("a seal below full score was sent", records, server.decodeRecords().size());
        screen.show("10000010");
        Intent next = screen.next(8000);
        assertNotNull("the seal scan stalled", next);
        assertEquals(S2iDocSuccessActivity.class.getName(), next.getComponent().getClassName());
        // The record of the sharp frame carries shooting mode 9, not 5 as in the document test.
        assertEquals(9, ScanSupport.lastRecord(server).get("shootingMode").getAsInt());
    }
}
