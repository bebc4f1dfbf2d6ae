/*
 * Shows the scan history of a code in one of two modes, chosen by the IS_NORMAL extra. In normal
 * mode the sticky S2iScanHistoryMessage supplies a serial number and activation time. request()
 * then fetches pages of 20 from the server and turns each entry into a TraceNumberRecord appended
 * to list. Otherwise the message's TraceNumber is filtered to status-6 records in traceList, the
 * first 20 go straight into list, and load-more copies the rest. EventBus registration comes
 * before initView, so getData has run before the adapter and its count are set up.
 */
package com.selvara.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.selvara.adapter.S2iTraceScanHistoryAdapter;
import com.selvara.eventbus.message.S2iScanHistoryMessage;
import com.selvara.net.S2iScanHistoryListRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecordInfo;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberStatus;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc : 扫码记录
 */
public class S2iDecTraceScanHistoryActivity extends AbsBaseActivity {
    private static final int PAGE_SIZE = 20;
    public static final String IS_NORMAL = "isNormal";
    private S2iTraceScanHistoryAdapter adapter;
    /**
     * The list the adapter shows. It is reassigned in onCreate before registration, so getData
     * fills the same instance the adapter later receives.
     */
    private List<TraceNumberRecord> list = new ArrayList<>();
    /**
     * Next server page to request in normal mode; it advances after each successful response.
     */
    private int page = 1;
    private String serialNumber, activationTime;
    private BaseLoadMoreModule loadMoreModule;
    /**
     * All status-6 records from the sticky message, in reverse of their received order; list is
     * paged from it outside normal mode.
     */
    private final List<TraceNumberRecord> traceList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2i_trace_scan_history_records);

        list = new ArrayList<>();
        EventBus.getDefault().register(this);
        setCustomTitle(getString(R.string.trace_scan_records));
        enableBackBtn();

        initView();

        // Normal mode has no local data, so the first page is fetched once the adapter exists.
        if (getIntent().getBooleanExtra(IS_NORMAL, false)) {
            request();
        }

    }

    /**
     * 正常调接口请求
     */
    private void request() {
        HttpClientCallback<NanogridDecodeRecord> callback = new HttpClientCallback<NanogridDecodeRecord>() {

            @Override
            public void onSuccess(NanogridDecodeRecord data) {
                if (page == 1) {
                    // Only page-1 responses set the count, and they use the server's total rather
                    // than the number of rows loaded.
                    adapter.setCount(data.getTotal());
                }
                List<NanogridDecodeRecordInfo> dataList = data.getDataList();
                int oldSize = list.size();
                for (NanogridDecodeRecordInfo info : dataList) {
                    TraceNumberRecord traceNumberRecord = new TraceNumberRecord();
                    traceNumberRecord.setCreateTime(info.getCreateTime());
                    traceNumberRecord.setProvince(info.getProvince());
                    traceNumberRecord.setCity(info.getCity());
                    // Only time and place come from the server record; the status is a new empty
                    // object.
                    TraceNumberStatus traceNumberStatus = new TraceNumberStatus();
                    traceNumberRecord.setTraceNumberStatus(traceNumberStatus);
                    list.add(traceNumberRecord);
                }
                int size = list.size() - oldSize;
                runOnUiThread(() -> {
                    // Reaching a multiple of PAGE_SIZE means there may be another page. For
                    // example, 40 items keeps loading enabled, while 45 ends it. An exact total of
                    // 40 costs one more request.
                    if (list.size() % PAGE_SIZE == 0) {
                        loadMoreModule.loadMoreComplete();
                    } else
                        loadMoreModule.loadMoreEnd(false);
                    // The first page also adds the load-more row, so the whole list is redrawn.
                    if (oldSize == 0)
                        adapter.notifyDataSetChanged();
                    else
                        adapter.notifyItemRangeInserted(oldSize, size);
                });
                // Advances only on success, so a failed page is requested again with the same
                // number on the next load-more.
                page++;
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                // Marks the load-more row as failed so the user can retry, and shows the prompt
                // mapped from the HTTP error code in a dialog.
                runOnUiThread(() -> loadMoreModule.loadMoreFail());
                GlobInfo.createLoupeTipDialog(
                        S2iDecTraceScanHistoryActivity.this,
                        getString(R.string.detect_permission_title),
                        NetUtil.getHttpStatusCodePromptInfo(errorCode));
            }
        };

        S2iScanHistoryListRequest request = new S2iScanHistoryListRequest();
        request.getList(serialNumber, activationTime, page, PAGE_SIZE, callback);
    }

    /**
     * 初始化页面
     */
    private void initView() {
        RecyclerView rvTraceHistory = findViewById(R.id.rv_trace_scan_history);

        rvTraceHistory.setLayoutManager(new LinearLayoutManager(this));
        adapter = new S2iTraceScanHistoryAdapter(list);
        loadMoreModule = adapter.getLoadMoreModule();
        rvTraceHistory.setAdapter(adapter);

        loadMoreModule.setEnableLoadMore(true);
        // Outside normal mode, traceList is already filled by the sticky delivery, so this is the
        // full record count. In normal mode it is 0 until the first response.
        adapter.setCount(traceList.size());
        loadMoreModule.setOnLoadMoreListener(() -> {
            if (getIntent().getBooleanExtra(IS_NORMAL, false)) {
                request();
                return;
            }

            int oldSize = list.size();
            // Copies every remaining record at once, not one page. With 45 records, 20 are shown
            // at first; the first load adds 25 and completes, and the next adds 0 and ends
            // loading.
            int loadCount = traceList.size() - list.size();

            list.addAll(traceList.subList(oldSize, oldSize + loadCount));

            int size = list.size() - oldSize;
            runOnUiThread(() -> {
                if (loadCount < PAGE_SIZE) {
                    loadMoreModule.loadMoreEnd(false);
                } else {
                    loadMoreModule.loadMoreComplete();
                }
                adapter.notifyItemRangeInserted(oldSize, size);
            });
            page++;
        });
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(S2iScanHistoryMessage data) {

        if (getIntent().getBooleanExtra(IS_NORMAL, false)) {
            this.serialNumber = data.getSerialNumber();
            this.activationTime = data.getActivationTime();
        } else {
            TraceNumber traceNumber = data.getTraceNumber();
            List<TraceNumberRecord> recordList = traceNumber.getTraceNumberRecords();
            for (TraceNumberRecord record : recordList) {
                TraceNumberStatus status = record.getTraceNumberStatus();
                if (status != null && status.getId() == 6) {// 只保留状态为6的记录
                    traceList.add(record);
                }
            }
            // Reverses the received order, so the last record in the message is shown first.
            Collections.reverse(traceList);

            // Takes at most PAGE_SIZE: 8 records copy all 8, while 30 records copy the first 20.
            if (traceList.size() < PAGE_SIZE)
                list.addAll(traceList.subList(0, traceList.size()));
            else
                list.addAll(traceList.subList(0, PAGE_SIZE));
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        TraceNumber sticky = EventBus.getDefault().getStickyEvent(TraceNumber.class);
        // Removes a sticky TraceNumber on every destroy, rotation included; the
        // S2iScanHistoryMessage this screen subscribes to is left posted.
        if (sticky != null) {
            EventBus.getDefault().removeStickyEvent(sticky);
        }
        EventBus.getDefault().unregister(this);
    }
}
