/*
 * Holds a scan-history row of the trace result list as four display strings (time and location,
 * each with a title) plus a flag, and always reports TYPE_SCAN_HISTORY as its item type.
 */
package com.selvara.adapterData.trace;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 溯源结果查询时间线数据
 */
public class TraceItemHistoryData implements MultiItemEntity {

    private String time;
    private String location;
    private String timeTitle;
    private String locationTitle;

    /**
     * Defaults to false. setShowRecords writes it and isShowRecords reads it; nothing in this
     * class acts on it.
     */
    private boolean isShowRecords;

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTimeTitle() {
        return timeTitle;
    }

    public void setTimeTitle(String timeTitle) {
        this.timeTitle = timeTitle;
    }

    public String getLocationTitle() {
        return locationTitle;
    }

    public void setLocationTitle(String locationTitle) {
        this.locationTitle = locationTitle;
    }

    public boolean isShowRecords() {
        return isShowRecords;
    }

    public void setShowRecords(boolean showRecords) {
        isShowRecords = showRecords;
    }

    @Override
    public int getItemType() {
        return TraceItemType.TYPE_SCAN_HISTORY;
    }
}
