/*
 * Holds one blockchain row of a multi-type trace result list: display colors and an alpha, plus
 * hash, info, place, company, title and creation time values. The getters and setters store and
 * return values with no checks. getItemType always reports TYPE_BLOCKCHAIN, so a multi-item
 * adapter can pick the matching layout.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.sql.Timestamp;

/**
 * 溯源结果查询 区块链数据
 */
public class TraceItemBlockChainData implements MultiItemEntity {

    /**
     * The color and alpha ints default to 0 until set, and nothing here checks their range.
     */
    private int drawableColor;

    private int backgroundColor;
    private int backgroundDrawableColor;
    private int textColor;
    private int alpha;

    /**
     * The string fields start null and their setters accept null, so readers must handle null.
     */
    private String dataHash;
    private String txHash;
    private String dataInfo;
    private String reside;
    private String identifyCompany;
    private String title;
    /**
     * A Timestamp is mutable, and setCreateTime stores the reference it receives, so later changes
     * by the caller show through getCreateTime.
     */
    private Timestamp createTime;

    public int getDrawableColor() {
        return drawableColor;
    }

    public void setDrawableColor(int drawableColor) {
        this.drawableColor = drawableColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public int getBackgroundDrawableColor() {
        return backgroundDrawableColor;
    }

    public void setBackgroundDrawableColor(int backgroundDrawableColor) {
        this.backgroundDrawableColor = backgroundDrawableColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public String getDataHash() {
        return dataHash;
    }

    public void setDataHash(String dataHash) {
        this.dataHash = dataHash;
    }

    public String getTxHash() {
        return txHash;
    }

    public void setTxHash(String txHash) {
        this.txHash = txHash;
    }

    public String getDataInfo() {
        return dataInfo;
    }

    public void setDataInfo(String dataInfo) {
        this.dataInfo = dataInfo;
    }

    public String getReside() {
        return reside;
    }

    public void setReside(String reside) {
        this.reside = reside;
    }

    public String getIdentifyCompany() {
        return identifyCompany;
    }

    public void setIdentifyCompany(String identifyCompany) {
        this.identifyCompany = identifyCompany;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns a fixed value for every instance, whatever the field contents.
     */
    @Override
    public int getItemType() {
        return TraceItemType.TYPE_BLOCKCHAIN;
    }
}
