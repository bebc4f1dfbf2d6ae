/*
 * Carries a failure entry of the trace result list, namely a scan mode int and two strings, and
 * always reports TYPE_FAILURE (11) as its item type.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询 特殊提示页面
 */
public class TraceItemFailureData implements MultiItemEntity {

    /**
     * Defaults to 0 until setScanMode is called; the value is stored and returned here without
     * interpretation.
     */
    private int scanMode;

    private String base64String;
    private String compareImage;

    public int getScanMode() {
        return scanMode;
    }

    public void setScanMode(int scanMode) {
        this.scanMode = scanMode;
    }

    public String getBase64String() {
        return base64String;
    }

    public void setBase64String(String base64String) {
        this.base64String = base64String;
    }

    public String getCompareImage() {
        return compareImage;
    }

    public void setCompareImage(String compareImage) {
        this.compareImage = compareImage;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_FAILURE;
    }
}
