/*
 * Drives the camera screen, opened in QR or hidden-QR mode, with synthetic grey NV21 frames sent
 * through the preview callback the app registered. Each test then checks which activity the screen
 * starts and which extras it carries. A test starts a server, opens the screen through
 * ScanSupport, feeds frames and waits on the screen's next started intent; tearDown stops that
 * server. A blocked address raises a dialog instead, and scanning must go on after it.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.S2i.s2i.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.Code128Writer;
import com.selvara.activity.S2iBarcodeActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.activity.ScanMode.BaseScanMode.ScanModel;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** A plain QR code or bar code (QR mode, through the HMS scan kit stand-in) and a hidden QR code. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TurningBitmapShadow.class)
public class QrScanTest {
    /**
     * ScanSupport.open saves this mode string under the zoom-mode key before the screen opens, so
     * the screen starts in QR mode.
     */
    private static final String QR = ScanModel.ENUM_SCAN_STATE_QRCODE.toString();
    private StubServer server;
    private ScanSupport.Screen screen;

    @After
    public void tearDown() {
        server.stop();
    }

    /** Shows the QR-mode screen a QR code of the text (the focus box shows about half the frame's short side). */
    private Intent scan(String text) throws Exception {
        screen.show(text, 45);
        // This is null when nothing opened within the wait, and the blacklist test relies on that
        // null.
        return screen.next(5000);
    }

    @Test
    public void webAddressOpensTheWebViewAndOtherTextTheBarcodePage() throws Exception {
        server = AppTestSupport.startServer();
        screen = ScanSupport.open(QR);
        // The count is taken before any scan, and the last assertion compares against it to show
        // that neither code was uploaded.
        int records = server.decodeRecords().size();
        Intent web = scan("https://shop.example.com/item?id=42");
        assertNotNull(web);
        assertEquals(S2iWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://shop.example.com/item?id=42", web.getStringExtra("webSiteUrl"));

        // back from the web page
        screen.controller.pause().resume();
        // This text is scanned after the pause and resume. Text that is not a web address goes to
        // the barcode page under qrContent.
        Intent text = scan("Batch 2023-05, line 3");
        assertNotNull(text);
        assertEquals(S2iBarcodeActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Batch 2023-05, line 3", text.getStringExtra("qrContent"));
        // read on the phone: nothing uploaded
        assertEquals(records, server.decodeRecords().size());
    }

    @Test
    public void barCodeIsReadToo() throws Exception {
        server = AppTestSupport.startServer();
        screen = ScanSupport.open(QR);
        // Code 128, 2 px a module, across the screen as the user holds it: along the landscape frame's height
        BitMatrix bars = new Code128Writer().encode("0042", BarcodeFormat.CODE_128, 0, 0);
        int[] luma = new int[screen.width * screen.height];
        Arrays.fill(luma, 235);
        // This centres the code vertically, with each module taking two rows: for a height of 480
        // and a 100-column matrix, the bars fill rows 140 to 339.
        int y0 = (screen.height - 2 * bars.getWidth()) / 2;
        for (int y = 0; y < 2 * bars.getWidth(); y++) {
            // The bars fill a 60-pixel stripe around the centre column, so they run across the
            // frame and the code reads along its height.
            for (int x = screen.width / 2 - 30; x < screen.width / 2 + 30; x++) {
                // Module y/2 sets two rows, dark at 20 and light at 235, the same levels lumaOf
                // uses by default.
                luma[(y0 + y) * screen.width + x] = bars.get(y / 2, 0) ? 20 : 235;
            }
        }
        ScanSupport.feed(screen.view, ScanSupport.nv21(luma, screen.width, screen.height));
        Intent next = screen.next(5000);
        assertNotNull(next);
        assertEquals(S2iBarcodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0042", next.getStringExtra("qrContent"));
    }

    @Test
    public void blockedCodeShowsTheDialogAndScanningGoesOnAfterIt() throws Exception {
        // The server's software settings carry a QR blacklist entry that the first address scanned
        // below falls under.
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("qrcodeBlacklist", "https://bad.example"));
        screen = ScanSupport.open(QR);
        // The result is null because a blocked code opens no screen within the wait.
        assertNull(scan("https://bad.example/phish"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(screen.activity.getString(R.string.qrcode_blacklist_blocked), shadowOf(dialog).getMessage().toString());
        // Dismissing the dialog and idling the main looper lets its handler run before the next
        // frame is fed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent next = scan("https://good.example/");
        assertNotNull("no scan after the dialog", next);
        assertEquals("https://good.example/", next.getStringExtra("webSiteUrl"));
    }

    @Test
    public void hiddenCodeIsLiftedAndRead() throws Exception {
        server = AppTestSupport.startServer();
        screen = ScanSupport.open(ScanModel.ENUM_SCAN_STATE_HIDDEN_QRCODE.toString());
        // printed faintly: 12 grey levels between dark and light modules
        ScanSupport.feed(screen.view, ScanSupport.nv21(ScanSupport.lumaOf(StubServer.qrImage("HIDDEN-0001"), screen.width,
                screen.height, screen.height * 7 / 10, 150, 162), screen.width, screen.height));
        // The frame fed above holds the QR code at 7/10 of the frame height, with dark modules at
        // 150 and light at 162. The hidden mode has to read it across that 12-level contrast.
        Intent next = screen.next(5000);
        assertNotNull(next);
        assertEquals(S2iBarcodeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HIDDEN-0001", next.getStringExtra("qrContent"));
    }
}
