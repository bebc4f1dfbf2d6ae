/*
 * Checks the settings area's help, contact, privacy, agreement and open-source licence pages. Each
 * test reaches a page from a view id with fromHub, takes the activity started next with follow,
 * and compares title(page) and the URL loaded by its WebView with values from the app's strings,
 * GlobInfo or the shipped licence asset. One test edits GlobInfo's static appConfig to add a help
 * video, and another rebuilds the app with a single shooting mode through restartWith. A third
 * makes activity resolution strict to model a device without a dialer.
 */
package com.selvara.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.google.gson.JsonArray;
import com.selvara.s2ioem.activity.OemWebViewActivity;
import com.selvara.s2ioem.activity.S2iPrivacyActivity;
import com.selvara.util.GlobInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.util.Scanner;

/** Help, contact, privacy and agreement pages, open-source licences. */
public class HelpPagesTest extends SettingsTestBase {

    @Test
    public void helpListOpensTheMacroAndMagnifierPages() throws Exception {
        // With no help video configured, the video entry stays hidden.
        S2iHelpActivity help = fromHub(R.id.help, S2iHelpActivity.class);
        assertEquals(View.GONE, help.findViewById(R.id.c_Help_video).getVisibility());
        help.findViewById(R.id.c_Help1).performClick();
        S2iHelpDetailActivity macro = follow(help, S2iHelpDetailActivity.class);
        assertEquals("Macro mode", title(macro));
        // The macro page shows the angle view and hides the base view; the magnifier page below
        // shows the reverse.
        assertEquals(View.VISIBLE, macro.findViewById(R.id.c_AngleView).getVisibility());
        assertEquals(View.GONE, macro.findViewById(R.id.c_BaseView).getVisibility());

        help.findViewById(R.id.c_Help2).performClick();
        S2iHelpDetailActivity lupe = follow(help, S2iHelpDetailActivity.class);
        assertEquals("Magnifier mode", title(lupe));
        assertEquals(View.VISIBLE, lupe.findViewById(R.id.c_BaseView).getVisibility());
        assertEquals(View.GONE, lupe.findViewById(R.id.c_AngleView).getVisibility());
    }

    @Test
    public void contactPrivacyAndAgreementPages() throws Exception {
        S2iContactActivity contact = fromHub(R.id.ContactUs, S2iContactActivity.class);
        contact.findViewById(R.id.ll_website).performClick();
        // The website row's page must load exactly the URL held in the contact website string
        // resource.
        assertEquals(app.getString(R.string.lbl_contact_website_url), loaded(follow(contact, S2iWebViewActivity.class), R.id.wv_web));

        S2iProtocolActivity privacy = fromHub(R.id.c_MZSM, S2iProtocolActivity.class);
        assertEquals("Privacy Policy", title(privacy));
        assertEquals(GlobInfo.getPrivacyUrl(app), loaded(privacy, R.id.webview_protocol));
        S2iWebViewActivity agreement = fromHub(R.id.user_agreement_in, S2iWebViewActivity.class);
        assertEquals("User Agreement", title(agreement));
        assertEquals(GlobInfo.getUserAgreement(app), loaded(agreement, R.id.wv_web));

        // the first-run privacy screen's links open the same pages in OemWebViewActivity
        S2iPrivacyActivity first = start(S2iPrivacyActivity.class, new Intent(app, S2iPrivacyActivity.class));
        TextView bottom = first.findViewById(R.id.tv_privacy_bottom_text);
        // Every ClickableSpan over the whole text; the first of the two opens the privacy page.
        ClickableSpan[] links = ((Spanned) bottom.getText()).getSpans(0, bottom.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The span is clicked with the text view as its widget, as a tap on the link would do.
        links[0].onClick(bottom);
        OemWebViewActivity page = follow(first, OemWebViewActivity.class);
        assertEquals(app.getString(R.string.privacy_title), title(page));
        assertEquals(GlobInfo.getPrivacyUrl(app), loaded(page, R.id.wv_web));
    }

    @Test
    public void openSourceLicences() throws Exception {
        JSONArray shipped;
        try (InputStream in = app.getAssets().open("openResourceLicenses.json")) {
            // The "\\A" delimiter matches only the start of input, so next() returns the whole
            // asset as one string.
            shipped = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        S2iOpenSourceLicensesActivity licences = fromHub(R.id.openLicenses, S2iOpenSourceLicensesActivity.class);
        ListView list = licences.findViewById(R.id.openSourceLicenses);
        // One list row per JSON entry in the asset.
        assertEquals(shipped.length(), list.getAdapter().getCount());
        // Index 1 is used, so the asset must hold at least two entries.
        JSONObject second = shipped.getJSONObject(1);
        // A null convertView makes the adapter build a fresh row view for position 1.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(second.getString("name"), ((TextView) row.findViewById(R.id.openLicensesName)).getText().toString());
        assertEquals(second.getString("license"), ((TextView) row.findViewById(R.id.openLicense)).getText().toString());

        // Clicks position 1, so the started page must show that entry's name and load its link.
        list.performItemClick(row, 1, 1);
        S2iWebViewActivity page = follow(licences, S2iWebViewActivity.class);
        assertEquals(second.getString("name"), title(page));
        assertEquals(second.getString("link"), loaded(page, R.id.wv_web));
    }

    @Test
    public void helpVideoPageWhenTheAppHasOne() throws Exception {
        // an app configuration that ships a help video
        String video = server.baseUrl() + "/pages/product.html";
        // The returned value is ignored. The getter runs first so GlobInfo has set up appConfig
        // before the test reads that static field by reflection and adds helpVideoUrl to it in
        // place.
        GlobInfo.getHelpVideoUrl(app);
        ((JSONObject) ReflectionHelpers.getStaticField(GlobInfo.class, "appConfig")).put("helpVideoUrl", video);
        S2iHelpActivity help = fromHub(R.id.help, S2iHelpActivity.class);
        help.findViewById(R.id.c_Help_video).performClick();
        S2iHelpVideoWebActivity page = follow(help, S2iHelpVideoWebActivity.class);
        assertEquals(app.getString(R.string.s2i_help_video), title(page));
        assertEquals(video, loaded(page, R.id.s2i_help_video_webView));
    }

    @Test
    public void aSingleModeGoesStraightToItsHelpPage() throws Exception {
        // an app with the magnifier mode only
        restartWith(software -> {
            JsonArray modes = software.getAsJsonArray("softwareShootingMode");
            JsonArray lupe = new JsonArray();
            lupe.add(modes.get(1));
            software.add("softwareShootingMode", lupe);
        });
        // With only one mode, the help entry opens that mode's detail page directly instead of the
        // list.
        S2iHelpDetailActivity lupe = fromHub(R.id.help, S2iHelpDetailActivity.class);
        assertEquals("Magnifier mode", title(lupe));
        assertEquals(View.VISIBLE, lupe.findViewById(R.id.c_BaseView).getVisibility());
    }

    @Test
    public void phoneRowOnADeviceWithoutADialer() throws Exception {
        S2iContactActivity contact = fromHub(R.id.ContactUs, S2iContactActivity.class);
        // a Wi-Fi tablet: no app answers ACTION_DIAL
        shadowOf(app).checkActivities(true);
        contact.findViewById(R.id.ll_phone).performClick();
        assertFalse(contact.isFinishing());
    }
}
