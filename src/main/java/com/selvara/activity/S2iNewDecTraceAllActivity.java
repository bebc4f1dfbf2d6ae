/*
 * Shows the result screen for a decoded trace code as a RecyclerView of typed rows, built from a
 * DetectResultMessage that arrives either as a sticky EventBus event or from the saved-instance
 * Bundle. onCreate restores saved data, then registers with EventBus, which hands any pending
 * sticky message to getDetectResult at once; when a decoder model is present, both paths call
 * formatData, which fills the shared list and sets traceNumber and marketingLink. initView runs
 * only afterwards, because addDivider, the adapter, the more button and addWenli read that state.
 * Row taps post the matching data as sticky events and open detail screens, and in debug mode
 * extra views show the uploaded picture, the detect result and a text summary that can be written
 * once to a CSV file. onDestroy drops the sticky message, and onSaveInstanceState stores the same
 * three values so a recreated instance can rebuild its rows.
 */
package com.selvara.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selvara.adapter.S2iTraceAllAdapter;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.adapterData.trace.TraceItemDescriptionData;
import com.selvara.adapterData.trace.TraceItemHistoryData;
import com.selvara.adapterData.trace.TraceItemIdentifyData;
import com.selvara.adapterData.trace.TraceItemImageData;
import com.selvara.adapterData.trace.TraceItemInfoData;
import com.selvara.adapterData.trace.TraceItemScanData;
import com.selvara.adapterData.trace.TraceItemSecurityData;
import com.selvara.adapterData.trace.TraceItemTitleData;
import com.selvara.adapterData.trace.TraceItemType;
import com.selvara.adapterData.trace.TraceMessageData;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.UploadFileContentModel;
import com.selvara.okhttp.trace.model.TraceBatch;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberSharingResponse;
import com.selvara.okhttp.trace.model.TraceProduct;
import com.selvara.okhttp.trace.model.TraceProductBlockchain;
import com.selvara.okhttp.trace.model.TraceTransregionalModel;
import com.selvara.util.Constants;
import com.selvara.util.DensityUtil;
import com.selvara.util.FileUtil;
import com.selvara.util.GlobInfo;
import com.selvara.util.ImageUtil;
import com.selvara.util.NetUtil;
import com.selvara.util.ToastUtil;
import com.selvara.view.RedPacketView;
import com.selvara.view.decoration.HorizontalDividerItemDecoration;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements both the adapter's child-click listener and View.OnClickListener, so row child views
 * and the plain buttons share these two callbacks.
 */
public class S2iNewDecTraceAllActivity extends AbsBaseActivity implements OnItemChildClickListener, View.OnClickListener {

