/*
 * Checks how the trace result adapters turn data into rows, under Robolectric. Each test builds
 * items or records and hands them to an adapter. The adapter goes into a RecyclerView set as the
 * activity's content, and a forced measure and layout binds the rows. The test then reads texts,
 * colours and visibilities back from the child views. All tests share the activity and theme
 * colour from setUp, and after setList the rows only rebind on another layOut. One test drives
 * VerticalStepView directly, and one drives the ListView-based history adapter through getView.
 */
package com.selvara.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.activity.HistoryNewAdapter;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemIdentifyData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.okhttp.trace.model.TraceCompany;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberRecordBlockchain;
import com.selvara.okhttp.trace.model.TraceNumberStatus;
import com.selvara.okhttp.trace.model.TraceUser;
import com.selvara.util.GlobInfo;
import com.selvara.view.StepModel;
import com.selvara.view.VerticalStepView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The rules the result lists rest on: the row type per item, the trace steps' states. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class TraceRowRulesTest {

    /**
     * A plain activity with the app theme applied; every adapter and view in these tests is
     * inflated against it.
     */
    private Activity activity;
    private int theme;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The app theme is set before any row is inflated from this activity.
        activity.setTheme(R.style.AppTheme);
        // The theme colour as an int, for comparing with getCurrentTextColor; GlobInfo hands it
        // back as a colour string, which parseColor reads.
        theme = Color.parseColor(GlobInfo.getThemeColor(activity));
    }

    /**
     * Returns the list already laid out, so its children are the bound rows in adapter order and
     * getChildAt(i) is item i.
     */
    private RecyclerView show(RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list, new LinearLayout.LayoutParams(-1, -1));
        layOut(list);
        return list;
    }

    /** Lays the list out again, binding its rows anew (after a change of its data). */
    private static void layOut(RecyclerView list) {
        // Exact 1080 by 6000 pixel specs leave ample height, so every row of these short lists is
        // created and bound at once and getChildCount matches the item count (6 in the first
        // test).
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
    }

    /**
     * Reads the text of the TextView with the given id inside a row; if the id names a view that
     * is not a TextView, the cast throws.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void resultListBindsEachItemToTheRowOfItsType() {
        TraceItemTitleData title = new TraceItemTitleData();
        title.setTitle("Product information");
        TraceItemHistoryData counted = new TraceItemHistoryData();
        counted.setShowRecords(true);
        counted.setLocation("ZhejiangHangzhou");
        TraceItemHistoryData thisScan = new TraceItemHistoryData();
        TraceItemIdentifyData flee = new TraceItemIdentifyData();
        flee.setResult("Sold outside its region");
        TraceItemIdentifyData inRegion = new TraceItemIdentifyData();
        inRegion.setResult("Sold in its region");
        inRegion.setSuccess(true);
        TraceItemDescriptionData description = new TraceItemDescriptionData();
        description.setContent("<b>Green</b> tea");
        // The order fixes each row's child index: 0 title, 1 and 2 history, 3 and 4 identify, 5
        // description.
        List<MultiItemEntity> items = new ArrayList<>(Arrays.asList(title, counted, thisScan, flee, inRegion, description));

        RecyclerView list = show(new S2iTraceAllAdapter(activity, items));
        assertEquals(items.size(), list.getChildCount());
        assertEquals("Product information", text(list.getChildAt(0), R.id.tv_trace_info_title));
        // A history item with showRecords set shows its scan-history button, while child 2, left
        // at the default, has it gone.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.btn_dec_scan_history).getVisibility());
        assertEquals("ZhejiangHangzhou", text(list.getChildAt(1), R.id.tv_dec_trace_location));
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.btn_dec_scan_history).getVisibility());
        // A failed identify result is drawn in #fe8085, a successful one in the theme colour read
        // in setUp.
        assertEquals(Color.parseColor("#fe8085"), ((TextView) list.getChildAt(3).findViewById(R.id.tv_dec_trace_identify_flee)).getCurrentTextColor());
        assertEquals(theme, ((TextView) list.getChildAt(4).findViewById(R.id.tv_dec_trace_identify_flee)).getCurrentTextColor());
        // outside trace codes the description is shown as it came
        assertEquals("<b>Green</b> tea", text(list.getChildAt(5), R.id.tv_dec_trace_description));

        // The extra true argument selects trace-code mode, where the description's HTML is
        // rendered, so only the tag-free text remains.
        RecyclerView traceList = show(new S2iTraceAllAdapter(activity, new ArrayList<>(Arrays.asList(description)), true));
        assertEquals("Green tea", text(traceList.getChildAt(0), R.id.tv_dec_trace_description));
    }

    /**
     * Builds a record with a status named state, a creation time in epoch milliseconds and a
     * place. A blockchain entry is attached only when hash is not null, so null and an empty hash
     * give two different cases.
     */
    private static TraceNumberRecord record(String state, long time, String province, String city, String hash) {
        TraceNumberRecord record = new TraceNumberRecord();
        record.setCreateTime(new Timestamp(time));
        record.setProvince(province);
        record.setCity(city);
        TraceNumberStatus status = new TraceNumberStatus();
        status.setName(state);
        record.setTraceNumberStatus(status);
        if (hash != null) {
            TraceNumberRecordBlockchain chain = new TraceNumberRecordBlockchain();
            chain.setDataHash(hash);
            chain.setTitle("Chain");
            record.setTraceNumberRecordBlockchain(chain);
        }
        return record;
    }

    @Test
    public void traceStepsShowTheirStateHandlerAndChainAndJoinOnlyBetweenSteps() {
        TraceNumberRecord produced = record("Produced", 1680393600000L, "Zhejiang", "Hangzhou", "1a2b");
        TraceUser user = new TraceUser();
        user.setUsername("trace_producer");
        produced.setWonUser(user);
        // Three records: one with a chain hash and a handler, one with no chain entry, and one
        // with a chain entry whose hash is empty.
        List<TraceNumberRecord> records = new ArrayList<>(Arrays.asList(produced,
                record("Warehoused", 1680566400000L, "Zhejiang", "Hangzhou", null),
                record("Delivered", 1680825600000L, "Guangdong", "Shenzhen", "")));

        RecyclerView list = show(new S2iTraceStepAdapter(records));
        View first = list.getChildAt(0);
        assertEquals("Produced", text(first, R.id.tv_trace_step_state));
        // Timestamp.toString ends in ".0" when there are no fractional seconds; dropping it gives
        // the seconds-precision text the row is expected to show.
        assertEquals(new Timestamp(1680393600000L).toString().replace(".0", ""), text(first, R.id.tv_trace_step_time));
        // The location is province then city, joined with no separator.
        assertEquals("ZhejiangHangzhou", text(first, R.id.tv_trace_step_location));
        assertEquals("trace_producer", text(first, R.id.tv_trace_step_operator));
        assertEquals("1a2b", text(first, R.id.tv_dec_trace_blockchain_number));
        // Visibilities are stored as ints: VISIBLE is 0, INVISIBLE 4 and GONE 8, which is how the
        // expected strings below read.
        int[] chainShown = new int[3];
        int[] lineBelow = new int[3];
        int[] lineAbove = new int[3];
        for (int i = 0; i < 3; i++) {
            chainShown[i] = list.getChildAt(i).findViewById(R.id.group_trace_blockchain).getVisibility();
            lineBelow[i] = list.getChildAt(i).findViewById(R.id.v_step_line).getVisibility();
            lineAbove[i] = list.getChildAt(i).findViewById(R.id.v_step_line2).getVisibility();
        }
        // only the step with a data hash shows its chain; lines join the steps, none above the first or below the last
        assertEquals("[0, 8, 8]", Arrays.toString(chainShown));
        // The missing line below the last step, and above the first, is INVISIBLE rather than
        // GONE, so it still keeps its space in the row.
        assertEquals("[0, 0, 4]", Arrays.toString(lineBelow));
        assertEquals("[4, 0, 0]", Arrays.toString(lineAbove));
    }

    @Test
    public void stepViewColoursEachStepByItsState() {
        VerticalStepView steps = new VerticalStepView(activity);
        // setmDatas inflates one child view per StepModel, in list order, so child i is step i.
        steps.setmDatas(new ArrayList<>(Arrays.asList(new StepModel("Produced", "04-02", StepModel.STATE_COMPLETED),
                new StepModel("Warehoused", "04-04", StepModel.STATE_PROCESSING),
                new StepModel("Delivered", "04-07", StepModel.STATE_DEFAULT))));
        assertEquals(3, steps.getChildCount());
        int gray = activity.getColor(R.color.word_gray);
        assertEquals("Produced", text(steps.getChildAt(0), R.id.description_tv));
        assertEquals("04-04", text(steps.getChildAt(1), R.id.tv_times));
        assertEquals(theme, ((TextView) steps.getChildAt(0).findViewById(R.id.description_tv)).getCurrentTextColor());
        // The processing step's description is word_gray, while the completed step uses the theme
        // colour.
        assertEquals(gray, ((TextView) steps.getChildAt(1).findViewById(R.id.description_tv)).getCurrentTextColor());
        assertEquals(View.VISIBLE, steps.getChildAt(1).findViewById(R.id.line_v).getVisibility());
        // Only the last step lacks the connecting line_v.
        assertEquals(View.GONE, steps.getChildAt(2).findViewById(R.id.line_v).getVisibility());

        VerticalStepView one = new VerticalStepView(activity);
        one.setmDatas(new ArrayList<>(Arrays.asList(new StepModel("Scanned", "05-01", StepModel.STATE_DEFAULT))));
        // A lone step takes the theme colour even in STATE_DEFAULT, and, being last, has no line.
        assertEquals(theme, ((TextView) one.getChildAt(0).findViewById(R.id.description_tv)).getCurrentTextColor());
        assertEquals(View.GONE, one.getChildAt(0).findViewById(R.id.line_v).getVisibility());
    }

    @Test
    public void reboundStepAndScanRowsKeepNothingOfTheirEarlierRecord() {
        TraceNumberRecord produced = record("Produced", 1680393600000L, "Zhejiang", "Hangzhou", null);
        TraceUser user = new TraceUser();
        user.setUsername("trace_producer");
        TraceCompany company = new TraceCompany();
        company.setName("Tea Co");
        user.setCompany(company);
        produced.setWonUser(user);
        // This handler has a company, so a row that kept old text would still show it after the
        // rebind.
        S2iTraceStepAdapter steps = new S2iTraceStepAdapter(new ArrayList<>(Arrays.asList(produced)));
        RecyclerView list = show(steps);
        // a step without a province, state or handler
        TraceNumberRecord bare = record(null, 1680566400000L, null, "Shenzhen", null);
        // The status object is removed, not only its name, so the row must cope with no status at
        // all.
        bare.setTraceNumberStatus(null);
        // setList swaps the data, but the rows only rebind on the next layOut, which is why one
        // follows.
        steps.setList(new ArrayList<>(Arrays.asList(bare)));
        layOut(list);
        View step = list.getChildAt(0);
        assertEquals("Shenzhen", text(step, R.id.tv_trace_step_location));
        assertEquals("", text(step, R.id.tv_trace_step_state));
        assertEquals("", text(step, R.id.tv_trace_step_operator));
        // Each field the earlier record filled is reset to empty text rather than left over.
        assertEquals("", text(step, R.id.tv_trace_company_operator));

        // a scan without a place
        S2iTraceScanHistoryAdapter scans = new S2iTraceScanHistoryAdapter(
                new ArrayList<>(Arrays.asList(record("Scanned", 1680393600000L, "Zhejiang", "Hangzhou", null))));
        scans.setCount(1);
        list = show(scans);
        // Same pattern for the scan adapter: a first record with a place, then one with province
        // and city both null.
        scans.setList(new ArrayList<>(Arrays.asList(record("Scanned", 1680566400000L, null, null, null))));
        layOut(list);
        // Null province and city give empty text, not the earlier place.
        assertEquals("", text(list.getChildAt(0), R.id.tv_trace_scan_location));
    }

    @Test
    public void historyRowWithoutAPictureShowsTheDefaultImageNotTheRowBefore() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 200 by 200 PNG, Base64-encoded into the path, gives row 0 a picture.
        Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        S2iShowHistoryDto withPicture = new S2iShowHistoryDto();
        withPicture.setPath(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        S2iShowHistoryDto without = new S2iShowHistoryDto();
        without.setPath("");
        HistoryNewAdapter adapter = new HistoryNewAdapter(activity, new ArrayList<>(Arrays.asList(withPicture, without)));
        ListView parent = new ListView(activity);

        // Row 0's view is passed back as convertView for row 1, as a ListView recycles rows; row 1
        // has an empty path, so its image must be reset.
        View recycled = adapter.getView(1, adapter.getView(0, null, parent), parent);
        // getDrawable returns a new instance on each call, so comparing constant states checks the
        // image came from seg_verified.
        assertSame(activity.getDrawable(R.drawable.seg_verified).getConstantState(),
                ((ImageView) recycled.findViewById(R.id.img)).getDrawable().getConstantState());
    }
}
