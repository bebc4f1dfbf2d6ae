/*
 * Fetches one page of a code's scan records: the four arguments go into a request model, which the
 * nanogrid client built from the callback sends, and the records come back through that callback.
 */
package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.S2iScanHistoryListRequestModel;

/**
 * 分页查询某个码的扫描记录
 */
public class S2iScanHistoryListRequest extends AbsVolleyNewPostRequest {

    /**
     * @param serialNumber   全局序列号
     * @param activationTime 激活时间
     * @param page           页码，从1开始
     * @param pageSize       每页条数
     * @param callback       成功时返回NanogridDecodeRecord
     */
    public void getList(String serialNumber, String activationTime, int page, int pageSize, HttpClientCallback callback) {
        nanogridHttpClient = getNanogridHttpClient(callback);
        // The model carries the values exactly as given; page and pageSize are not checked here,
        // so zero or negative values go out unchanged.
        S2iScanHistoryListRequestModel model = new S2iScanHistoryListRequestModel();
        model.setSerialNumber(serialNumber);
        model.setActivationTime(activationTime);
        model.setPage(page);
        model.setPageSize(pageSize);
        nanogridHttpClient.getScanHistoryList(model);
    }
}
