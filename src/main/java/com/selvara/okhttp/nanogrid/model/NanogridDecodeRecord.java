/*
 * Receives one page of a code's decode history, so total can exceed the size of dataList: with 45
 * records and 20 per page, total is 45 while dataList holds at most 20, and dataList is null if
 * absent.
 */
package com.selvara.okhttp.nanogrid.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * Reply of POST /nanogriddecoders/record: the total and one page of decodes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class NanogridDecodeRecord {

    private int total;
    private List<NanogridDecodeRecordInfo> dataList;

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<NanogridDecodeRecordInfo> getDataList() {
        return dataList;
    }

    public void setDataList(List<NanogridDecodeRecordInfo> dataList) {
        this.dataList = dataList;
    }
}
