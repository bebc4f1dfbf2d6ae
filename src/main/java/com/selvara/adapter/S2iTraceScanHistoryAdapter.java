/*
 * Renders a timeline of scan records. Each row shows the record's creation time cut at its last
 * '.', a province-plus-city location, a dot icon tinted with the theme color, and a scan number
 * counted down from a total. The total comes from setCount, and the caller must set it before rows
 * are bound, because both the number and the lower connector line depend on it. Connector lines
 * above and below the dot are switched by adapter position, so the first and last rows form the
 * ends of the timeline.
 */
package com.selvara.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.util.GlobInfo;

import java.util.List;
import java.util.Locale;

/**
 * S2I 溯源历史页面 扫码记录 Adapter
 */
public class S2iTraceScanHistoryAdapter extends BaseQuickAdapter<TraceNumberRecord, BaseViewHolder> implements LoadMoreModule {

    /**
     * Total number of scans, written only by setCount. It stays 0 until set, and with 0 no row
     * shows the lower line.
     */
    private int count;

    public S2iTraceScanHistoryAdapter(List<TraceNumberRecord> data) {
        super(R.layout.item_s2i_trace_scan_history, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TraceNumberRecord item) {
        if (item != null) {
            // Everything from the last '.' onward is dropped, so a string ending in ":05.0"
            // becomes one ending in ":05". The string must contain a '.': otherwise lastIndexOf
            // returns -1 and substring throws StringIndexOutOfBoundsException.
            String timeStr = item.getCreateTime().toString();
            helper.setText(R.id.tv_trace_scan_time, timeStr.substring(0, timeStr.lastIndexOf('.')));

            // Set address information
            StringBuilder address = null;
            // Province and city are joined with no separator, and an empty part is skipped; for
            // example, province null with city "B" gives "B".
            if (!TextUtils.isEmpty(item.getProvince())) {
                address = new StringBuilder(item.getProvince());
            }
            if (!TextUtils.isEmpty(item.getCity())) {
                if (address == null)
                    address = new StringBuilder(item.getCity());
                else address.append(item.getCity());
            }
            // Location is set only when province plus city is non-blank; otherwise the view is
            // cleared.
            if (address != null && address.length() != 0 && !TextUtils.isEmpty(address.toString().trim()))
                helper.setText(R.id.tv_trace_scan_location, address);
            else helper.setText(R.id.tv_trace_scan_location, "");

            Space spaceTraceScan = helper.getView(R.id.space_trace_scan);
            // Only the row at position 0 shows the spacer. Other rows set it to GONE explicitly,
            // because views are reused.
            spaceTraceScan.setVisibility(helper.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);

            // Set dot tint color
            Drawable drawableSource = ContextCompat.getDrawable(getContext(), R.drawable.ic_round);
            if (drawableSource != null) {
                Drawable drawableTemp = DrawableCompat.wrap(drawableSource);
                // mutate() gives this wrapped drawable its own state, so tinting it does not
                // change the shared ic_round drawable used by other rows.
                drawableTemp.mutate();
                // Color.parseColor throws IllegalArgumentException if the theme color string
                // cannot be parsed.
                drawableTemp.setTint(Color.parseColor(GlobInfo.getThemeColor(getContext())));
                ((ImageView)helper.getView(R.id.iv_trace_scan_dot)).setImageDrawable(drawableTemp);
            }

            // Set scan number counter
            if (item.getTraceNumberStatus() != null)
                helper.setText(R.id.tv_trace_scan_num,
                        String.format(Locale.CHINA, getContext().getString(R.string.s2i_times),
                        count - helper.getAdapterPosition()));
        }
        // The lower line shows where position < count - 1 and the upper line where position != 0.
        // With count 3: row 0 has only the lower line, row 1 has both, row 2 has only the upper.
        // These two calls also run when item is null.
        helper.setVisible(R.id.v_scan_line, helper.getAdapterPosition() < (count - 1));
        helper.setVisible(R.id.v_scan_line2, helper.getAdapterPosition() != 0);
    }

    /**
     * Also fixes the scan number, count minus position: with count 5, row 0 shows 5 and row 4
     * shows 1. Rows already bound keep values from the previous count until they are bound again.
     */
    public void setCount(int count) {
        this.count = count;
    }

}
