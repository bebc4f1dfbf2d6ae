/*
 * Shows blockchain certification details for a trace item: a header with a themed title, a tinted
 * background and a fixed five-star rating, then one title and content row for each non-empty
 * field. The data arrives as a sticky TraceItemBlockChainData event. Registering in onCreate
 * delivers it to getData at once, which fills title and list before the header and adapter read
 * them. onDestroy drops the sticky event only when the activity is finishing, then unregisters.
 */
package com.selvara.activity;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.selvara.adapter.S2iTraceBlockChainAdapter;
import com.selvara.adapterData.S2iBlockChainData;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.util.GlobInfo;
import com.selvara.view.S2iCustomRatingBar;
import com.xingliuhua.xlhratingbar.XLHRatingBar;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class S2iTraceBlockChainActivity extends AbsBaseActivity {

    /**
     * Header title, set from the event's identify company. It falls back to a resource string when
     * empty.
     */
    private String title;

    /**
     * Rows filled by getData. The field is final, so the reference given to the adapter is never
     * replaced.
     */
    private final List<S2iBlockChainData> list = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay before the title check below. Registering on the main thread delivers the
        // sticky event to the MAIN-mode subscriber right away, so title and list are already
        // filled; registering later would leave the default title and an empty list.
        EventBus.getDefault().register(this);
        setContentView(R.layout.activity_s2i_trace_blockchain);
        // The page title comes from the intent extra and is separate from the header title set
        // below.
        setCustomTitle(getIntent().getStringExtra("block_data"));
        enableBackBtn();
       
        RecyclerView rv = findViewById(R.id.rv_trace_blocktrain);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rv.setLayoutManager(layoutManager);
        S2iTraceBlockChainAdapter adapter = new S2iTraceBlockChainAdapter(list);
        View headerView = getLayoutInflater().inflate(R.layout.item_trace_blockchain_header,
                new ConstraintLayout(this),false);
        TextView titleText = headerView.findViewById(R.id.tv_blockchain_title);
        titleText.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));

        if(TextUtils.isEmpty(title)){
            title =getString(R.string.resule_block_cretification);
        }

        titleText.setText(title);


        Drawable v_rate_bg = ContextCompat.
                getDrawable(this,R.drawable.shape_blockchain_corner_background);
        if(v_rate_bg!=null){
            // wrap and mutate give this view its own drawable state, so the alpha and tint do not
            // change other users of the same resource. 100/4 is the integer 25 on the 0 to 255
            // scale, about 10% opacity.
            v_rate_bg= DrawableCompat.wrap(v_rate_bg).mutate();
            v_rate_bg.setAlpha(100/4);
            v_rate_bg.setTint(Color.parseColor(GlobInfo.getThemeColor(this)));
            View vRateBg = headerView.findViewById(R.id.v_rate_bg);
            vRateBg.setBackground(v_rate_bg);

        }
            XLHRatingBar ratingBar= headerView.findViewById(R.id.ratingBar);
            // Display only: the rating shows five of five stars using the custom star view class,
            // and input is disabled.
            ratingBar.setRatingViewClassName(S2iCustomRatingBar.class.getName());
            ratingBar.setNumStars(5);
            ratingBar.setRating(5.0F);
            ratingBar.setEnabled(false);

        adapter.addHeaderView(headerView);
        rv.setAdapter(adapter);
    }



    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(TraceItemBlockChainData traceItemBlockChainData){
        // Each non-empty field adds one row, in a fixed order: transaction hash, data hash, info,
        // owning chain, then create time. Empty or null fields are skipped.
        if(traceItemBlockChainData!=null){
            title = traceItemBlockChainData.getIdentifyCompany();
            if(!TextUtils.isEmpty(traceItemBlockChainData.getTxHash())){
                S2iBlockChainData s2iBlockChainData = new S2iBlockChainData();
                s2iBlockChainData.setTitle(getString(R.string.resule_block_deal_hash));
                s2iBlockChainData.setContent(traceItemBlockChainData.getTxHash());
                list.add(s2iBlockChainData);
            }

            if(!TextUtils.isEmpty(traceItemBlockChainData.getDataHash())){
                S2iBlockChainData s2iBlockChainData = new S2iBlockChainData();
                s2iBlockChainData.setTitle(getString(R.string.resule_block_data_hash));
                s2iBlockChainData.setContent(traceItemBlockChainData.getDataHash());
                list.add(s2iBlockChainData);
            }

            if(!TextUtils.isEmpty(traceItemBlockChainData.getDataInfo())){
                S2iBlockChainData s2iBlockChainData = new S2iBlockChainData();
                s2iBlockChainData.setTitle(getString(R.string.resule_block_info_hash));
                s2iBlockChainData.setContent(traceItemBlockChainData.getDataInfo());
                list.add(s2iBlockChainData);
            }

            if(!TextUtils.isEmpty(traceItemBlockChainData.getReside())){
                S2iBlockChainData s2iBlockChainData = new S2iBlockChainData();
                s2iBlockChainData.setTitle(getString(R.string.resule_block_owner_blockchain));
                s2iBlockChainData.setContent(traceItemBlockChainData.getReside());
                list.add(s2iBlockChainData);
            }


            if(traceItemBlockChainData.getCreateTime()!=null){
                S2iBlockChainData s2iBlockChainData = new S2iBlockChainData();
                s2iBlockChainData.setTitle(getString(R.string.resule_block_ceate_time));
                String create_time = traceItemBlockChainData.getCreateTime().toString();
                // Keeps the text before the last '.', which drops a fractional-seconds part: for
                // example, "10:15:30.0" becomes "10:15:30". toString must contain a '.', because
                // lastIndexOf returns -1 otherwise and substring(0, -1) throws.
                String str = create_time.substring(0,create_time.lastIndexOf('.'));
                s2iBlockChainData.setContent(str);
                list.add(s2iBlockChainData);
            }

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the sticky event so the next open does not show the same data; a screen rebuilt
        // after a rotation still needs it. removeStickyEvent removes it only if it is still this
        // instance.
        TraceItemBlockChainData s = EventBus.getDefault().getStickyEvent(TraceItemBlockChainData.class);
        if(s!=null && isFinishing()){
            EventBus.getDefault().removeStickyEvent(s);
        }
        // Unregistering comes after the sticky cleanup, so no further events reach this destroyed
        // instance.
        EventBus.getDefault().unregister(this);
    }
}
