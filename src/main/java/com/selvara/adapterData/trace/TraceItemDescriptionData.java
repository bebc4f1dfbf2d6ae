/*
 * Holds the description text of a trace result. getItemType always returns TYPE_TRACE_DESCRIPTION,
 * so a multi-type adapter binds it with that layout.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 主题描述信息（trace-code 模式下为 HTML）
 */
public class TraceItemDescriptionData implements MultiItemEntity {

    private String content;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_TRACE_DESCRIPTION;
    }
}
