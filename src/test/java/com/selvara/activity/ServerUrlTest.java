/*
 * Tests the server-URL list screen reached from the scan settings: adding an address through the
 * title-bar dialog, choosing a row, and deleting added rows. A second StubServer, started before
 * and stopped after each test, is the server that gets added and chosen, while the base class's
 * server is the one in use at the start. Rows are read straight from the ListView adapter.
 * Choosing a row waits for the screen to finish and then idles, so the client init the choice
 * starts has answered before the assertions run.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.S2i.s2i.R;
import com.selvara.main.S2iClientManager;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.GlobInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The server-URL screen (from the scan settings): choose, add, delete, and client init on the chosen one. */
public class ServerUrlTest extends SettingsTestBase {

    /**
     * Second server per test; its webServiceUrl is the address the tests add and choose.
     */
    private StubServer other;

    @Before
    public void startOther() throws Exception {
        other = StubServer.start(0);
    }

    @After
    public void stopOther() {
        other.stop();
    }

    /**
     * Opens the scan settings, taps the URL row and builds the screen it starts; follow fails if a
     * different screen was started.
     */
    private S2iSettingServerUrlActivity openFromScanSettings() throws InterruptedException {
        S2iScanSettingActivity scan = start(S2iScanSettingActivity.class);
        scan.findViewById(R.id.llayout_url).performClick();
        return follow(scan, S2iSettingServerUrlActivity.class);
    }

    /**
     * Asks the adapter for a new view (convertView null), so a row can be inspected or tapped
     * whether or not the ListView has laid it out.
     */
    private static View row(S2iSettingServerUrlActivity screen, int position) {
        ListView list = screen.findViewById(R.id.urlistView);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Counts the adapter's items, not the children on screen, so rows that are not yet laid out
     * still count.
     */
    private static int rows(S2iSettingServerUrlActivity screen) {
        return ((ListView) screen.findViewById(R.id.urlistView)).getAdapter().getCount();
    }

    /** Adds a server through the title bar's "+" dialog, which offers the address in use. */
    private static void add(S2iSettingServerUrlActivity screen, String url) {
        // The title-bar button opens the add dialog; the next assertion requires it to be
        // prefilled with the address the client currently uses.
        screen.findViewById(R.id.nacigation_img_refrush).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText text = dialog.findViewById(R.id.modify_et_url);
        assertEquals(S2iClientManager.getWebServiceUrl(), text.getText().toString());
        text.setText(url);
        dialog.findViewById(R.id.modify_tip_btn_ok).performClick();
    }

    /**
     * Tapping a row closes the screen; waits up to 5000 ms for that, then idles so work posted on
     * the main looper (the client init) runs.
     */
    private static void choose(S2iSettingServerUrlActivity screen, int position) throws InterruptedException {
        row(screen, position).findViewById(R.id.itemLinearLayout).performClick();
        assertTrue(AppTestSupport.waitUntil(screen::isFinishing, 5000));
        AppTestSupport.idle();
    }

    @Test
    public void addChooseAndDeleteAServer() throws Exception {
        S2iSettingServerUrlActivity screen = openFromScanSettings();
        AppTestSupport.idle();
        assertEquals("3", ShadowToast.getTextOfLatestToast());
        add(screen, other.webServiceUrl());
        // The three rows present on opening plus the added one.
        assertEquals(4, rows(screen));
        ListView list = screen.findViewById(R.id.urlistView);
        AppTestSupport.idle();
        // After idling, the ListView has laid out four children, which checks that the added row
        // is drawn and not only counted.
        assertEquals("the added row is not shown", 4, list.getChildCount());
        // Added rows (index 3 onward) show a delete button; the first three rows keep it GONE, as
        // the last test checks.
        assertEquals(View.VISIBLE, row(screen, 3).findViewById(R.id.itemDelete).getVisibility());

        // Choosing stores the address in WEB_URL and in the client manager, and the saved server
        // list holds only the added address, not the three rows present on opening.
        choose(screen, 3);
        assertEquals(other.webServiceUrl(), GlobInfo.getConfigValue("WEB_URL", ""));
        assertEquals(other.webServiceUrl(), S2iClientManager.getWebServiceUrl());
        assertEquals(Collections.singletonList(other.webServiceUrl()), GlobInfo.getServerUrlList());
        // the client init went to the chosen server
        assertNotNull(other.device(GlobInfo.getUUID(app, false)));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());

        // Reopening still shows four rows, so the added address was saved and not only held by the
        // closed screen.
        screen = openFromScanSettings();
        assertEquals(4, rows(screen));
        // Deleting the added row drops the count back to 3; after leaving with back, the saved
        // list is empty.
        row(screen, 3).findViewById(R.id.itemDelete).performClick();
        assertEquals(3, rows(screen));
        screen.findViewById(R.id.navigation_btn_back).performClick();
        assertTrue(AppTestSupport.waitUntil(screen::isFinishing, 5000));
        assertTrue(GlobInfo.getServerUrlList().isEmpty());
    }

    /**
     * Logs in against the base server first, so the chosen server receives a token it does not
     * know.
     */
    @Test
    public void choosingAServerThatDoesNotKnowTheUserLogsOut() throws Exception {
        logIn("demo_admin", "admin123");
        S2iSettingServerUrlActivity screen = openFromScanSettings();
        add(screen, other.webServiceUrl());
        choose(screen, 3);
        // the other server answered 401 to the user's token: logged out, then initialised without the user
        assertEquals(false, GlobInfo.getConfigValue(GlobInfo.USER_AUTO_LOGIN, true));
        assertEquals("", GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "x"));
        assertNotNull(other.device(GlobInfo.getUUID(app, false)));
        // This toast differs from the one in the first test, where no user was logged in.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
    }

    /**
     * Only rows added by the user can be deleted; the three present on opening have no delete
     * button.
     */
    @Test
    public void onlyAddressesWithASchemeAreAddedAndOnlyAddedOnesDeleted() throws Exception {
        S2iSettingServerUrlActivity screen = openFromScanSettings();
        for (int i = 0; i < 3; i++) {
            assertEquals(View.GONE, row(screen, i).findViewById(R.id.itemDelete).getVisibility());
        }
        // An address without a scheme is refused: a toast names the problem, the dialog stays open
        // and no row is added.
        add(screen, "127.0.0.1:1234/api/svc");
        assertEquals(app.getString(R.string.input_correct_url), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals(3, rows(screen));
        screen.findViewById(R.id.navigation_btn_back).performClick();
        assertTrue(AppTestSupport.waitUntil(screen::isFinishing, 5000));
        // Leaving with back keeps the base server as the client's address and saves no list.
        assertEquals(server.webServiceUrl(), S2iClientManager.getWebServiceUrl());
        assertTrue(GlobInfo.getServerUrlList().isEmpty());
    }
}
