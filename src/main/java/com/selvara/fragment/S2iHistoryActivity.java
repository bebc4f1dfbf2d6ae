/*
 * Shows stored scan history in a list and opens the matching result screen for a tapped row.
 * onCreate loads every row through the presenter into mDecoderLists, then a background thread
 * posts message 0 so the main-thread handler binds the adapter, but only if the load succeeded. A
 * tap rebuilds the decoder response from the records that share the row's NanoGridId, posts it as
 * sticky EventBus messages and starts the success, identity-card or failure screen. A long press
 * offers deletion, and a result from a screen started for a result can write a new epicGroup back
 * to the tapped row.
 */
package com.selvara.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.S2i.s2i.R;
import com.selvara.activity.AbsBaseActivity;
import com.selvara.activity.HistoryNewAdapter;
import com.selvara.activity.S2iDecodeBaseActivity;
import com.selvara.activity.S2iDecodeFailureActivity;
import com.selvara.activity.S2iDecodeSuccessActivity;
import com.selvara.activity.S2iNewDecBaseActivity;
import com.selvara.activity.S2iNewDecIdentityCardActivity;
import com.selvara.activity.ScanMode.BaseScanMode;
import com.selvara.database.dao.S2iShowHistoryDto;
import com.selvara.eventbus.message.DecodeBaseMessage;
import com.selvara.eventbus.message.DetectResultMessage;
import com.selvara.okhttp.nanogrid.model.DecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.presenter.S2iHistoryPresenter;
import com.selvara.util.GlobInfo;
import com.selvara.util.RLog;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * S2iHistoryActivity 扫码历史记录
 *
 */
public class S2iHistoryActivity extends AbsBaseActivity {
    private final boolean m_bSelectHistory = false;
    private ListView m_ctlHistoryContent = null;
    private HistoryNewAdapter m_objNewAdapter = null;
    /**
     * True only when getAllData finished without an exception; the handler checks it before
     * building the list.
     */
    private boolean m_bLoad = false;
    private Handler m_objHistoryHandler = null;
    List<S2iShowHistoryDto> mDecoderLists = new ArrayList<>();
    /**
     * Identifies launches made with startActivityForResult, so onActivityResult can tell their
     * replies apart from others.
     */
    private final int requestCode = 2568;
    /**
     * Stays -1 until an item is tapped; onActivityResult ignores replies while it is negative.
     */
    public int clickPosition = -1;
    /**
     * Intent extra key under which a result screen returns the new group for the tapped row.
     */
    public static final String EPIC_GROUP="epicGroup";

