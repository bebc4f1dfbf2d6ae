/*
 * Builds scan history through the camera activity, then checks the history screen. Its rows are
 * listed newest first with thumbnails, each row reopens on the screen for its result type, and a
 * row is deleted after a confirm dialog. Counts are checked both on the ListView's child views and
 * through S2iHistoryPresenter.getAllHistoryData. A second test opens a trace result's detail twice
 * and checks that only one record is stored. The tall screen qualifier gives enough height for all
 * three rows to be laid out as children.
 */
package com.selvara.activity;

import static com.selvara.activity.ResultSupport.close;
import static com.selvara.activity.ResultSupport.open;
import static com.selvara.activity.ResultSupport.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.fragment.S2iHistoryActivity;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.testing.AppTestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Scan history: each result saved once, listed, reopened on the right screen, deleted. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class HistoryTest {

    @Rule
    public final ResultSupport.Backend backend = new ResultSupport.Backend();


    @Test
    public void resultsAreListedReopenedAndDeleted() throws Exception {
        // Five scans, but the two that return null add no record, so the history ends up with
        // three entries.
        S2iCameraActivity camera = ResultSupport.camera();
        close(open(S2iDecodeSuccessActivity.class, scan(camera, "10000001")));
        close(open(S2iNewDecIdentityCardActivity.class, scan(camera, "10000002")));
        assertNull(scan(camera, "not a product"));
        assertNull(scan(camera, "not a product"));
        close(open(S2iDecodeFailureActivity.class, scan(camera, "not a product")));

        // as the settings screen opens it
        S2iHistoryActivity history = open(S2iHistoryActivity.class, new Intent(camera, S2iHistoryActivity.class));
        ListView list = history.findViewById(R.id.historyContent);
        // The list fills in asynchronously; this waits up to 5000 ms for the adapter and three
        // laid-out rows.
        assertTrue(AppTestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() == 3, 5000));
        // newest first
        assertEquals("验证失败", text(list.getChildAt(0), R.id.info));
        assertEquals("Selvara Demo Brand", text(list.getChildAt(1), R.id.info));
        assertEquals("Selvara Demo Brand", text(list.getChildAt(2), R.id.info));
        // each row shows a thumbnail of its scanned picture
        Drawable thumbnail = ((ImageView) list.getChildAt(2).findViewById(R.id.img)).getDrawable();
        // The thumbnail is a bitmap 100 pixels wide.
        assertEquals(100, ((BitmapDrawable) thumbnail).getBitmap().getWidth());

        // Row 1, the identity card, reopens on the identity card screen.
        list.performItemClick(list.getChildAt(1), 1, 0);
        S2iNewDecIdentityCardActivity card = open(S2iNewDecIdentityCardActivity.class, shadowOf(history).getNextStartedActivity());
        assertEquals("Name: Li Lei; Card: 110101199001011234", text(card.getWindow().getDecorView(), R.id.new_dec_DataContent));
        close(card);

        list.performItemClick(list.getChildAt(2), 2, 0);
        Intent reopened = shadowOf(history).getNextStartedActivity();
        // Reopening from history marks the intent with VIEW_STATE_FROM_HISTORY.
        assertEquals(S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_HISTORY, reopened.getSerializableExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY));
        S2iDecodeSuccessActivity result = open(S2iDecodeSuccessActivity.class, reopened);
        assertTrue(ResultSupport.texts(ResultSupport.rows(result, R.id.rv_dec_trace)).contains("Genuine demo product, batch 2023-05"));
        close(result);
        // Reopening two results added no records; the count stays at three.
        assertEquals(3, new S2iHistoryPresenter().getAllHistoryData().size());

        // Long-clicking row 0 (the failure) shows a confirm dialog, whose dialog_view is clicked
        // to delete.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_view);
        assertNotNull(confirm);
        confirm.performClick();
        // Runs pending work so the deletion and the list refresh finish before counting.
        AppTestSupport.idle();
        assertEquals(2, list.getChildCount());
        assertEquals(2, new S2iHistoryPresenter().getAllHistoryData().size());
        // With the failure gone, the former row 1 is now row 0.
        assertEquals("Selvara Demo Brand", text(list.getChildAt(0), R.id.info));
    }

    @Test
    public void traceResultIsSavedOnceHoweverOftenItsDetailIsOpened() throws Exception {
        S2iNewDecTraceAllActivity trace = open(S2iNewDecTraceAllActivity.class, scan(ResultSupport.camera(), "10000006"));
        List<MultiItemEntity> rows = ResultSupport.rows(trace, R.id.rv_dec_trace);
        for (int i = 0; i < 2; i++) {
            // The last trace row's security view starts the success screen; this is done twice.
            ResultSupport.tapInRow(trace, R.id.rv_dec_trace, rows.size() - 1, R.id.tv_dec_trace_security);
            close(open(S2iDecodeSuccessActivity.class, shadowOf(trace).getNextStartedActivity()));
        }
        // After the scan and both openings, exactly one record is stored.
        assertEquals(1, new S2iHistoryPresenter().getAllHistoryData().size());
    }

    /**
     * Throws if no view with that id is under root, or if it is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
