/*
 * Drives the app's result screens end to end under Robolectric. Each test scans a code string
 * through the camera activity with ResultSupport.scan, which returns the intent the camera would
 * start, or null when it opens nothing. The test then opens the target activity with that intent
 * and checks its trace rows, the intents it starts and the URLs its web views load. Expected URLs
 * are built from the Backend rule's server baseUrl. One test edits the sticky DecodeBaseMessage
 * that the scan left on the EventBus before opening the result, so the screen opened next shows
 * the edited times.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.first;
import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.rows;
import static com.selvara.activity.ResultSupport.scan;
import static com.selvara.activity.ResultSupport.tapInRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.trace.TraceItemAddressInfoData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageButtonData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.testing.AppTestSupport;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

/** Genuine result and failure result, as the camera screen opens them after the stand-in's answer. */
@RunWith(RobolectricTestRunner.class)
public class GenuineResultTest {

    /**
     * A JUnit rule, so every test gets its own backend, and URLs are compared against that run's
     * baseUrl.
     */
    @Rule
    public final ResultSupport.Backend backend = new ResultSupport.Backend();
    /**
     * Recreated in setUp before every test, so scan counts and state do not carry over between
     * tests.
     */
    private S2iCameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = ResultSupport.camera();
    }

    @Test
    public void genuineProductShowsItsRowsPlaceChartAndMarketingPage() throws Exception {
        // Latitude and longitude are set before the scan; the map intent checked below carries
        // them.
        GlobInfo.setLatitude(22.54);
        GlobInfo.setLongitude(114.05);
        // USER_ROlE is set to 1 before scanning, so the result screen sees this role when it is
        // built from the scan.
        GlobInfo.setConfigValue(GlobInfo.USER_ROlE, 1);
        Intent intent = scan(camera, "10000001");
        // as decoded at 15:30: this decode, the newest of the product's scans
        NanogridDecodersResponseModel decoded = EventBus.getDefault().getStickyEvent(DecodeBaseMessage.class).getDecodersResponseModel();
        // GregorianCalendar months are zero-based, so month 10 is November, which is why the
        // history row below reads "2023-11-14 15:30:00".
        decoded.setCreateTime(new GregorianCalendar(2023, 10, 14, 15, 30, 0).getTimeInMillis());
        // The first decode info gets the same instant as the create time, so the history row and
        // the row texts agree on 15:30:00.
        decoded.getDecodeRecord().getDecodeInfos().get(0).setTime(new Date(decoded.getCreateTime()));
        S2iDecodeSuccessActivity result = open(S2iDecodeSuccessActivity.class, intent);

        // The adapter data of the trace recycler; first(rows, type) picks the first row of the
        // given class.
        List<MultiItemEntity> rows = rows(result, R.id.rv_dec_trace);
        assertEquals(backend.server.baseUrl() + "/api/files/images/genuine-success.png", first(rows, TraceItemImageData.class).getImages().get(0));
        List<String> texts = ResultSupport.texts(rows);
        // containsAll ignores order and extra rows; the message prints every row text when a check
        // fails.
        assertTrue(texts.toString(), texts.containsAll(List.of("Genuine product, thank you for checking",
                "Genuine demo product, batch 2023-05", "0001100000010001", "Selvara Demo Brand")));
        assertEquals("9f2c4e1a7b3d5f60a1b2c3d4e5f60718293a4b5c6d7e8f90a1b2c3d4e5f60718", first(rows, TraceItemBlockChainData.class).getDataHash());
        // The history time is the instant set above, formatted as year-month-day
        // hours:minutes:seconds.
        assertEquals("2023-11-14 15:30:00", first(rows, TraceItemHistoryData.class).getTime());
        assertTrue(texts.toString(), texts.contains("2023-11-14 15:30:00"));

        // the place of the decode opens the map screen
        tapInRow(result, R.id.rv_dec_trace, rows.indexOf(first(rows, TraceItemAddressInfoData.class)), R.id.tv_s2i_decode_address_info_detail);
        Intent map = shadowOf(result).getNextStartedActivity();
        // "lat_lan" holds longitude first, then latitude: 114.05 and 22.54 as set at the top.
        assertEquals("114.05,22.54", map.getStringExtra("lat_lan"));
        open(S2iIMapActivity.class, map);

        // The chart button row is found the same way; its URL is the CHART_SERVER config value,
        // then "//", then the code number shown in the rows.
        tapInRow(result, R.id.rv_dec_trace, rows.indexOf(first(rows, TraceItemImageButtonData.class)), R.id.s2i_view_chart_button_background);
        assertEquals(GlobInfo.getConfigValue("CHART_SERVER", "") + "//0001100000010001",
                shadowOf(result).getNextStartedActivity().getStringExtra("webSiteUrl"));

        result.findViewById(R.id.btn_dec_trace_more).performClick();
        // The "more" button starts a web page activity, which is then opened to check the URL its
        // WebView loaded.
        S2iWebViewActivity page = open(S2iWebViewActivity.class, shadowOf(result).getNextStartedActivity());
        assertEquals(backend.server.baseUrl() + "/pages/product.html", shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());
    }

    @Test
    public void voiceIsDownloadedIntoTheExistingFolderAndPlayed() throws Exception {
        // an earlier result left the voice folder behind
        File folder = new File(camera.getFilesDir(), Constants.MUSIC_DIR_PATCH);
        // mkdirs returns false for a folder that already exists, so isDirectory covers that case;
        // either way the folder is present before the result opens.
        assertTrue(folder.mkdirs() || folder.isDirectory());
        S2iDecodeSuccessActivity result = open(S2iDecodeSuccessActivity.class, scan(camera, "10000001"));

        File voice = new File(folder, "success.wav");
        // The same voice file is fetched straight from the server to compare bytes.
        byte[] served = ResultSupport.get(backend.server.baseUrl() + "/api/files/voice/success.wav");
        // The download runs in the background; this waits up to 5000 ms for the file on disk to
        // reach the served length before comparing contents.
        AppTestSupport.waitUntil(() -> voice.length() == served.length, 5000);
        assertArrayEquals(served, Files.readAllBytes(voice.toPath()));
        assertEquals(View.VISIBLE, result.findViewById(R.id.base_dec_img_voice).getVisibility());
    }

    @Test
    public void resultWithoutVoiceIsReadAloud() throws Exception {
        // the phone's speech engine speaks Chinese
        ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
        // This code's result carries no voice file, so the screen falls back to speech.
        open(S2iDecodeSuccessActivity.class, scan(camera, "10000010"));
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The init listener is invoked by hand with SUCCESS; only after that callback does the
        // screen speak, and the last spoken text is checked.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("Certificate of origin CO-2023-0010", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void thirdUnreadablePictureOpensFailureWithFeedback() throws Exception {
        // The first two unreadable scans open nothing; only the third opens the failure screen.
        assertNull(scan(camera, "not a product"));
        assertNull(scan(camera, "not a product"));
        S2iDecodeFailureActivity failure = open(S2iDecodeFailureActivity.class, scan(camera, "not a product"));

        List<MultiItemEntity> rows = rows(failure, R.id.rv_dec_trace);
        assertEquals("This code is not registered", first(rows, TraceItemDescriptionData.class).getContent());
        Button feedback = failure.findViewById(R.id.new_dec_result_btn_feedback);
        assertEquals(View.VISIBLE, feedback.getVisibility());
        feedback.performClick();
        // The newest decode record the server holds belongs to the third scan; its id must appear
        // in the questionnaire URL.
        long decodeId = backend.server.decodeRecords().get(backend.server.decodeRecords().size() - 1).get("id").getAsLong();
        FeedbackWebActivity page = open(FeedbackWebActivity.class, shadowOf(failure).getNextStartedActivity());
        assertEquals(backend.server.baseUrl() + "/pages/questionnaire.html?decodeId=" + decodeId,
                shadowOf((WebView) page.findViewById(R.id.wv_web)).getLastLoadedUrl());

        // The detail button closes the failure screen rather than starting another one.
        failure.findViewById(R.id.new_dec_result_btn_detail).performClick();
        assertTrue(failure.isFinishing());
    }

    @Test
    public void feedbackPhotoFromACameraAnsweringWithoutDataReachesThePage() throws Exception {
        // The page is opened directly, with a URL ending in "decodeId=" and DECODE_ID set to 7.
        FeedbackWebActivity page = open(FeedbackWebActivity.class, new Intent(RuntimeEnvironment.getApplication(), FeedbackWebActivity.class)
                .putExtra("webSiteUrl", backend.server.baseUrl() + "/pages/questionnaire.html?decodeId=")
                .putExtra(FeedbackWebActivity.DECODE_ID, 7));
        WebView web = page.findViewById(R.id.wv_web);
        // A one-slot array, so the lambda passed as the chooser callback can store the URIs it
        // receives.
        Uri[][] chosen = new Uri[1][];
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> chosen[0] = uris, null);
        // Showing the file chooser starts an image capture for a result.
        Intent capture = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // the camera app wrote the photo to EXTRA_OUTPUT and answers OK with no data
        shadowOf(page).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // With no data in the answer, the page passes on the EXTRA_OUTPUT URI it put on the
        // capture intent.
        assertNotNull(chosen[0]);
        assertEquals(capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT), chosen[0][0]);
    }
}
