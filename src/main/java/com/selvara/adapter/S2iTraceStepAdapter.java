/*
 * Renders a vertical timeline of circulation steps from trace records. For each record it shows
 * the time cut at its last '.', province and city joined with null taken as empty, the step status
 * name, the operator's username and company name, and a dot tinted with the theme color. When the
 * record carries a blockchain entry with a non-empty data hash, a view group shows that hash and
 * title, with the background, title, icon and hash text all tinted with the theme color; otherwise
 * the group is hidden. Connector lines depend on position and the size of the data list, so the
 * first and last rows form the ends of the line.
 */
package com.selvara.adapter;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selvara.okhttp.trace.model.TraceCompany;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberRecordBlockchain;
import com.selvara.okhttp.trace.model.TraceNumberStatus;
import com.selvara.okhttp.trace.model.TraceUser;
import com.selvara.util.GlobInfo;

import java.util.List;

/**
 * S2I 溯源流通环节 Adapter
 */
public class S2iTraceStepAdapter extends BaseQuickAdapter<TraceNumberRecord, BaseViewHolder> implements LoadMoreModule {

    public S2iTraceStepAdapter(List<TraceNumberRecord> data) {
        super(R.layout.item_s2i_trace_step, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, TraceNumberRecord item) {
        if (item != null) {
            // The time string must contain a '.'; otherwise lastIndexOf returns -1 and substring
            // throws.
            String timeStr = item.getCreateTime().toString();
            helper.setText(R.id.tv_trace_step_time, timeStr.substring(0, timeStr.lastIndexOf('.')));
            // Null parts become empty strings, but empty or blank strings are kept as they are.
            // For example, province "A" and city null give "A".
            helper.setText(R.id.tv_trace_step_location, (item.getProvince() == null ? "" : item.getProvince()) + (item.getCity() == null ? "" : item.getCity()));

            Space spaceTraceStepTop = helper.getView(R.id.space_trace_step_top);
            // Only position 0 shows the top spacer; the explicit GONE on other rows matters
            // because views are reused.
            spaceTraceStepTop.setVisibility(helper.getAdapterPosition() == 0 ? View.VISIBLE : View.GONE);

            // Set dot tint color
            Drawable drawableSource = ContextCompat.getDrawable(getContext(), R.drawable.ic_round);
            if (drawableSource != null) {
                Drawable drawableTemp = DrawableCompat.wrap(drawableSource);
                // Mutating first keeps the tint from spreading to the shared ic_round drawable of
                // other rows.
                drawableTemp.mutate();
                drawableTemp.setTint(Color.parseColor(GlobInfo.getThemeColor(getContext())));
                ((ImageView)helper.getView(R.id.iv_trace_step_dot)).setImageDrawable(drawableTemp);
            }

            // Set step state
            TraceNumberStatus state = item.getTraceNumberStatus();
            // State, operator and company are each set only when present; otherwise those views
            // are cleared.
            if (state != null)
                helper.setText(R.id.tv_trace_step_state, state.getName());
            else
                helper.setText(R.id.tv_trace_step_state, "");

            // The company is reached only through the operator, so a missing user clears both the
            // operator and company fields.
            TraceUser user = item.getWonUser();
            if (user != null) {
                helper.setText(R.id.tv_trace_step_operator, user.getUsername());
                // Set company name
                TraceCompany company = user.getCompany();
                if (company != null) {
                    helper.setText(R.id.tv_trace_company_operator, company.getName());
                } else {
                    helper.setText(R.id.tv_trace_company_operator, "");
                }
            } else {
                helper.setText(R.id.tv_trace_step_operator, "");
                helper.setText(R.id.tv_trace_company_operator, "");
            }

            // Each branch sets the group's visibility, so a reused row never keeps a blockchain
            // block from an earlier item.
            Group tvTraceBlockchain = helper.getView(R.id.group_trace_blockchain);
            TraceNumberRecordBlockchain blockchain = item.getTraceNumberRecordBlockchain();
            if (blockchain != null && !TextUtils.isEmpty(blockchain.getDataHash())) {
                helper.setText(R.id.tv_dec_trace_blockchain_number, blockchain.getDataHash());
                tvTraceBlockchain.setVisibility(View.VISIBLE);

                // Color customize
                int color = Color.parseColor(GlobInfo.getThemeColor(getContext()));
                // The top background is set to alpha 25 of 255, about 10% opacity, then tinted
                // with the theme color, giving a faint wash of that color behind the block.
                Drawable backgroundDrawable = ContextCompat.getDrawable(getContext(), R.drawable.shape_trace_corner_top_background);
                if (backgroundDrawable != null) {
                    Drawable backgroundDrawableTemp = DrawableCompat.wrap(backgroundDrawable);
                    backgroundDrawableTemp.mutate();
                    backgroundDrawableTemp.setAlpha(25);
                    backgroundDrawableTemp.setTint(color);

                    View view = helper.getView(R.id.v_chain_background);
                    view.setBackground(backgroundDrawableTemp);
                }

                // Color customize
                TextView tvDecTraceBlockchainTitle = helper.getView(R.id.tv_dec_trace_blockchain_title);
                // The title text and its left icon share the theme color parsed above.
                tvDecTraceBlockchainTitle.setTextColor(color);
                tvDecTraceBlockchainTitle.setText(blockchain.getTitle());
                // The tinted icon replaces the title's start drawable, and the other three sides
                // are cleared.
                Drawable sourceDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_blockchain);
                if (sourceDrawable != null) {
                    Drawable drawableTemp = DrawableCompat.wrap(sourceDrawable);
                    drawableTemp.mutate();
                    drawableTemp.setTint(color);
                    tvDecTraceBlockchainTitle.setCompoundDrawablesWithIntrinsicBounds(drawableTemp, null, null, null);
                }

                // Color customize
                TextView tvDecTraceBlockchainNumber = helper.getView(R.id.tv_dec_trace_blockchain_number);
                tvDecTraceBlockchainNumber.setTextColor(color);
                Drawable sourceDrawableRight = ContextCompat.getDrawable(getContext(), R.drawable.ic_into_trace);
                if (sourceDrawableRight != null) {
                    Drawable drawableTemp = DrawableCompat.wrap(sourceDrawableRight);
                    drawableTemp.mutate();
                    drawableTemp.setTint(color);
                    // Index 0 of getCompoundDrawables() is the existing left drawable, which is
                    // kept, while the tinted arrow goes on the right and top and bottom are
                    // cleared.
                    tvDecTraceBlockchainNumber.setCompoundDrawablesWithIntrinsicBounds(tvDecTraceBlockchainNumber.getCompoundDrawables()[0], null, drawableTemp, null);
                }
            } else tvTraceBlockchain.setVisibility(View.GONE);
            // The lower line shows on every row except the last in getData(), and the upper line
            // on every row except the first. With 3 items, row 0 has only the lower line and row 2
            // only the upper. These lines are set only for non-null items.
            helper.setVisible(R.id.v_step_line, helper.getAdapterPosition() < (getData().size() - 1));
            helper.setVisible(R.id.v_step_line2, helper.getAdapterPosition() != 0);
        }
    }

}
