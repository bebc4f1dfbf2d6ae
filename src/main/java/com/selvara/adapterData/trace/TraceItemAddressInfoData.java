/*
 * Holds one key-value row of a trace result. A multi-type list adapter tells this row apart from
 * the others by its item type.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 扫码地址行（点击打开地图）
 */
public class TraceItemAddressInfoData implements MultiItemEntity {

    private String key;
    private String value;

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

    /**
     * The type is a constant, so every instance is bound with the address layout.
     */
    @Override
    public int getItemType() {
        return TraceItemType.TYPE_ADDRESS_INFO;
    }
}