    /**
     * Bundle key under which onSaveInstanceState stores a DetectResultMessage and onCreate reads
     * it back.
     */
    private static final String DESTROYED_MESSAGE = "destroyedMessage";
    /**
     * Found and wired only when marketingLink is non-empty at initView time; otherwise it stays
     * null and the first onClick branch never matches.
     */
    private Button moreButton;
    /**
     * These debug views, with debugGroup and detectResultTextView, are looked up only when
     * GlobInfo.isDebug() is true and stay null otherwise; only their own click handlers use them.
     */
    protected Button uploadImageCloseButton;
    protected ImageView debugImageView;
    protected TextView mZhiShu;
    protected GestureImageView uploadImage;
    private Group debugGroup;
    private TextView detectResultTextView;
    /**
     * One color per divider, read by adapter position in both the paint and the margin provider;
     * it is null when list was empty at addDivider time, which makes the paint transparent.
     */
    private List<Integer> dividerColorList;
    /**
     * Set by formatData from the product; decides whether the more button appears and is the URL
     * it opens.
     */
    private String marketingLink;
    /**
     * Row data for the RecyclerView, passed to the adapter; formatData appends rows to it in
     * display order.
     */
    private final ArrayList<MultiItemEntity> list = new ArrayList<>();
    /**
     * Set after the first CSV write so later taps on the debug image do not write again.
     */
    private boolean isWrite = false;
    /**
     * Decoder response from the latest DetectResultMessage; source of the trace data, the debug
     * text and the CSV model.
     */
    private NanogridDecodersResponseModel mNanogridDecoderDto;
    protected String base64String;
    protected String detectResult;
    /**
     * Debug summary from addWenli, built once in initView; shown in mZhiShu and copied into the
     * CSV model.
     */
    private String wenliResultString;
    private RedPacketView redPacketView;
    /**
     * Kept from the last formatData run that had a non-null trace number; handed to the scan
     * history and records screens.
     */
    private TraceNumber traceNumber;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity finds no sticky event left, since onDestroy removed it, so the
        // saved message is the only way back to the decode data.
        if (savedInstanceState != null) {
            DetectResultMessage destroyedMessage = (DetectResultMessage) savedInstanceState.getSerializable(DESTROYED_MESSAGE);
            if (destroyedMessage != null) {
                mNanogridDecoderDto = destroyedMessage.getDecodersResponseModel();
                base64String = destroyedMessage.getImageBase64String();
                detectResult = destroyedMessage.getDetectResult();
                if (mNanogridDecoderDto != null) {
                    formatData(mNanogridDecoderDto.getTraceExtensionModel());
                }
            }
        }
        // Registering delivers a pending sticky DetectResultMessage to getDetectResult right away
        // on this main thread, so list is filled before initView runs below.
        EventBus.getDefault().register(this);
        Fresco.initialize(this);
        // Must follow the data steps: addDivider, the more button and addWenli read what
        // formatData and the restored fields set.
        initView();

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing the sticky message keeps it from being handed to the next instance that
        // registers; onSaveInstanceState carries the data across recreation instead.
        DetectResultMessage msg = EventBus.getDefault().getStickyEvent(DetectResultMessage.class);
        if (msg != null) {
            EventBus.getDefault().removeStickyEvent(msg);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives the sticky decode result during register(); a null decoder model updates only the
     * fields and leaves list as it was.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void getDetectResult(DetectResultMessage message) {
        if (message != null) {
            mNanogridDecoderDto = message.getDecodersResponseModel();
            base64String = message.getImageBase64String();
            detectResult = message.getDetectResult();
            if (mNanogridDecoderDto != null) {
                formatData(mNanogridDecoderDto.getTraceExtensionModel());
            }
        }
    }


    /**
     * Inflates the layout and wires the list, dividers, buttons and debug views; it reads list,
     * marketingLink and mNanogridDecoderDto, so it must run after those are filled.
     */
    private void initView() {
        setContentView(R.layout.activity_s2i_dec_trace);
        RecyclerView mRecyclerView = findViewById(R.id.rv_dec_trace);
        redPacketView = findViewById(R.id.ll_red_packet);
        // Divider colors are computed once here from the list as already filled.
        addDivider();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Each divider is 15dp thick and takes the color stored for its adapter position.
        mRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .paintProvider((position, recyclerView) -> {
                    Paint paint = new Paint();
                    paint.setAntiAlias(true);
                    paint.setStrokeWidth(DensityUtil.dip2px(this, 15));
                    if (dividerColorList == null) {
                        // An empty list at addDivider time leaves dividerColorList null, so
                        // dividers are drawn transparent.
                        paint.setColor(Color.TRANSPARENT);
                    } else {
                        paint.setColor(dividerColorList.get(position));
                    }
                    return paint;
                })
                .marginProvider(new HorizontalDividerItemDecoration.MarginProvider() {
                    @Override
                    public int dividerLeftMargin(int position, RecyclerView parent) {
                        return getMargin(position);
                    }

                    @Override
                    public int dividerRightMargin(int position, RecyclerView parent) {
                        return getMargin(position);
                    }

                    private int getMargin(int position) {
                        // Only the f8f8f8 dividers (TYPE_TRACE_INFO and TYPE_TRACE_DESCRIPTION)
                        // get a 15dp inset on both sides. All other dividers span the full width.
                        if (dividerColorList.get(position) == getResources().getColor(R.color.color_f8f8f8)) {
                            return DensityUtil.dip2px(S2iNewDecTraceAllActivity.this, 15);
                        } else {
                            return 0;
                        }
                    }
                })
                .build());
        S2iTraceAllAdapter adapter = new S2iTraceAllAdapter(this, list, true);
        // Taps on these child views reach onItemChildClick along with the row position.
        adapter.addChildClickViewIds(R.id.v_chain_background, R.id.btn_dec_scan_history, R.id.tv_dec_trace_history, R.id.tv_dec_trace_security);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemChildClickListener(this);

        // marketingLink comes from formatData, so the button only appears when the product had a
        // link.
        if (!TextUtils.isEmpty(marketingLink)) {
            moreButton = findViewById(R.id.btn_dec_trace_more);
            moreButton.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(GlobInfo.getThemeColor(this))));
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setOnClickListener(this);
        }
        // Closing hides the red packet view; opening only shows a toast.
        redPacketView.setListener(new RedPacketView.OnChildClickListener() {
            @Override
            public void onClose() {
                redPacketView.setVisibility(View.GONE);
            }

            @Override
            public void onOpenPacket() {
                ToastUtil.showToast("点击了红包");
            }
        });


        setCustomTitle(getString(R.string.result_title));
        enableBackBtn();
        // Debug-only views: the image icon opens the uploaded picture panel, the close button
        // hides it, and mZhiShu shows the addWenli summary, which is null and so shows nothing
        // when no decoder model arrived.
        if (GlobInfo.isDebug()) {
            wenliResultString = addWenli();
            debugGroup = findViewById(R.id.group_dec_debug_info);
            uploadImage = findViewById(R.id.upload_image);
            detectResultTextView = findViewById(R.id.detect_result);
            uploadImageCloseButton = findViewById(R.id.close_upload_image);
            uploadImageCloseButton.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));
            debugImageView = findViewById(R.id.iv_view_pic);
            mZhiShu = findViewById(R.id.new_dec_tv_score);
            debugImageView.setVisibility(View.VISIBLE);
            mZhiShu.setVisibility(View.VISIBLE);
            debugImageView.setOnClickListener(this);
            uploadImageCloseButton.setOnClickListener(this);
            mZhiShu.setText(wenliResultString);
        }
    }

    @Override
    public void onItemChildClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
        // Each branch posts its data as a sticky event and then starts the matching screen.
        int id = view.getId();
        if (id == R.id.btn_dec_scan_history) {
            S2iScanHistoryMessage message = new S2iScanHistoryMessage();
            message.setTraceNumber(traceNumber);
            message.setType(1);
            EventBus.getDefault().postSticky(message);
            startActivity(new Intent(this, S2iDecTraceScanHistoryActivity.class).putExtra("isNormal", false));
        } else if (id == R.id.tv_dec_trace_history) {
            // The TraceNumber itself is the sticky event; it is null if formatData never saw one.
            EventBus.getDefault().postSticky(traceNumber);
            startActivity(new Intent(this, S2iDecTraceRecordsActivity.class));
        } else if (id == R.id.v_chain_background) {
            // The cast assumes the tapped row is a TraceItemBlockChainData; its title, one of the
            // two set in formatData, goes along as block_data.
            EventBus.getDefault().postSticky(list.get(position));
            Intent intent = new Intent();
            intent.setClass(this, S2iTraceBlockChainActivity.class);
            intent.putExtra("block_data", ((TraceItemBlockChainData) list.get(position)).getTitle());
            startActivity(intent);
        } else if (id == R.id.tv_dec_trace_security) {
            DecodeBaseMessage msg = new DecodeBaseMessage();
            // Image and detect result are attached only for roles other than 0, 8 and 9 (0 when
            // unset), and only when non-empty; the decoder model is always attached.
            int role = GlobInfo.getConfigValue(GlobInfo.USER_ROlE, 0);
            if (role != 0 && role != 9 && role != 8) {
                if (!TextUtils.isEmpty(base64String)) {
                    msg.setImageBase64String(base64String);
                }
                if (!TextUtils.isEmpty(detectResult)) {
                    msg.setDetectResult(detectResult);
                }
            }
            msg.setDecodersResponseModel(mNanogridDecoderDto);
            EventBus.getDefault().postSticky(msg);
            Intent intent = new Intent(this, S2iDecodeSuccessActivity.class);
            // Launch extras this activity received are passed on, with the defaults shown when
            // they are absent.
            intent.putExtra("webSiteUrl", getIntent().getStringExtra("webSiteUrl"));
            intent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY, S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMCAPTURE);
            intent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY, S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_CAPTURE);
            intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA, getIntent().getStringExtra(S2iNewDecBaseActivity.STR_PARAM_BMPDATA));
            intent.putExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, getIntent().getBooleanExtra(S2iNewDecBaseActivity.STR_PARAM_DECODE, false));
            intent.putExtra("isMacroScanMode", getIntent().getIntExtra("isMacroScanMode", 1));
            intent.putExtra("fromCapture", getIntent().getBooleanExtra("fromCapture", false));
            startActivity(intent);
            // The capture is saved to history by the first opening only.
            getIntent().removeExtra("fromCapture");
        }

    }

    @Override
    public void onClick(View v) {
        if (v == moreButton) {
            Intent intent = new Intent(this, S2iWebViewActivity.class);
            // The title goes along as a string resource id, not as text.
            intent.putExtra("webSiteTitle", R.string.product_details);
            intent.putExtra("webSiteUrl", marketingLink);
            startActivity(intent);
        } else if (v.getId() == R.id.iv_view_pic) {
            showSendPictureAndText();
        } else if (v.getId() == R.id.close_upload_image) {
            debugGroup.setVisibility(View.GONE);
            // Resets the zoom and pan of the gesture image so the next opening starts from its
            // initial state.
            uploadImage.getController().resetState();
        }
    }

    /**
     * Shows the debug panel with the decoded picture and detect result, and writes the decode
     * details to a CSV file at most once per activity instance.
     */
    protected void showSendPictureAndText() {
        debugGroup.setVisibility(View.VISIBLE);
        Bitmap bitmap = ImageUtil.stringToBitmap(base64String);
        uploadImage.setImageBitmap(bitmap);
        detectResultTextView.setText(detectResult);
        if (mNanogridDecoderDto != null) {
            UploadFileContentModel uploadFileContentModel = new UploadFileContentModel();
            initModel(uploadFileContentModel);
            // isWrite is set only after an actual write, so while the preview config flag is true
            // every tap checks again and nothing is written.
            if (!isWrite) {
                //判断是否允许写入本地
                if (!GlobInfo.getConfigValue(GlobInfo.STR_PREVIEW_DETECTION_PICTIRE, false)) {
                    FileUtil.writeCsvFile(this, uploadFileContentModel);
                    isWrite = true;
                }
            }
        } else {
            // Without a decoder model the picture is still shown, but no CSV line is built or
            // written.
            ToastUtil.showToast(getString(R.string.s2i_invalid_data));
        }
    }

    /**
     * Copies device, user and decode details into the CSV model; call it only when
     * mNanogridDecoderDto is non-null, since the getters after the serial number use it unchecked.
     */
    private void initModel(UploadFileContentModel uploadFileContentModel) {
        uploadFileContentModel.setDeviceName(Constants.getDeviceType());
        uploadFileContentModel.setUniqueDevice(GlobInfo.getUUID(this, false));
        // Empty string when there is no nanogrid data, else the global serial built from client
        // id, serial number and product id.
        uploadFileContentModel.setSerialNumber(mNanogridDecoderDto != null && mNanogridDecoderDto.getNanogrid() != null
                ? Constants.getGlobalSerialNumber(mNanogridDecoderDto.getNanogrid().getClientId(), mNanogridDecoderDto.getNanogrid().getSerialNumber(), mNanogridDecoderDto.getNanogrid().getProductId()) : "");
        uploadFileContentModel.setUsername(GlobInfo.getConfigValue(GlobInfo.USER_LOGIN_USER_NAME, null));
        // Only result code 2 is written as Success; every other code is written as Failed.
        uploadFileContentModel.setDecodeResult(mNanogridDecoderDto.getResultCode() == 2 ? "Success" : "Failed");
        uploadFileContentModel.setDecodeId(String.valueOf(mNanogridDecoderDto.getId()));
        uploadFileContentModel.setImageQuality(String.valueOf(mNanogridDecoderDto.getImageQuality()));
        uploadFileContentModel.setNanoCount(String.valueOf(mNanogridDecoderDto.getNanoCount()));
        // Epic fields are filled only when getEpicSuccess() is non-null, matching the epic line
        // addWenli prints.
        if (mNanogridDecoderDto.getEpicSuccess() != null) {
            uploadFileContentModel.setEpicValue(String.valueOf(mNanogridDecoderDto.getEpicValue()));
            uploadFileContentModel.setEpicSampleName(mNanogridDecoderDto.getDebugEpicSampleName());
        }
        // Null when addWenli found no decoder model at initView time.
        uploadFileContentModel.setDebugInfo(wenliResultString);
        uploadFileContentModel.setDetectInfo(detectResult);
    }

    /**
     * Appends rows to list in display order: logo, scan count, decode blockchain, first
     * identification time and place, cross-region result, trace info, product information, serial
     * and logistics numbers, product blockchain, then the security row. Each row depends on a
     * product show flag or on its data being present, and list is not cleared first.
     */
    private void formatData(TraceNumberSharingResponse traceSharer) {
        if (traceSharer == null) {
            return;
        }
        TraceNumber traceNumber = traceSharer.getTraceNumber();
        // Without a trace number only an empty image row and the security row are added.
        if (traceNumber == null) {
            list.add(new TraceItemImageData());
            list.add(new TraceItemSecurityData());
            return;
        }
        this.traceNumber = traceNumber;
        TraceBatch batch = traceNumber.getBatch();
        TraceProduct product = null;
        if (batch != null) {
            // product is non-null only when batch is, which the scan-count branch relies on when
            // it reads batch unchecked.
            product = batch.getProduct();
        }
        if (product != null) {
            marketingLink = product.getMarketingLink();
        }//品牌
        if (product != null && product.isShowLogoPath() && !TextUtils.isEmpty(product.getLogoPath())) {
            TraceItemImageData traceItemImageData = new TraceItemImageData();
            // The logo URL is the trace server address followed by the relative logo path.
            traceItemImageData.setImages(Collections.singletonList(NetUtil.getTraceServer() + product.getLogoPath()));
            list.add(traceItemImageData);
        }
        //消息...
        if (product != null && product.isShowCountMessage() && traceNumber.getTraceNumberRecords() != null) {
            // Collections.frequency calls this probe's equals on each record, so the count is the
            // number of records whose status id is 6; null entries fail the instanceof test and
            // are not counted.
            int identifyCount = Collections.frequency(traceNumber.getTraceNumberRecords(), new TraceNumberRecord() {
                @Override
                public boolean equals(@Nullable Object obj) {
                    if (obj instanceof TraceNumberRecord) {
                        return ((TraceNumberRecord) obj).getTraceNumberStatus().getId() == 6;
                    }
                    return super.equals(obj);
                }
            });
            TraceItemScanData avi = new TraceItemScanData();
            avi.setIdentifyNum(identifyCount);
            // If activation is later than the decode create time, the row shows the activation
            // state and date instead of a count, with the number forced to 0.
            if (product.getActivationTime() != null && product.getActivationTime().getTime() - mNanogridDecoderDto.getCreateTime() > 0) {
                avi.setIdentifyNum(0);
                avi.setIdentifyTitle(getString(R.string.result_active_state));
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                avi.setIdentifyHint(getString(R.string.result_active_date, format.format(product.getActivationTime())));
            } else {
                // Message brackets come from the batch JSON, falling back to the product JSON;
                // messageData stays null when both are empty, and Gson then returns null.
                String messageData = null;
                if (TextUtils.isEmpty(batch.getRecordMessageJson())) {
                    if (!TextUtils.isEmpty(product.getRecordMessageJson())) {
                        messageData = product.getRecordMessageJson();
                    }
                } else {
                    messageData = batch.getRecordMessageJson();
                }
                List<TraceMessageData> traceMessageData = new Gson().fromJson(messageData, new TypeToken<List<TraceMessageData>>() {
                }.getType());

                // Default brackets: count 1 gives the first-scan tip, count 2 and above gives the
                // count text.
                if (traceMessageData == null || traceMessageData.size() == 0) {
                    traceMessageData = new ArrayList<>();
                    TraceMessageData traceMessageData0 = new TraceMessageData();
                    traceMessageData0.setCount("1");
                    traceMessageData0.setMessage(getString(R.string.s2i_first_scan_tip));
                    traceMessageData.add(traceMessageData0);
                    TraceMessageData traceMessageData1 = new TraceMessageData();
                    traceMessageData1.setCount("2");
                    traceMessageData1.setMessage(getString(R.string.result_query_count_sub_describe, identifyCount));
                    traceMessageData.add(traceMessageData1);
                }
                int size = traceMessageData.size();
                // Finds the bracket with count <= identifyCount < next count, the last one
                // open-ended, so counts must be integer strings in ascending order. With counts 1
                // and 2 and identifyCount 5, j 0 fails (5 < 2 is false) and j 1 matches, so the
                // title shows 5 and the hint is bracket 1's message. identifyCount 0 matches no
                // bracket and the title stays unset.
                for (int j = 0; j < size; j++) {
                    int current = Integer.parseInt(traceMessageData.get(j).getCount());
                    int next = j + 1 >= size ? Integer.MAX_VALUE : Integer.parseInt(traceMessageData.get(j + 1).getCount());
                    if (identifyCount >= current && identifyCount < next) {
                        // The first bracket always shows the first-scan tip with number 1,
                        // whatever its own message says.
                        if (j == 0) {
                            avi.setIdentifyTitle(getString(R.string.s2i_first_scan_tip));
                            avi.setIdentifyNum(1);
                        } else {
                            avi.setIdentifyTitle(getString(R.string.result_query_count_sub_describe, identifyCount));
                            avi.setIdentifyHint(traceMessageData.get(j).getMessage());
                        }
                        break;
                    }
                }
            }
            list.add(avi);
        }

        // Newest records first, records without a time last
        if (traceNumber.getTraceNumberRecords() != null && traceNumber.getTraceNumberRecords().size() > 0) {
            Collections.sort(traceNumber.getTraceNumberRecords(), (o1, o2) -> {
                int s1 = (o1 == null || o1.getCreateTime() == null) ? 1 : 0;
                int s2 = (o2 == null || o2.getCreateTime() == null) ? 1 : 0;
                if (s1 == 0 || s2 == 0) {
                    return (s1 != 0) ? 1 : (s2 != 0 ? -1 : Long.compare(o2.getCreateTime().getTime(), o1.getCreateTime().getTime()));
                }
                return 0;
            });
            // After the sort the first status-6 record is the newest one; the loop stops there
            // whether or not it has a blockchain hash, so an older record's hash is never used.
            for (int i = 0; i < traceNumber.getTraceNumberRecords().size(); i++) {
                TraceNumberRecord record = traceNumber.getTraceNumberRecords().get(i);
                if (record.getTraceNumberStatus().getId() == 6) {
                    if (record.getTraceNumberRecordBlockchain() != null && !TextUtils.isEmpty(record.getTraceNumberRecordBlockchain().getDataHash())) {
                        // Decode blockchain row: theme-colored background with white text and
                        // icons; addDivider reuses this background for its divider.
                        TraceItemBlockChainData data = new TraceItemBlockChainData();
                        data.setBackgroundDrawableColor(Color.WHITE);
                        data.setTextColor(Color.WHITE);
                        data.setDrawableColor(Color.WHITE);
                        data.setBackgroundColor(Color.parseColor(GlobInfo.getThemeColor(this)));
                        data.setAlpha(25);
                        data.setDataHash(record.getTraceNumberRecordBlockchain().getDataHash());
                        data.setDataInfo(record.getTraceNumberRecordBlockchain().getDataInfo());
                        data.setCreateTime(record.getTraceNumberRecordBlockchain().getCreateTime());
                        data.setTxHash(record.getTraceNumberRecordBlockchain().getTxHash());
                        data.setTitle("解码区块链信息");
                        list.add(data);
                    }
                    break;
                }
            }
        }

        // 查看时间和地点设置
        if (traceNumber.getTraceNumberRecords() != null && traceNumber.getTraceNumberRecords().size() > 0) {
            // Re-sorts the same list oldest first, with timeless records first. The first status-6
            // record with a time is then the earliest identification, shown as first time and place. The
            // list is left in this ascending order.
            Collections.sort(traceNumber.getTraceNumberRecords(), (o1, o2) -> {
                int s1 = (o1 == null || o1.getCreateTime() == null) ? 1 : 0;
                int s2 = (o2 == null || o2.getCreateTime() == null) ? 1 : 0;
                if (s1 == 0 || s2 == 0) {
                    return (s1 != 0) ? -1 : (s2 != 0 ? 1 : Long.compare(o1.getCreateTime().getTime(), o2.getCreateTime().getTime()));
                }
                return 0;
            });

            for (int i = 0; i < traceNumber.getTraceNumberRecords().size(); i++) {
                TraceNumberRecord record = traceNumber.getTraceNumberRecords().get(i);
                if (record.getTraceNumberStatus().getId() == 6 && record.getCreateTime() != null) {
                    TraceItemHistoryData thd = new TraceItemHistoryData();
                    String time;
                    // A time text ending in .0 keeps only the part before its first .0 match, so a
                    // text ending in 05.0 ends at 05; any other text is used whole.
                    if (record.getCreateTime().toString().endsWith(".0")) {
                        time = record.getCreateTime().toString().split("\\.0")[0];
                    } else {
                        time = record.getCreateTime().toString();
                    }
                    thd.setTime(time);
                    thd.setShowRecords(true);
                    // Location joins province and city with no separator, treating nulls as empty.
                    thd.setLocation((record.getProvince() == null ? "" : record.getProvince()) + (record.getCity() == null ? "" : record.getCity()));
                    thd.setTimeTitle(getString(R.string.result_query_first_time));
                    thd.setLocationTitle(getString(R.string.result_query_first_local));
                    list.add(thd);
                    break;
                }
            }
        }

        TraceTransregionalModel traceTransregional = traceSharer.getTraceTransregionalModel();
        if (product != null && product.isShowTransregional() && traceTransregional != null) {
            TraceItemIdentifyData iid = new TraceItemIdentifyData();
            iid.setResult(traceTransregional.getMessage());
            // The row counts as success whenever the cross-region code is non-zero.
            iid.setSuccess(traceTransregional.getCode() != 0);
            list.add(iid);
        }

        if (batch != null && !TextUtils.isEmpty(batch.getBatchJson())) {
            List<TraceItemInfoData> traceItemInfoData = new Gson().fromJson(batch.getBatchJson(), new TypeToken<List<TraceItemInfoData>>() {
            }.getType());
            // This probe's equals returns isShow() of each parsed item, so frequency counts the
            // items to show; the title and rows are added only when that count is not zero.
            if (traceItemInfoData != null && traceItemInfoData.size() > 0 && Collections.frequency(traceItemInfoData, new TraceItemInfoData() {
                @Override
                public boolean equals(@Nullable Object obj) {
                    if (obj instanceof TraceItemInfoData) {
                        return ((TraceItemInfoData) obj).isShow();
                    }
                    return super.equals(obj);
                }
            }) != 0) {
                TraceItemTitleData traceItemTitleData = new TraceItemTitleData();
                traceItemTitleData.setTitle(getString(R.string.reuslt_trace_info));
                traceItemTitleData.setDrawableId(R.drawable.ic_decode_sy);
                list.add(traceItemTitleData);
                for (TraceItemInfoData obj : traceItemInfoData) {
                    if (obj.isShow()) {
                        list.add(obj);
                    }
                }
                // At least one shown item was just added, so the last row is the final info row
                // and gets bottom padding.
                if (list.get(list.size() - 1) instanceof TraceItemInfoData) {
                    ((TraceItemInfoData) list.get(list.size() - 1)).setAddBottomPadding(true);
                }
            }
        }
        if (product != null && !TextUtils.isEmpty(product.getInformationTitle())) {
            TraceItemTitleData traceItemTitleData = new TraceItemTitleData();
            traceItemTitleData.setTitle(product.getInformationTitle());
            traceItemTitleData.setDrawableId(R.drawable.ic_decode_xx);
            list.add(traceItemTitleData);
        }
        if (product != null && !TextUtils.isEmpty(product.getInformation())) {
            TraceItemDescriptionData traceItemDescriptionData = new TraceItemDescriptionData();
            traceItemDescriptionData.setContent(product.getInformation());
            list.add(traceItemDescriptionData);
        }
        // Serial and logistics numbers each add a title row plus a description row, each gated by
        // its own product show flag.
        if (product != null && product.isShowProductSerialnumber() && !TextUtils.isEmpty(traceNumber.getProductSerialnumber())) {
            TraceItemTitleData traceItemTitleData = new TraceItemTitleData();
            traceItemTitleData.setTitle(getString(R.string.result_product_index));
            traceItemTitleData.setDrawableId(R.drawable.ic_decode_cpbh);
            list.add(traceItemTitleData);
            TraceItemDescriptionData traceItemDescriptionData = new TraceItemDescriptionData();
            traceItemDescriptionData.setContent(traceNumber.getProductSerialnumber());
            list.add(traceItemDescriptionData);
        }

        if (product != null && product.isShowLogisticsNumber() && !TextUtils.isEmpty(traceNumber.getLogisticsNumber())) {
            TraceItemTitleData traceItemTitleData = new TraceItemTitleData();
            traceItemTitleData.setTitle(getString(R.string.result_logistics_index));
            traceItemTitleData.setDrawableId(R.drawable.ic_decode_wlbh);
            list.add(traceItemTitleData);
            TraceItemDescriptionData traceItemDescriptionData = new TraceItemDescriptionData();
            traceItemDescriptionData.setContent(traceNumber.getLogisticsNumber());
            list.add(traceItemDescriptionData);
        }

        if (product != null && product.isShowBlockchain()) {
            List<TraceProductBlockchain> traceProductBlockchains = product.getTraceProductBlockchains();
            if (traceProductBlockchains != null && traceProductBlockchains.size() > 0) {
                //产品区块链信息
                TraceProductBlockchain blockchain = traceProductBlockchains.get(traceProductBlockchains.size() - 1);
                if (blockchain != null && !TextUtils.isEmpty(blockchain.getDataHash())) {
                    // The product blockchain row inverts the decode row's colors: theme-colored
                    // text and icons on a white background.
                    TraceItemBlockChainData data = new TraceItemBlockChainData();
                    data.setBackgroundDrawableColor(Color.parseColor(GlobInfo.getThemeColor(this)));
                    data.setTextColor(Color.parseColor(GlobInfo.getThemeColor(this)));
                    data.setDrawableColor(Color.parseColor(GlobInfo.getThemeColor(this)));
                    data.setBackgroundColor(Color.WHITE);
                    data.setAlpha(25);
                    data.setDataHash(blockchain.getDataHash());
                    data.setDataInfo(blockchain.getDataInfo());
                    data.setTxHash(blockchain.getTxHash());
                    data.setCreateTime(blockchain.getCreateTime());
                    data.setTitle("产品区块链信息");
                    list.add(data);
                }
            }
        }

        // The security row always ends the list once a trace number exists.
        list.add(new TraceItemSecurityData());

    }

    /**
     * Must run after list is filled. Builds one divider color per item, by item type.
     * TYPE_BLOCKCHAIN takes the row's own background: theme color for the decode record, white for
     * the product. Types not listed here add no entry.
     */
    private void addDivider() {
        int color;
        // With nothing in list, dividerColorList stays null.
        if (list == null || list.size() == 0) {
            return;
        }
        dividerColorList = new ArrayList<>();
        color = Color.parseColor(GlobInfo.getThemeColor(this));
        for (MultiItemEntity entity : list) {
            switch (entity.getItemType()) {
                case TraceItemType.TYPE_SCAN_INFO:
                case TraceItemType.TYPE_SCAN_HISTORY:
                    // Scan count and scan history rows get the theme color.
                    dividerColorList.add(color);
                    break;
                case TraceItemType.TYPE_BLOCKCHAIN:
                    // A TYPE_BLOCKCHAIN row is cast to TraceItemBlockChainData, so that type code
                    // must only be used by that class.
                    TraceItemBlockChainData traceItemBlockChainData = (TraceItemBlockChainData) entity;
                    dividerColorList.add(traceItemBlockChainData.getBackgroundColor());
                    break;
                case TraceItemType.TYPE_TRACE_INFO:
                case TraceItemType.TYPE_TRACE_DESCRIPTION:
                    dividerColorList.add(getResources().getColor(R.color.color_f8f8f8));
                    break;
                case TraceItemType.TYPE_SECURITY:
                case TraceItemType.TYPE_FLEE_IDENTIFY:
                case TraceItemType.TYPE_TRACE_TITLE:
                    dividerColorList.add(Color.WHITE);
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Packs the three decode values in a DetectResultMessage, the same form onCreate reads
        // back; rows and other fields are rebuilt from it by formatData.
        DetectResultMessage msg = new DetectResultMessage();
        msg.setDecodersResponseModel(mNanogridDecoderDto);
        msg.setImageBase64String(base64String);
        msg.setDetectResult(detectResult);
        outState.putSerializable(DESTROYED_MESSAGE, msg);
    }

    /**
     * Builds the debug summary from mNanogridDecoderDto, or returns null when there is none: id,
     * quality to two decimals and nano count, then the epic value to three decimals with its
     * comparison result, then epic sample name and id. Quality 0.5 prints as 0.50 and epic value
     * 0.8 as 0.800.
     */
    protected String addWenli() {
        if (mNanogridDecoderDto == null) {
            return null;
        }
        StringBuilder debugInfo = new StringBuilder("解码id:");
        DecimalFormat df = new DecimalFormat("#0.00");
        DecimalFormat df1 = new DecimalFormat("#0.000");
        debugInfo.append(mNanogridDecoderDto.getId());
        debugInfo.append("    分值:");
        debugInfo.append(df.format(mNanogridDecoderDto.getImageQuality()));
        debugInfo.append("    纳米:");
        debugInfo.append(mNanogridDecoderDto.getNanoCount());
        if (mNanogridDecoderDto.getEpicSuccess() != null) {
            debugInfo.append("\n");
            debugInfo.append("纹理:");
            debugInfo.append(df1.format(mNanogridDecoderDto.getEpicValue()));
            //0 Success
            if (mNanogridDecoderDto.getEpicSuccess() == 0) {
                debugInfo.append("    纹理对比结果:成功");
            } else if (mNanogridDecoderDto.getEpicSuccess() == 1) {
                debugInfo.append("    纹理对比结果:失败");
            }
        }
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleName())) {
            debugInfo.append("\n");
            debugInfo.append("纹理样本名称:");
            debugInfo.append(mNanogridDecoderDto.getDebugEpicSampleName());
        }
        // The sample id joins the current last line after four spaces, so without a sample name it
        // follows the epic or quality line.
        if (!TextUtils.isEmpty(mNanogridDecoderDto.getDebugEpicSampleSerialNumber())) {
            debugInfo.append("    纹理样本ID:");
            debugInfo.append(mNanogridDecoderDto.getDebugEpicSampleSerialNumber());
        }
        return debugInfo.toString();
    }

}
