/*
 * Tests the result screens for scanned codes. A trace code shows its image, scan count, history,
 * identify result and texts, and its rows open the trace records, the scan history and the
 * blockchain detail, which keeps its rows after a rotation. A genuine product's scan timeline is
 * fetched from the server. The Backend rule supplies the server, setUp takes the camera screen
 * from ResultSupport, and each test scans a code and opens the result screen that scan starts. The
 * tall screen qualifier matters because shown() reads only the rows the RecyclerView has laid out.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.first;
import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.rows;
import static com.selvara.activity.ResultSupport.tapInRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.adapterData.S2iBlockChainData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemIdentifyData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemScanData;
import com.selvara.testing.AppTestSupport;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** Trace-code result with its records, scan timeline (local and from the server) and blockchain detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class TraceResultTest {

    /**
     * JUnit rule supplying the backend; its server's base URL builds the expected image URL.
     */
    @Rule
    public final ResultSupport.Backend backend = new ResultSupport.Backend();
    private S2iCameraActivity camera;

    @Before
    public void setUp() throws Exception {
        camera = ResultSupport.camera();
    }

    @Test
    public void traceCodeShowsItsTraceRecordsScansAndBlockchain() throws Exception {
        // Scans the trace code on the camera screen and opens the trace result screen that the
        // scan starts.
        S2iNewDecTraceAllActivity trace = open(S2iNewDecTraceAllActivity.class, ResultSupport.scan(camera, "10000006"));
        List<MultiItemEntity> rows = rows(trace, R.id.rv_dec_trace);
        // The image row's first image is the logo path resolved against the server's base URL.
        assertEquals(backend.server.baseUrl() + "/api/files/images/trace-logo.png", first(rows, TraceItemImageData.class).getImages().get(0));
        // the seeded scan in Shanghai and this one
        assertEquals(2, first(rows, TraceItemScanData.class).getIdentifyNum());
        // The history row's location is compared as the combined text the item returns.
        assertEquals("ShanghaiShanghai", first(rows, TraceItemHistoryData.class).getLocation());
        assertEquals("Sold in its sales region", first(rows, TraceItemIdentifyData.class).getResult());
        List<String> texts = ResultSupport.texts(rows);
        // The failure message prints every text found, which shows what was there when a value is
        // missing.
        assertTrue(texts.toString(), texts.containsAll(List.of("Green tea from West Lake, Hangzhou", "TEA-0006", "SF1234567890")));

        // The same history row holds both buttons tapped below: trace records and scan history.
        int history = rows.indexOf(first(rows, TraceItemHistoryData.class));
        tapInRow(trace, R.id.rv_dec_trace, history, R.id.tv_dec_trace_history);
        S2iDecTraceRecordsActivity records = open(S2iDecTraceRecordsActivity.class, shadowOf(trace).getNextStartedActivity());
        // Trace steps must appear in this order.
        assertEquals(List.of("Produced", "Warehoused", "Delivered to dealer"), shown(records.findViewById(R.id.rv_trace_history), R.id.tv_trace_step_state));

        tapInRow(trace, R.id.rv_dec_trace, history, R.id.btn_dec_scan_history);
        S2iDecTraceScanHistoryActivity scans = open(S2iDecTraceScanHistoryActivity.class, shadowOf(trace).getNextStartedActivity());
        List<String> places = shown(scans.findViewById(R.id.rv_trace_scan_history), R.id.tv_trace_scan_location);
        // Two scans in the history; the seeded Shanghai one is second, after this scan.
        assertEquals(2, places.size());
        assertEquals("ShanghaiShanghai", places.get(1));

        TraceItemBlockChainData chain = first(rows, TraceItemBlockChainData.class);
        tapInRow(trace, R.id.rv_dec_trace, rows.indexOf(chain), R.id.v_chain_background);
        Intent detail = shadowOf(trace).getNextStartedActivity();
        // The blockchain title travels as the "block_data" extra, checked before the screen is
        // built from that intent.
        assertEquals("产品区块链信息", detail.getStringExtra("block_data"));
        S2iTraceBlockChainActivity block = open(S2iTraceBlockChainActivity.class, detail);
        // Rows are read from the BaseQuickAdapter's data, not the views, so rows off screen are
        // checked too.
        List<?> blockRows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) block.findViewById(R.id.rv_trace_blocktrain)).getAdapter()).getData();
        assertEquals("0x7f8091a2b3c4d5e6f708192a3b4c5d6e7f8091a2b3c4d5e6f708192a3b4c5d6e", ((S2iBlockChainData) blockRows.get(0)).getContent());
        assertEquals("Demo Traceable Tea registered", ((S2iBlockChainData) blockRows.get(2)).getContent());
        // turned: the rebuilt screen shows the same rows
        block = ResultSupport.rotate(block);
        List<?> turnedRows = ((BaseQuickAdapter<?, ?>) ((RecyclerView) block.findViewById(R.id.rv_trace_blocktrain)).getAdapter()).getData();
        // After rotation the rebuilt screen holds as many rows as before, with the same third row.
        assertEquals(blockRows.size(), turnedRows.size());
        assertEquals("Demo Traceable Tea registered", ((S2iBlockChainData) turnedRows.get(2)).getContent());
    }

    @Test
    public void scanTimelineOfAGenuineProductComesFromTheServer() throws Exception {
        // A genuine code opens the decode success screen, whose scan history is loaded from the
        // server.
        S2iDecodeSuccessActivity result = open(S2iDecodeSuccessActivity.class, ResultSupport.scan(camera, "10000001"));
        List<MultiItemEntity> rows = rows(result, R.id.rv_dec_trace);
        // two seeded scans and this one
        assertEquals(3, first(rows, TraceItemScanData.class).getIdentifyNum());
        TraceItemHistoryData latest = first(rows, TraceItemHistoryData.class);
        // isShowRecords must be true for the scan-history button tapped below to be part of this
        // row.
        assertTrue(latest.isShowRecords());

        tapInRow(result, R.id.rv_dec_trace, rows.indexOf(latest), R.id.btn_dec_scan_history);
        S2iDecTraceScanHistoryActivity scans = open(S2iDecTraceScanHistoryActivity.class, shadowOf(result).getNextStartedActivity());
        RecyclerView list = scans.findViewById(R.id.rv_trace_scan_history);
        // The timeline arrives asynchronously, so waits up to 5000 ms until three rows with a time
        // are laid out.
        assertTrue(AppTestSupport.waitUntil(() -> shown(list, R.id.tv_trace_scan_time).size() == 3, 5000));
        // newest first: this scan (no place), Beijing, Guangdong
        assertEquals(List.of("BeijingBeijing", "GuangdongShenzhen"), shown(list, R.id.tv_trace_scan_location).subList(1, 3));
        // The count line of the newest row is the s2i_times string formatted with 3.
        assertEquals(scans.getString(R.string.s2i_times, 3), shown(list, R.id.tv_trace_scan_num).get(0));
        // This scan's row has a time even though it has no place.
        assertFalse(shown(list, R.id.tv_trace_scan_time).get(0).isEmpty());
    }

    /** The texts of the view in each row the list shows. */
    static List<String> shown(RecyclerView list, int viewId) {
        // Only children currently attached to the list are visited, and rows without the view are
        // skipped, so the result can be shorter than the adapter's data.
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView view = list.getChildAt(i).findViewById(viewId);
            if (view != null) {
                texts.add(view.getText().toString());
            }
        }
        return texts;
    }
}
