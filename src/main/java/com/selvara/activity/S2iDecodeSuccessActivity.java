/*
 * Builds the result screen shown after a successful decode. On creation it plays a sound and fills
 * one shared list with typed rows from the base-class builders: image, records, blockchain blocks,
 * history, system, validation, authorization, encryption, certificate and, for some roles, big
 * data. It then derives one divider colour per row and refreshes the RecyclerView adapter, which
 * initView must already have created over that same list. Clicks on registered child views open a
 * map, the scan history, a block detail page or a chart page, passing data through Intent extras
 * or sticky EventBus messages.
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
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.selvara.adapter.S2iTraceAllAdapter;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemType;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.selvara.util.ToastUtil;
import com.selvara.view.RedPacketView;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class S2iDecodeSuccessActivity extends S2iDecodeBaseActivity implements OnItemChildClickListener {
    /**
     * One divider colour per row, matched to the row by index, which the divider paint and margin
     * providers look up by adapter position; stays null until addDivider has run.
     */
    private List<Integer> dividerColorList;
    private Button moreButton;
    private String marketingLink;
    private RedPacketView redPacketView;
    /**
     * The adapter is constructed over this same list object, so rows added here appear once
     * notifyDataSetChanged is called.
     */
    private final ArrayList<MultiItemEntity> list = new ArrayList<>();
    private S2iTraceAllAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playMusic(true);
        initListData();
    }

    /**
     * The order of the add calls below is the top-to-bottom order of sections on screen; each
     * builder returning null simply leaves its section out.
     */
    private void initListData() {
        TraceItemImageData imageData = initPic(true);
        if (imageData != null) {
            list.add(imageData);
        }
        if (showRecords() != null) {
            list.add(showRecords());
        }
        TraceItemBlockChainData decodeBlockChainData = showDecodeBlockChainInfo();
        if (decodeBlockChainData != null) {
            list.add(decodeBlockChainData);
        }
        TraceItemHistoryData historyData = showRecord();
        if (historyData != null) {
            list.add(historyData);
        }
        ArrayList<MultiItemEntity> sysList = showSystemInfo();
        if (sysList != null) {
            list.addAll(sysList);
        }
        ArrayList<MultiItemEntity> epicList = initEpicValidateInfo();
        if (epicList != null) {
            list.addAll(epicList);
        }
        ArrayList<MultiItemEntity> authorizeList = showAuthorizeInfo();
        if (authorizeList != null) {
            list.addAll(authorizeList);
        }
        ArrayList<MultiItemEntity> encryptedList = showEncryptedInfo();
        if (encryptedList != null) {
            list.addAll(encryptedList);
        }
        ArrayList<MultiItemEntity> guoMiCertList = getGuoMiCertificateInfo();
        if (guoMiCertList != null) {
            list.addAll(guoMiCertList);
        }
        TraceItemBlockChainData productBlockChainData = showProductBlockChainInfo();
        if (productBlockChainData != null) {
            list.add(productBlockChainData);
        }
        //部分用户角色不显示大数据信息
        int roleInt = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
        // Roles 0, 8 and 9 get no big-data rows, and since 0 is the default when no role is
        // stored, a user without a saved role sees none either.
        if (roleInt != 0 && roleInt != 9 && roleInt != 8) {
            //解码大数据信息
            ArrayList<MultiItemEntity> bigDataList = showBigData();
            // Big-data rows are appended only when the encrypted-info section also produced a
            // list.
            if (encryptedList != null && bigDataList != null) {
                list.addAll(bigDataList);
            }
        }
        // Runs after every row has been added, so the colour list is built from the final row
        // order.
        addDivider();
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_s2i_dec_trace);
        initDebugView();
        RecyclerView recyclerView = findViewById(R.id.rv_dec_trace);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new S2iTraceAllAdapter(this, list);
        // Only these view ids are forwarded to onItemChildClick; taps on any other view inside a
        // row are not delivered.
        adapter.addChildClickViewIds(R.id.v_chain_background, R.id.btn_dec_scan_history, R.id.tv_dec_trace_history, R.id.tv_dec_trace_security,
                R.id.s2i_view_decode_button_background, R.id.s2i_view_chart_button_background, R.id.tv_s2i_decode_address_info_detail);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this).paintProvider(new HorizontalDividerItemDecoration.PaintProvider() {
            @Override
            public Paint dividerPaint(int position, RecyclerView parent) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                // Each divider is drawn as a 15dp-thick band in the colour chosen for its row.
                paint.setStrokeWidth(DensityUtil.dip2px(S2iDecodeSuccessActivity.this, 15));
                // Before addDivider runs the colour list is null, so dividers are painted
                // transparent.
                if (dividerColorList == null) {
                    paint.setColor(Color.TRANSPARENT);
                } else {
                    paint.setColor(dividerColorList.get(position));
                }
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
                // Rows given the light grey colour get a 15dp inset on both sides; every other
                // divider spans the full width. The check compares the stored int colour with the
                // resource colour.
                if (dividerColorList.get(position) == getResources().getColor(R.color.color_f8f8f8)) {
                    return DensityUtil.dip2px(S2iDecodeSuccessActivity.this, 15);
                } else {
                    return 0;
                }
            }
        }).build());
        recyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);
        imageVoice = findViewById(R.id.base_dec_img_voice);
        redPacketView = findViewById(R.id.ll_red_packet);
        // Opening the red packet only shows a toast; closing it hides the view.
        redPacketView.setListener(new RedPacketView.OnChildClickListener() {
            @Override
            public void onOpenPacket() {
                ToastUtil.showToast("点击了红包");
            }

            @Override
            public void onClose() {
                redPacketView.setVisibility(View.GONE);
            }
        });
        // Runs before super.initView, so the more button is set up, or left unset when there is no
        // marketing link, before the base class finishes its view setup.
        initMarketUrl();
        super.initView();
    }

    @Override
    protected void initDebugView() {
        super.initDebugView();
        // Outside debug mode the empty view is shown, the debug image and mZhiShu views are
        // hidden, and showDebugEpic is called.
        if (!GlobInfo.isDebug()) {
            findViewById(R.id.s2i_empty_view).setVisibility(View.VISIBLE);
            debugImageView.setVisibility(View.GONE);
            mZhiShu.setVisibility(View.GONE);
            showDebugEpic();
        }
    }

    private void addDivider() {
        // With no rows the colour list stays null, which makes the paint provider fall back to
        // transparent.
        if (list == null || list.size() == 0) {
            return;
        }
            dividerColorList = new ArrayList<>();
            int mThemeColor  = Color.parseColor(GlobInfo.getThemeColor(this));
            for (MultiItemEntity item : list) {
                // Divider colours by item type: theme colour for TYPE_SCAN_INFO and
                // TYPE_SCAN_HISTORY, the block's own background for TYPE_BLOCKCHAIN, white for
                // TYPE_FLEE_IDENTIFY, TYPE_TRACE_TITLE and TYPE_SECURITY, light grey for
                // TYPE_TRACE_INFO, TYPE_TRACE_DESCRIPTION, TYPE_ADDRESS_INFO and
                // TYPE_REVIEW_DECODE_IMAGE_BUTTON.
                switch (item.getItemType()) {
                    case TraceItemType.TYPE_SCAN_INFO:
                    case TraceItemType.TYPE_SCAN_HISTORY:
                        dividerColorList.add(mThemeColor);
                        break;
                    case TraceItemType.TYPE_BLOCKCHAIN:
                        // TYPE_BLOCKCHAIN rows are cast to TraceItemBlockChainData, so a row of
                        // any other class with that type would throw ClassCastException here.
                        TraceItemBlockChainData imageData = (TraceItemBlockChainData) item;
                        dividerColorList.add(imageData.getBackgroundColor());
                        break;
                    case TraceItemType.TYPE_FLEE_IDENTIFY:
                    case TraceItemType.TYPE_TRACE_TITLE:
                    case TraceItemType.TYPE_SECURITY:
                        dividerColorList.add(Color.WHITE);
                        break;
                    case TraceItemType.TYPE_TRACE_INFO:
                    case TraceItemType.TYPE_TRACE_DESCRIPTION:
                    case TraceItemType.TYPE_ADDRESS_INFO:
                    case TraceItemType.TYPE_REVIEW_DECODE_IMAGE_BUTTON:
                        dividerColorList.add(getResources().getColor(R.color.color_f8f8f8));
                        break;
                }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // moreButton is only assigned when a non-empty marketing link exists; otherwise it is null
        // and this comparison never matches.
        if (v == moreButton) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            // The title extra is the int string-resource id, not the text, so the receiving
            // activity must read it as an int.
            intent.putExtra("webSiteTitle", R.string.product_details);
            intent.putExtra("webSiteUrl", marketingLink);
            startActivity(intent);
        }
    }

    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
        int viewId = view.getId();
        //解码成功，区块信息，扫描历史，地址信息等 点击事件
        if (viewId == R.id.tv_s2i_decode_address_info_detail) {
            String address = ((TextView) view).getText().toString();
            // Only an address text containing the arrow character opens the map; any other address
            // text does nothing on tap.
            if (address.contains("➤")) {
                Intent i = new Intent();
                // The coordinate extra puts longitude first, then latitude, joined by a comma.
                i.putExtra("lat_lan", mNanogridDecoderDto.getLongitude() + "," + mNanogridDecoderDto.getLatitude());
                i.putExtra("location_address", mNanogridDecoderDto.getAddress());
                i.setClass(this, S2iIMapActivity.class);
                startActivity(i);
            }
        } else if (viewId == R.id.btn_dec_scan_history) {
            S2iScanHistoryMessage message = new S2iScanHistoryMessage();
            message.setType(0);
            // The serial number passed on is the combined value Constants.getGlobalSerialNumber
            // builds from the client id, serial number and product id.
            message.setSerialNumber(Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId(),
                    mNanogridDecoderDto.getNanogrid().getSerialNumber(), mNanogridDecoderDto.getNanogrid().getProductId()));
            message.setDecodeRecordDto(mNanogridDecoderDto.getDecodeRecord());
            // The activation time is set only when the whole chain down to the decode-count date
            // is non-null, and is passed as the string form of its getTime() value.
            if (mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null &&
                    mNanogridDecoderDto.getNanogrid().getNanogridProduct().getDecodeCountDate() != null) {
                message.setActivationTime(String.valueOf(mNanogridDecoderDto.getNanogrid().getNanogridProduct().getDecodeCountDate().getTime()));
            }
            // Posted sticky so the history activity started next can still receive the message
            // after it registers.
            EventBus.getDefault().postSticky(message);
            startActivity(new Intent(this, S2iDecTraceScanHistoryActivity.class).putExtra("isNormal", true));
        } else if (viewId == R.id.v_chain_background) {
            // The clicked row itself is posted sticky for the block-chain activity, and the cast
            // below requires that row to be a TraceItemBlockChainData.
            EventBus.getDefault().postSticky(list.get(position));
            Intent intent1 = new Intent();
            intent1.setClass(this, S2iTraceBlockChainActivity.class);
            intent1.putExtra("block_data", ((TraceItemBlockChainData) list.get(position)).getTitle());
            startActivity(intent1);
        } else if (viewId == R.id.s2i_view_decode_button_background) {
            showSendPictureAndText();
        } else if (viewId == R.id.s2i_view_chart_button_background) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            intent.putExtra("webSiteTitle", R.string.s2i_real_time_chart);
            // The chart URL is the chart server, the stored user token (empty when none is saved)
            // and the global serial number, joined by slashes.
            intent.putExtra("webSiteUrl", NetUtil.getChartServer() + "/" + GlobInfo.getConfigValue(GlobInfo.USER_TOKEN, "") + "/" +
                    Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId(),
                            mNanogridDecoderDto.getNanogrid().getSerialNumber(), mNanogridDecoderDto.getNanogrid().getProductId()));
            startActivity(intent);
        }
    }

    private void initMarketUrl() {
        // Without a decoder result, nanogrid or product, marketingLink stays null and the more
        // button is never set up.
        if (mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null && mNanogridDecoderDto.getNanogrid().getNanogridProduct() != null) {
            marketingLink = mNanogridDecoderDto.getNanogrid().getNanogridProduct().getMarketingUrl();
            if (GlobInfo.isConnectUrl(this)) {
                // When isConnectUrl is true, the nanogrid data is appended straight onto the
                // marketing URL with no separator, so a URL ending in "id=" followed by data "42"
                // becomes one ending in "id=42".
                marketingLink = marketingLink + mNanogridDecoderDto.getNanogrid().getData();
            }
            // The button is shown and wired to onClick only when the final link is non-empty.
            if (!TextUtils.isEmpty(marketingLink)) {
                moreButton = findViewById(R.id.btn_dec_trace_more);
                // The button is tinted with the parsed theme colour so it matches the scan-info
                // dividers.
                moreButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
                moreButton.setVisibility(View.VISIBLE);
                moreButton.setOnClickListener(this);
            }
        }
    }
}
