/*
 * Lists the trace records of a scanned code in pages of 20. The records arrive as a sticky
 * TraceNumber event. Registering in onCreate delivers it to getData on the main thread before
 * initView runs, so loadList already holds the first page when the adapter is built around it.
 * list keeps every accepted record, and the load-more listener copies the next slice of it into
 * loadList. Tapping a record's chain area posts its blockchain data as a sticky event and opens
 * S2iTraceBlockChainActivity to show it.
 */
package com.selvara.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.module.BaseLoadMoreModule;
import com.selvara.adapter.S2iTraceStepAdapter;
import com.selvara.adapterData.trace.TraceItemBlockChainData;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberRecordBlockchain;
import com.selvara.okhttp.trace.model.TraceNumberStatus;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * desc : 追溯记录
 */
public class S2iDecTraceRecordsActivity extends AbsBaseActivity {
    private static final int PAGE_SIZE = 20;
    private S2iTraceStepAdapter adapter;
    /**
     * Rows handed to the adapter. It stays null until getData accepts a record, and it is filled
     * as a prefix of list in the same order, so an adapter position indexes list directly.
     */
    private List<TraceNumberRecord> loadList;
    private List<TraceNumberRecord> list = new ArrayList<>();
    /**
     * Count of pages already copied into loadList; the first page comes from getData.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.s2i_trace_history_records);

        list = new ArrayList<>();
        // Must come before initView, since the sticky TraceNumber delivered here fills loadList
        // for the adapter.
        EventBus.getDefault().register(this);
        setCustomTitle(getString(R.string.s2i_trace_records));
        enableBackBtn();
        initView();
    }

    /**
     * 初始化页面
     */
    private void initView() {
        RecyclerView rvTraceHistory = findViewById(R.id.rv_trace_history);

        rvTraceHistory.setLayoutManager(new LinearLayoutManager(this));
        adapter = new S2iTraceStepAdapter(loadList);
        adapter.addChildClickViewIds(R.id.v_chain_background);
        rvTraceHistory.setAdapter(adapter);

        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            TraceNumberRecord traceNumberRecord = list.get(position);
            if (traceNumberRecord != null) {
                TraceNumberRecordBlockchain blockchain = traceNumberRecord.getTraceNumberRecordBlockchain();
                if (blockchain != null) {
                    TraceItemBlockChainData traceItemBlockChainData = new TraceItemBlockChainData();
                    traceItemBlockChainData.setDataHash(blockchain.getDataHash());
                    traceItemBlockChainData.setDataInfo(blockchain.getDataInfo());
                    traceItemBlockChainData.setTxHash(blockchain.getTxHash());
                    traceItemBlockChainData.setTitle("解码区块链信息");
                    traceItemBlockChainData.setCreateTime(blockchain.getCreateTime());
                    // Posted sticky before the activity starts so the new screen can pick it up
                    // when it registers; only the title travels in the intent.
                    EventBus.getDefault().postSticky(traceItemBlockChainData);

                    Intent intent = new Intent();
                    intent.setClass(this, S2iTraceBlockChainActivity.class);
                    intent.putExtra("block_data", traceItemBlockChainData.getTitle());
                    startActivity(intent);
                }
            }
        });

        BaseLoadMoreModule loadMoreModule = adapter.getLoadMoreModule();
        loadMoreModule.setEnableLoadMore(true);
        loadMoreModule.setOnLoadMoreListener(() -> {
            if (list != null) {
                // The slice starts after the records already shown. With 45 records, page 1 copies
                // 20..39 and completes, then page 2 copies 40..44, and its loadCount of 5 ends
                // loading. With 15 records loadCount is -5, so nothing is copied and loading ends.
                int lastPosition = page * PAGE_SIZE;
                int loadCount = Math.min(list.size() - lastPosition, PAGE_SIZE);
                if (loadCount > 0) {
                    for (int i = lastPosition; i < lastPosition + loadCount; i++)
                        loadList.add(list.get(i));
                }

                if (loadCount < PAGE_SIZE) {
                    loadMoreModule.loadMoreEnd(false);
                } else {
                    loadMoreModule.loadMoreComplete();
                }
                if (loadCount > 0)
                    adapter.notifyItemRangeInserted(loadList.size() - loadCount + adapter.getHeaderLayoutCount(), loadCount);
                page++;
            } else {
                loadMoreModule.loadMoreEnd(false);
            }
        });

    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void getData(TraceNumber traceNumber) {
        List<TraceNumberRecord> recordList = traceNumber.getTraceNumberRecords();
        // A missing record list, null records and null statuses are skipped. The full list grows
        // without limit, while the shown list grows only to PAGE_SIZE here.
        if (recordList!= null) {
            for (TraceNumberRecord record : recordList) {
                if (record != null) {
                    TraceNumberStatus status = record.getTraceNumberStatus();
                    if (status != null && status.getId() != 6) {// 状态为6的记录不在此处展示
                        if (loadList == null)
                            loadList = new ArrayList<>();
                        list.add(record);
                        if (loadList.size() < PAGE_SIZE)
                            loadList.add(record);
                    }
                }
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sticky TraceNumber is cleared so a later instance of this screen does not receive
        // stale records; a screen rebuilt after a rotation still needs it.
        TraceNumber sticky = EventBus.getDefault().getStickyEvent(TraceNumber.class);
        if (sticky != null && isFinishing()) {
            EventBus.getDefault().removeStickyEvent(sticky);
        }
        EventBus.getDefault().unregister(this);
    }
}
