/*
 * Builds decode answers directly as JSON, posts them as sticky EventBus messages and opens the
 * genuine, failure and trace result screens on them. It then reads the rows held by each screen's
 * RecyclerView adapter. The tests cover the scan count against the activation date, the voice
 * button on history results, the failure screen's feedback button, and how trace batch messages
 * and fields become rows. setUp resets the default EventBus so no earlier subscriber receives the
 * sticky posts, and tearDown closes every screen ResultSupport opened.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.first;
import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.rows;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemScanData;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.trace.model.TraceBatch;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberSharingResponse;
import com.selvara.okhttp.trace.model.TraceNumberStatus;
import com.selvara.okhttp.trace.model.TraceProduct;
import com.selvara.util.Constants;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/** The rules the result screens rest on, for answers the stand-in's products don't give. */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

    /**
     * Used as the answer's createTime and the nanogrid timestamp. Every other time in these
     * answers is an offset from it.
     */
    private static final long NOW = 1700000000000L;

    @Before
    public void setUp() {
        ResultSupport.freshEventBus();
    }

    @After
    public void tearDown() {
        ResultSupport.closeAll();
    }

    private static NanogridDecodersResponseModel answer(String product, String extra) throws Exception {
        // product is spliced into nanogridProduct after "id":1, and extra into the top level after
        // createTime, so each must be empty or begin with a comma. answer("", "") gives a product
        // of just {"id":1}.
        String json = "{\"id\":7,\"resultCode\":2,\"createTime\":" + NOW + extra + ",\"nanogrid\":{\"id\":1,\"serialNumber\":10000001,"
                + "\"clientId\":1,\"productId\":1,\"timestamp\":" + NOW + ",\"data\":\"Demo\",\"nanogridProduct\":{\"id\":1" + product + "}}}";
        // Unknown properties are ignored, so the JSON only has to carry the fields a test needs.
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(json, NanogridDecodersResponseModel.class);
    }

    /** The genuine screen as the camera or the history list opens it. */
    private static S2iDecodeSuccessActivity success(NanogridDecodersResponseModel model, S2iDecodeBaseActivity.ResultViewState state) {
        DecodeBaseMessage message = new DecodeBaseMessage();
        message.setDecodersResponseModel(model);
        // The message is posted sticky so the screen still receives it when it subscribes during
        // creation, after the post.
        EventBus.getDefault().postSticky(message);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), S2iDecodeSuccessActivity.class)
                .putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, state);
        return open(S2iDecodeSuccessActivity.class, intent);
    }

    /** The rows of a genuine screen, which the user then leaves. */
    private static List<MultiItemEntity> successRows(NanogridDecodersResponseModel model) {
        // FROM_CAPTURE opens the screen as the camera does. The history test passes FROM_HISTORY
        // instead.
        S2iDecodeSuccessActivity screen = success(model, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
        List<MultiItemEntity> rows = rows(screen, R.id.rv_dec_trace);
        // rows() returns a new ArrayList, so the list keeps its rows after the screen is
        // destroyed.
        ResultSupport.close(screen);
        return rows;
    }

    @Test
    public void scanCountWaitsForTheActivationDateAndOtherwiseShowsTheLatestScan() throws Exception {
        String counted = ",\"openUsageCount\":true,\"blockchainCode\":true,\"decodeCountDate\":";
        // Three scans out of time order: Beijing at NOW-5000, Guangdong/Shenzhen at NOW-1000 and
        // Hangzhou at NOW-9000. The latest is the Guangdong one.
        String record = ",\"decodeRecord\":{\"decodeCount\":1,\"decodeInfos\":[{\"time\":" + (NOW - 5000) + ",\"province\":\"Beijing\"},"
                + "{\"time\":" + (NOW - 1000) + ",\"province\":\"Guangdong\",\"city\":\"Shenzhen\"},{\"time\":" + (NOW - 9000) + ",\"city\":\"Hangzhou\"}]}";

        // With the activation date one day (86400000 ms) after createTime, the count is 0, the
        // scan title is result_active_state and the history row is titled result_query_this_time.
        List<MultiItemEntity> rows = successRows(answer(counted + (NOW + 86400000L), record));
        TraceItemScanData scan = first(rows, TraceItemScanData.class);
        assertEquals(0, scan.getIdentifyNum());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.result_active_state), scan.getIdentifyTitle());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.result_query_this_time), first(rows, TraceItemHistoryData.class).getTimeTitle());

        // With the date one day earlier, the title becomes s2i_first_scan_tip. The history row
        // takes the latest scan, with province and city joined with no separator: "Guangdong" +
        // "Shenzhen".
        rows = successRows(answer(counted + (NOW - 86400000L), record));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.s2i_first_scan_tip), first(rows, TraceItemScanData.class).getIdentifyTitle());
        TraceItemHistoryData latest = first(rows, TraceItemHistoryData.class);
        assertEquals("GuangdongShenzhen", latest.getLocation());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.result_query_first_time), latest.getTimeTitle());
    }

    @Test
    public void fromHistoryTheVoiceButtonShowsOnlyForAVoiceAlreadyFetched() throws Exception {
        // Both voice paths end in kept.wav, and playSystemVoice is on.
        String voice = ",\"playSystemVoice\":true,\"systemSuccessVoicePath\":\"/files/voice/kept.wav\",\"systemSuccessEnVoicePath\":\"/files/voice/kept.wav\"";
        S2iDecodeSuccessActivity none = success(answer(voice, ""), S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_HISTORY);
        // Opened from history with no kept.wav stored, the voice button is GONE.
        assertEquals(View.GONE, none.findViewById(R.id.base_dec_img_voice).getVisibility());
        ResultSupport.close(none);

        // An empty kept.wav in the files folder under MUSIC_DIR_PATCH is enough for the same
        // answer to show the button.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), Constants.MUSIC_DIR_PATCH);
        folder.mkdirs();
        new File(folder, "kept.wav").createNewFile();
        S2iDecodeSuccessActivity kept = success(answer(voice, ""), S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_HISTORY);
        assertEquals(View.VISIBLE, kept.findViewById(R.id.base_dec_img_voice).getVisibility());
    }

    @Test
    public void failureWithoutADecodeIdOffersNoFeedback() throws Exception {
        NanogridDecodersResponseModel model = answer("", "");
        // A decode id of 0 counts as no id, so the feedback button is GONE.
        model.setId(0);
        DecodeBaseMessage message = new DecodeBaseMessage();
        message.setDecodersResponseModel(model);
        // The failure screen is also given the picture of a QR code for "blurred".
        message.setImageBase64String(ResultSupport.picture("blurred"));
        EventBus.getDefault().postSticky(message);
        S2iDecodeFailureActivity failure = open(S2iDecodeFailureActivity.class, new Intent(RuntimeEnvironment.getApplication(), S2iDecodeFailureActivity.class));
        assertEquals(View.GONE, failure.findViewById(R.id.new_dec_result_btn_feedback).getVisibility());
    }

    private static TraceNumberRecord scanned(long time) {
        TraceNumberRecord record = new TraceNumberRecord();
        record.setCreateTime(new Timestamp(time));
        TraceNumberStatus status = new TraceNumberStatus();
        // Every record built here has status id 6, and all four count toward the scan number
        // asserted below.
        status.setId(6);
        record.setTraceNumberStatus(status);
        return record;
    }

    @Test
    public void traceScanCountTakesTheBatchMessagesAndShowsOnlyShownBatchFields() throws Exception {
        TraceProduct product = new TraceProduct();
        product.setShowCountMessage(true);
        // The product also has count messages, but the expected hint comes from the batch's list.
        product.setRecordMessageJson("[{\"count\":\"1\",\"message\":\"product says first\"},{\"count\":\"2\",\"message\":\"product says again\"}]");
        TraceBatch batch = new TraceBatch();
        batch.setProduct(product);
        // With 4 scans and batch counts of 1, 3 and 9, the expected hint is the count-3 message,
        // the largest count that 4 reaches.
        batch.setRecordMessageJson("[{\"count\":\"1\",\"message\":\"first\"},{\"count\":\"3\",\"message\":\"scanned often, take care\"},{\"count\":\"9\",\"message\":\"too often\"}]");
        // Cost has isShow false, so Origin is the only info row expected.
        batch.setBatchJson("[{\"key\":\"Origin\",\"value\":\"Hangzhou\",\"isShow\":true},{\"key\":\"Cost\",\"value\":\"12\",\"isShow\":false}]");
        TraceNumber number = new TraceNumber();
        number.setBatch(batch);
        List<TraceNumberRecord> records = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Four records, each a second earlier than the one before: NOW, NOW-1000, NOW-2000 and
            // NOW-3000.
            records.add(scanned(NOW - i * 1000L));
        }
        number.setTraceNumberRecords(records);
        List<MultiItemEntity> rows = traceRows(number);
        TraceItemScanData scan = first(rows, TraceItemScanData.class);
        assertEquals(4, scan.getIdentifyNum());
        assertEquals("scanned often, take care", scan.getIdentifyHint());
        List<String> fields = new ArrayList<>();
        for (MultiItemEntity row : rows) {
            if (row instanceof TraceItemInfoData) {
                fields.add(((TraceItemInfoData) row).getKey());
            }
        }
        // List equality checks the order too, and that no other info row exists.
        assertEquals(List.of("Origin"), fields);
    }

    @Test
    public void traceRecordWithoutATimeDoesNotCutTheTraceList() throws Exception {
        TraceBatch batch = new TraceBatch();
        batch.setProduct(new TraceProduct());
        batch.setBatchJson("[{\"key\":\"Origin\",\"value\":\"Hangzhou\",\"isShow\":true}]");
        TraceNumber number = new TraceNumber();
        number.setBatch(batch);
        TraceNumberRecord timeless = scanned(NOW);
        timeless.setCreateTime(null);
        // The second record has no createTime. The records are passed as a mutable ArrayList, not
        // the immutable List.of.
        number.setTraceNumberRecords(new ArrayList<>(List.of(scanned(NOW), timeless)));
        List<MultiItemEntity> rows = traceRows(number);
        // the first scan with a time is shown, and the rows after it (the batch fields) are still there
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.result_query_first_time),
                first(rows, TraceItemHistoryData.class).getTimeTitle());
        assertEquals("Hangzhou", first(rows, TraceItemInfoData.class).getValue());
    }

    /** The rows of the trace screen opened on a decode answer that carries this trace number. */
    private static List<MultiItemEntity> traceRows(TraceNumber number) throws Exception {
        TraceNumberSharingResponse trace = new TraceNumberSharingResponse();
        trace.setTraceNumber(number);
        NanogridDecodersResponseModel model = answer("", "");
        // The trace number rides on the decode answer's trace extension. The trace screen is given
        // a DetectResultMessage rather than a DecodeBaseMessage.
        model.setTraceExtensionModel(trace);
        DetectResultMessage message = new DetectResultMessage();
        message.setDecodersResponseModel(model);
        EventBus.getDefault().postSticky(message);
        // The trace screen is opened with no extras; everything it shows comes from the sticky
        // message.
        return rows(open(S2iNewDecTraceAllActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), S2iNewDecTraceAllActivity.class)), R.id.rv_dec_trace);
    }
}
