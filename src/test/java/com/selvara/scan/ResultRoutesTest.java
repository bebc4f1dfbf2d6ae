/*
 * Checks the branches a camera-screen scan takes once a frame is sent to the server. Each product
 * code must open the result screen its answer calls for, and a poor-picture answer must show only
 * a toast. A missing network or a forced GPS without a fix must keep the frame from being uploaded
 * and raise a dialog. After that dialog, feeding the last frame again must upload it. Each test
 * starts its own server, and setUp clears sticky EventBus events first.
 */
package com.selvara.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.selvara.activity.S2iContractDecActivity;
import com.selvara.activity.S2iFaceValidateActivity;
import com.selvara.activity.S2iGuomiSuccessActivity;
import com.selvara.activity.S2iNewDecIdentityCardActivity;
import com.selvara.activity.S2iNewDecTraceAllActivity;
import com.selvara.activity.S2iNewNameCardActivity;
import com.selvara.activity.S2iWebViewActivity;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The branches a nanogrid scan rests on: the result routes of showNewSendResult, the network and GPS gates. */
@RunWith(RobolectricTestRunner.class)
public class ResultRoutesTest {
    private StubServer server;

    @Before
    public void setUp() {
        // The default EventBus keeps sticky events for the whole process, so a sticky event left
        // by an earlier test could otherwise reach this test's new screen.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void eachProductOpensTheScreenItsResultTypeCallsFor() throws Exception {
        server = AppTestSupport.startServer();
        // Passing null leaves the saved scan mode as it is.
        ScanSupport.Screen screen = ScanSupport.open(null);
        // The screens are listed in the order of the product codes below: entry i is the screen
        // for code i + 2.
        Class<?>[] routes = {S2iNewDecIdentityCardActivity.class, S2iNewNameCardActivity.class, S2iFaceValidateActivity.class,
                S2iContractDecActivity.class, S2iNewDecTraceAllActivity.class, S2iGuomiSuccessActivity.class, S2iWebViewActivity.class};
        // products 2 to 8 of the stand-in: result types 1 to 5, a GuoMi certificate, a web result
        for (int i = 0; i < routes.length; i++) {
            // Since i + 2 stays a single digit, the codes run from 10000002 for i = 0 to 10000008
            // for i = 6.
            String code = "1000000" + (i + 2);
            screen.show(code);
            // The wait is longer than in the QR tests, since each code goes to the server and back
            // before a screen opens.
            Intent next = screen.next(8000);
            assertNotNull("nothing opened for " + code, next);
            // Using the code as the message names the product whose route failed.
            assertEquals(code, routes[i].getName(), next.getComponent().getClassName());
            if (routes[i] == S2iWebViewActivity.class) {
                // The web result points into the running server, so the expected address is built
                // from baseUrl.
                assertEquals(server.baseUrl() + "/pages/product.html", next.getStringExtra("webSiteUrl"));
            }
            if (routes[i] == S2iContractDecActivity.class) {
                assertNotNull(next.getSerializableExtra("pdfDetail"));
            }
            if (routes[i] == S2iGuomiSuccessActivity.class) {
                // the certificate screen shows the code and the certificate's rows
                Activity guomi = Robolectric.buildActivity(S2iGuomiSuccessActivity.class, next).setup().get();
                List<String> values = new ArrayList<>();
                // Only TraceItemInfoData rows are collected; other row types in the adapter are
                // skipped.
                for (Object row : ((BaseQuickAdapter<?, ?>) ((RecyclerView) guomi.findViewById(R.id.rv_dec_trace)).getAdapter()).getData()) {
                    if (row instanceof TraceItemInfoData) {
                        values.add(((TraceItemInfoData) row).getValue());
                    }
                }
                // containsAll ignores order and extra rows, and the collected values form the
                // failure message.
                assertTrue(values.toString(), values.containsAll(List.of("0001100000070007", "SM2加密", "SM2-DEMO-0007")));
            }
            // back from the result screen
            screen.controller.pause().resume();
        }
        // a suspicious code (result 1) only asks for another picture
        screen.show("10000009");
        assertTrue(AppTestSupport.waitUntil(() -> ShadowToast.getLatestToast() != null, 8000));
        assertEquals(screen.activity.getString(R.string.msg_image_poor), ShadowToast.getTextOfLatestToast());
        // The poor-picture answer starts no screen.
        assertNull(shadowOf(screen.activity).getNextStartedActivity());
    }

    @Test
    public void withoutNetworkATipIsShownAndTheScanGoesOnOnceItIsBack() throws Exception {
        server = AppTestSupport.startServer();
        ScanSupport.Screen screen = ScanSupport.open(null);
        int records = server.decodeRecords().size();
        ConnectivityManager cm = (ConnectivityManager) screen.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is kept so it can be restored; setting null makes the app see no
        // active network.
        NetworkInfo network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        screen.show("10000001");
        // This polls the app's own tip flag, which ScanSupport clears before opening the screen.
        assertTrue(AppTestSupport.waitUntil(GlobInfo::isTipDialogShow, 5000));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.activity.getString(R.string.net_error), shadowOf(dialog).getMessage().toString());
        // An unchanged record count shows the frame was held back rather than sent.
        assertEquals(records, server.decodeRecords().size());

        // The network is restored before the button click, so the retry after the dialog finds a
        // connection.
        shadowOf(cm).setActiveNetworkInfo(network);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        // The frame last made by show is fed again and again until the server logs a new decode
        // record.
        assertTrue("no scan after the network came back", screen.showUntilUploaded(ScanSupport.lastFrame(), server));
        assertNotNull(screen.next(8000));
    }

    @Test
    public void forcedGpsWithoutAFixShowsTheGpsDialogInsteadOfUploading() throws Exception {
        server = ScanSupport.startServer(data -> ScanSupport.software(data).addProperty("gps", true));
        ScanSupport.Screen screen = ScanSupport.open(null);
        int records = server.decodeRecords().size();
        // With both coordinates at 0, the forced-GPS check holds the upload back and shows its
        // dialog.
        GlobInfo.setLatitude(0);
        GlobInfo.setLongitude(0);
        screen.show("10000001");
        // The GPS prompt is read as a plain Dialog and found below by its location_tip_btn_ok
        // button.
        assertTrue(AppTestSupport.waitUntil(() -> ShadowAlertDialog.getLatestDialog() != null, 5000));
        Dialog dialog = ShadowAlertDialog.getLatestDialog();
        // An unchanged record count shows the frame was not uploaded while the dialog was up.
        assertEquals(records, server.decodeRecords().size());

        // with a fix the scan goes on
        dialog.findViewById(R.id.location_tip_btn_ok).performClick();
        // Non-zero coordinates are set after the click, and then the last frame is fed until it is
        // uploaded.
        GlobInfo.setLatitude(22.54);
        GlobInfo.setLongitude(114.06);
        assertTrue("no scan after the GPS dialog", screen.showUntilUploaded(ScanSupport.lastFrame(), server));
        assertNotNull(screen.next(8000));
    }
}
