/*
 * Binds a list of S2iBlockChainData entries to rows of the item_trace_blockchain layout, one row
 * per entry, each row showing that entry's title and content.
 */
package com.selvara.adapter;

import com.S2i.s2i.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.selvara.adapterData.S2iBlockChainData;

import java.util.List;

/**
 * S2I 溯源查询建议区块链信息列表 Adapter
 */
public class S2iTraceBlockChainAdapter extends BaseQuickAdapter<S2iBlockChainData, BaseViewHolder> {

    public S2iTraceBlockChainAdapter(List<S2iBlockChainData> data) {
        // Every row is inflated from this single layout.
        super(R.layout.item_trace_blockchain, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, S2iBlockChainData item) {
        helper.setText(R.id.tv_blockchain_title, item.getTitle())
                .setText(R.id.tv_blockchain_content, item.getContent());
    }

}
