/*
 * Holds a multi-query info row of the trace result list, namely a number with a title and hint
 * string, and always reports TYPE_SCAN_INFO.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 多次查询信息项
 */
public class TraceItemScanData implements MultiItemEntity {

    /**
     * Defaults to 0 until setIdentifyNum is called; no range is enforced.
     */
    private int identifyNum;

    private String identifyTitle;
    private String identifyHint;

    public String getIdentifyTitle() {
        return identifyTitle;
    }

    public void setIdentifyTitle(String identifyTitle) {
        this.identifyTitle = identifyTitle;
    }

    public int getIdentifyNum() {
        return identifyNum;
    }

    public void setIdentifyNum(int identifyNum) {
        this.identifyNum = identifyNum;
    }

    public String getIdentifyHint() {
        return identifyHint;
    }

    public void setIdentifyHint(String identifyHint) {
        this.identifyHint = identifyHint;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_SCAN_INFO;
    }
}
