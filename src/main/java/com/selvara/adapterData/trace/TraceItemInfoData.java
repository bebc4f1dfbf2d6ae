package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

/**
 * 溯源结果查询 主体信息（键值对）。也由 Gson 从批次的 batchJson 解析，
 * 例如 [{"key":"产地","value":"上海","isShow":true}]。
 */
public class TraceItemInfoData implements MultiItemEntity {

    private String key;
    private String value;

    /**
     * Whether the row is listed; rows parsed from JSON without the flag stay hidden.
     */
    @SerializedName(value = "isShow", alternate = {"show"})
    private boolean isShow;

    /**
     * Set on the last row of a section; not part of the JSON.
     */
    private transient boolean addBottomPadding;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public boolean isAddBottomPadding() {
        return addBottomPadding;
    }

    public void setAddBottomPadding(boolean addBottomPadding) {
        this.addBottomPadding = addBottomPadding;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_TRACE_INFO;
    }
}
