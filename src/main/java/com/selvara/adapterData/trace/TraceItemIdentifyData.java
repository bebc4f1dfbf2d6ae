/*
 * Holds the result row of a trace query: its text and a success flag. The fixed item type
 * TYPE_FLEE_IDENTIFY lets the multi-type adapter pick its layout.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 窜货报警
 */
public class TraceItemIdentifyData implements MultiItemEntity {

    /**
     * Text shown as given; only the success flag decides its colour.
     */
    private String result;

    /**
     * Picks the text colour: theme colour on success, red otherwise.
     */
    private boolean success;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_FLEE_IDENTIFY;
    }
}
