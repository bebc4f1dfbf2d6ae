/*
 * Builds the paging request for one code's history, with Jackson producing the JSON from the four
 * getters. page and pageSize are primitives, so leaving them unset sends 0 for both, and
 * activationTime goes out exactly as the string it was given.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Body of POST /nanogriddecoders/record: a code and its activation time, and the page wanted.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class S2iScanHistoryListRequestModel {

    private String serialNumber;
    private String activationTime;
    private int page;
    private int pageSize;

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getActivationTime() {
        return activationTime;
    }

    public void setActivationTime(String activationTime) {
        this.activationTime = activationTime;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