    //解码记录
    S2iHistoryPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_s2ihistory);
        // init must run first, because it creates mPresenter, which getAllData uses; reversing the
        // order would throw on a null presenter.
        init();
        m_bLoad = getAllData();
        showHistoryRecord();
    }

    private void init() {
        enableBackBtn();
        m_ctlHistoryContent = (ListView) (findViewById(R.id.historyContent));
        setCustomTitle(getString(R.string.history));
        mPresenter = new S2iHistoryPresenter();
    }

    private void showHistoryRecord() {
        // The handler is bound to the looper of the calling thread, here the main thread from
        // onCreate, so handleMessage can touch views.
        m_objHistoryHandler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // 处理消息
                switch (msg.what) {
                    case 0: {
                        // If loading failed, no adapter is ever set and the list stays blank.
                        if (m_bLoad) {
                            showNewHistory();
                        }
                        break;
                    }
                }
            }
        };

        // The thread only enqueues message 0; the handler runs showNewHistory on the main thread
        // once that thread is free, after the current onCreate pass.
        new Thread(() -> {
            Message message = new Message();
            message.what = 0;
            m_objHistoryHandler.sendMessage(message);
        }).start();
    }

    /* 显示删除警告画面 */
    protected void showNewDelHistoryDlg(final S2iShowHistoryDto dto, final HistoryNewAdapter adapter) {
        // Only dialog_view from the inflated layout becomes the dialog content, and tapping
        // anywhere on it confirms the deletion.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_s2i_delete_history, null);
        TextView tip1TextView = view.findViewById(R.id.tip1TextView);
        tip1TextView.setText(getString(R.string.btn_history_delete));
        final LinearLayout dialogView = view.findViewById(R.id.dialog_view);
        final Dialog dialog = new Dialog(S2iHistoryActivity.this,
                R.style.delete_history_dialog);
        // Back or an outside tap dismisses the dialog without deleting anything.
        dialog.setCancelable(true);
        dialog.setContentView(dialogView,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        dialog.show();
        dialogView.setOnClickListener(v -> {
            // Deletes from storage first, then drops the row from the adapter's list; List.remove
            // matches by equals, which S2iShowHistoryDto does not override, so the exact instance
            // passed in is removed.
            mPresenter.delHistoryDataById(dto);
            adapter.getHistoryList().remove(dto);
            adapter.notifyDataSetChanged();
            dialog.dismiss();
        });


    }

    /* 显示扫描历史 */
    private void showNewHistory() {
        // The adapter is built here on the list that getAllData loaded, not in onCreate.
        m_objNewAdapter = new HistoryNewAdapter(this, mDecoderLists);
        m_ctlHistoryContent.setAdapter(m_objNewAdapter);
        RLog.i("HISTORY", "m_bMove=" + false +
                "m_bSelectHistory=" + false);

        m_ctlHistoryContent.setOnItemClickListener((parent, view, position, id) -> {
            // Remembered so that onActivityResult knows which row to update.
            clickPosition = position;
            showNewResult(m_objNewAdapter.getHistory(position));
        });
        // Returning false leaves the touch unconsumed, so click and long-click handling still
        // fire.
        m_ctlHistoryContent.setOnTouchListener((v, event) -> false);

        m_ctlHistoryContent.setOnItemLongClickListener((parent, view, position, id) -> {
            showNewDelHistoryDlg(m_objNewAdapter.getHistory(position), m_objNewAdapter);
            // Returning true consumes the long press, so no item click follows it.
            return true;
        });
    }

    private void showNewResult(S2iShowHistoryDto dto) {
        // All lookups below use the same NanoGridId as the key into the presenter's stored
        // records.
        NanogridDecodersResponseModel decoderDto = mPresenter.getHistoryNanogridById(dto.getNanoGridId());
        DecodeRecord recordDto = mPresenter.getDecodeRecordById(dto.getNanoGridId());

        NanogridProduct nanogridProduct = mPresenter.getProductById(dto.getNanoGridId());
        // The product is attached into the nested nanogrid only when one exists for this id.
        if (null != nanogridProduct) {
            decoderDto.getNanogrid().setNanogridProduct(nanogridProduct);
        }

        // Decode infos are attached only when a decode record exists, and that record is then put
        // into the decoder response.
        if (null != recordDto) {
            List decodeInfosDtos = mPresenter.getAllDecodeInfos(dto.getNanoGridId());
            recordDto.setDecodeInfos(decodeInfosDtos);
            decoderDto.setDecodeRecord(recordDto);
            RLog.i("LJLDecodeRecordDto","@@@@decodeInfosDtos查询"+decodeInfosDtos.size());
        }

        Intent newIntent = new Intent();
        DecodeBaseMessage message = new DecodeBaseMessage();
        // Only in debug builds are the stored path, passed as the image base64 string, and the
        // detect result copied into the message.
        if (GlobInfo.isDebug()) {
            if (!TextUtils.isEmpty(dto.getPath())) {
                message.setImageBase64String(dto.getPath());
            }
            if (!TextUtils.isEmpty(dto.getDetectResult())){
                message.setDetectResult(dto.getDetectResult());
            }
        }
        message.setDecodersResponseModel(decoderDto);
        // Posted sticky so that the screen started below still receives it when it registers after
        // launch.
        EventBus.getDefault().postSticky(message);
        newIntent.putExtra(S2iNewDecBaseActivity.STR_RESULTVIEWSTATE_KEY,
                S2iNewDecBaseActivity.ResultViewState.VIEWSTATE_FROMHISTORY);
        newIntent.putExtra(S2iDecodeBaseActivity.STR_RESULT_VIEW_STATE_KEY,
                S2iDecodeBaseActivity.ResultViewState.VIEW_STATE_FROM_HISTORY);
        // The scan mode travels as the ordinal of ENUM_SCAN_STATE_MACRO, not as the enum itself.
        newIntent.putExtra("scan_mode_name", BaseScanMode.ScanModel.ENUM_SCAN_STATE_MACRO.ordinal());

        // Status 2 chooses a success route: with a product whose decodeResultType is 1 it opens
        // the identity-card screen, otherwise the success screen. Any other status, for example 0,
        // opens the failure screen.
        if (dto.getResultCode() == 2) {
            if (null != nanogridProduct && nanogridProduct.getDecodeResultType() == 1) {
                // The identity-card screen reads a DetectResultMessage, not the DecodeBaseMessage.
                DetectResultMessage cardMessage = new DetectResultMessage();
                cardMessage.setDecodersResponseModel(decoderDto);
                EventBus.getDefault().postSticky(cardMessage);
                newIntent.setClass(this, S2iNewDecIdentityCardActivity.class);
            } else {
                newIntent.setClass(S2iHistoryActivity.this, S2iDecodeSuccessActivity.class);
            }
            // Both success routes start for a result with requestCode, so an epicGroup they return
            // reaches onActivityResult.
            startActivityForResult(newIntent,requestCode);
        } else {
            // Even on the failure route the send-result extra is set to STR_RST_SUCCESS.
            newIntent.putExtra(S2iNewDecBaseActivity.STR_CLM_SENDRESULT, S2iNewDecBaseActivity.STR_RST_SUCCESS);
            // The failure screen gets a DetectResultMessage carrying only the decoder model, in
            // addition to the DecodeBaseMessage posted earlier.
            DetectResultMessage message1 = new DetectResultMessage();
            message1.setDecodersResponseModel(decoderDto);
            EventBus.getDefault().postSticky(message1);
            newIntent.setClass(S2iHistoryActivity.this, S2iDecodeFailureActivity.class);
            // Started without a result, so nothing from the failure screen comes back to
            // onActivityResult.
            startActivity(newIntent);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RLog.i("Bitmap","history release");
    }

    /**
     * Any exception from the presenter, including one thrown by the size() log call on a null
     * list, makes this return false, so the list is not shown.
     */
    private boolean getAllData() {
        try {
            mDecoderLists = mPresenter.getAllHistoryData();
            RLog.i("LJLDecodeRecordDto","getAllHistoryData"+mDecoderLists.size());
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With no loaded rows there is nothing to update, so replies are ignored.
        if (null == mDecoderLists || mDecoderLists.size() == 0){
            return;
        }

        // Only replies to requestCode that come back RESULT_OK with a data Intent are handled.
        if ((requestCode == this.requestCode) && (resultCode == RESULT_OK) && null != data) {
            String group = data.getStringExtra(EPIC_GROUP);
            // A missing or empty group is ignored, so an existing group is never cleared from
            // here.
            if (TextUtils.isEmpty(group)){
                return;
            }
            if (clickPosition<0){
                return;
            }
            // clickPosition indexes mDecoderLists directly, so it relies on adapter positions
            // matching this list.
            S2iShowHistoryDto dto = mDecoderLists.get(clickPosition);
            dto.setEpicGroup(group);
            // Saves the change first, then redraws so the row shows the new group.
            mPresenter.updateRecord(dto);
            m_objNewAdapter.notifyDataSetChanged();
        }
    }
}
