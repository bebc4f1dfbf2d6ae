/*
 * Holds a section heading of a trace result: its text and the id of the drawable beside it. The
 * row reports the fixed item type TYPE_TRACE_TITLE.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 分组标题（图标+文字）
 */
public class TraceItemTitleData implements MultiItemEntity {

    private String title;

    /**
     * Drawable shown left of the title; 0 until set.
     */
    private int drawableId;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getDrawableId() {
        return drawableId;
    }

    /**
     * Pass a drawable resource id; leaving it at 0 means no drawable has been set.
     */
    public void setDrawableId(int drawableId) {
        this.drawableId = drawableId;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_TRACE_TITLE;
    }
}
