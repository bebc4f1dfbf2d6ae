/*
 * Shows the result screen after a decode fails. The list holds an optional scan image, optional
 * system information and a failure entry with a comparison image and scan mode; feedback and
 * rescan buttons sit below it. initView builds the RecyclerView with a divider whose color and
 * margins come from dividerColorList. onCreate then fills the list, derives one divider color per
 * item in addDivider and refreshes the adapter. Feedback opens a web page carrying the decode id,
 * and rescan closes this screen.
 */
package com.selvara.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.adapter.S2iTraceAllAdapter;
import com.selvara.adapterData.trace.TraceItemFailureData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemType;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码失败
 */
public class S2iDecodeFailureActivity extends S2iDecodeBaseActivity {
    /**
     * 识别模式
     */
    public static final String SCAN_MODE_NAME = "scan_mode_name";

    /**
     * Items the adapter shows, in order: image, system info, then the failure entry.
     */
    private final ArrayList<MultiItemEntity> list = new ArrayList<>();

    private S2iTraceAllAdapter adapter;

    private Button feedbackButton;
    private Button rescanButton;
    /**
     * One divider color per list item, indexed by adapter position; it is null until addDivider
     * runs.
     */
    private List<Integer> dividerColorList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        playMusic(false);
        // The list must be filled before addDivider, which walks it. The adapter is refreshed
        // last, since items were added after it received the list.
        initListData();
        addDivider();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_s2i_dec_failure);

        RecyclerView rvTrace = findViewById(R.id.rv_dec_trace);

        rvTrace.setLayoutManager(new LinearLayoutManager(this));
        adapter = new S2iTraceAllAdapter(this, list);
        adapter.addChildClickViewIds(R.id.v_chain_background, R.id.btn_dec_scan_history, R.id.tv_dec_trace_history, R.id.tv_dec_trace_security);
        HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(this).paintProvider(new HorizontalDividerItemDecoration.PaintProvider() {
            @Override
            public Paint dividerPaint(int position, RecyclerView parent) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // A new Paint is made on each call, and its 15 dp stroke width gives the divider
                // its thickness.
                paint.setStrokeWidth(DensityUtil.dip2px(S2iDecodeFailureActivity.this, 15));
                // Before addDivider has built the colors, dividers are drawn with color 0, which
                // is fully transparent.
                if (dividerColorList == null)
                    paint.setColor(0);
                else
                    paint.setColor(dividerColorList.get(position));
                return paint;
            }
        }).marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
            @Override
            public int dividerLeftMargin(int position, RecyclerView parent) {
                return getMargin(position);
            }

            @Override
            public int dividerRightMargin(int position, RecyclerView parent) {
                return getMargin(position);
            }

            private int getMargin(int position) {
                // Dividers of description items, which get the light grey f8f8f8, are inset 15 dp
                // on both sides; white dividers run the full width.
                if (dividerColorList.get(position) == getResources().getColor(R.color.color_f8f8f8))
                    return DensityUtil.dip2px(S2iDecodeFailureActivity.this, 15);
                else
                    return 0;
            }
        }).build();
        rvTrace.addItemDecoration(itemDecoration);
        rvTrace.setAdapter(adapter);

        imageVoice = findViewById(R.id.base_dec_img_voice);

        // 反馈按钮
        feedbackButton = findViewById(R.id.new_dec_result_btn_feedback);

        // Feedback is offered only with a configured feedback URL and a decode record whose id is
        // positive, since that id goes into the feedback page's extras.
        if (TextUtils.isEmpty(Constants.getFeedbackUrl())
                || mNanogridDecoderDto == null
                || mNanogridDecoderDto.getId() <= 0) {
            feedbackButton.setVisibility(View.GONE);
        } else {

            feedbackButton.setVisibility(View.VISIBLE);

            feedbackButton.setOnClickListener(this);
        }

        rescanButton = findViewById(R.id.new_dec_result_btn_detail);
        // Tints the rescan button with the theme color; Color.parseColor throws
        // IllegalArgumentException if the string is not a recognized color.
        ColorStateList mColorStateList = ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this)));
        rescanButton.setBackgroundTintList(mColorStateList);
        rescanButton.setOnClickListener(this);
        super.initView();
    }

    @Override
    public void onClick(View v) {
        // The parent handles its own views first. Rescan then simply finishes this screen,
        // returning to whatever launched it.
        super.onClick(v);
        if (v == rescanButton) {
            finish();
        } else if (v == feedbackButton) {
            Intent intent = new Intent(this, FeedbackWebActivity.class);
            intent.putExtra("webSiteUrl", Constants.getFeedbackUrl());
            // Passed as a string resource id, not as text.
            intent.putExtra("webSiteTitle", R.string.complaint_and_feedback);
            intent.putExtra("decodeId", mNanogridDecoderDto.getId());
            startActivity(intent);
        }
    }

    /**
     * 初始化列表数据
     */
    private void initListData() {
        TraceItemImageData imageItem = initPic(false);

        if (imageItem != null) {
            list.add(imageItem);
        }

        ArrayList<MultiItemEntity> systemInfoItems = showSystemInfo();

        if (systemInfoItems != null) {
            list.addAll(systemInfoItems);
        }

        list.add(getFailureMessage());
    }

    /**
     * 获取失败信息
     */
    private TraceItemFailureData getFailureMessage() {
        TraceItemFailureData t = new TraceItemFailureData();
        t.setBase64String(base64String);

        // Every link from the decoder result down to the printing archive must be present and the
        // decode path non-empty; otherwise the app icon is shown instead.
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null
                && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null
                && mNanogridDecoderDto.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive() != null
                && !TextUtils.isEmpty(mNanogridDecoderDto.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive().getDecodePath())) {

            // The decode path is appended to serviceUrl as it is.
            t.setCompareImage(serviceUrl + mNanogridDecoderDto.getNanogrid().getNanogridProduct().getNanogridProductPrintingArchive().getDecodePath());

        } else
            t.setCompareImage("res://" + getPackageName() + "/" + R.drawable.selvara_icon);

        // Falls back to the macro mode's ordinal when the launcher passed no scan mode.
        t.setScanMode(getIntent().getIntExtra(SCAN_MODE_NAME, BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal()));

        return t;
    }

    /**
     * 添加分隔符
     */
    private void addDivider() {
        // With an empty list no color list is built, and dividerColorList stays null.
        if (list != null && list.size() != 0) {
            dividerColorList = new ArrayList<>();
            for (MultiItemEntity data : list) {
                // Only item types TYPE_TRACE_TITLE, TYPE_TRACE_DESCRIPTION and TYPE_FAILURE add
                // an entry. Divider positions line up with list items only when every item has
                // one of these types.
                switch (data.getItemType()) {
                    case TraceItemType.TYPE_TRACE_TITLE:
                    case TraceItemType.TYPE_FAILURE:
                        dividerColorList.add(Color.WHITE);
                        break;
                    // Description rows get a grey divider, while titles and the failure row get
                    // white.
                    case TraceItemType.TYPE_TRACE_DESCRIPTION:
                        dividerColorList.add(getResources().getColor(R.color.color_f8f8f8));
                        break;
                }
            }
        }
    }
}
