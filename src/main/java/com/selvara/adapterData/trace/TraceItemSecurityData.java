/*
 * Field-less list entry that only reports TYPE_SECURITY as its item type.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询附近加密图案
 */
public class TraceItemSecurityData implements MultiItemEntity {

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_SECURITY;
    }

}
