package com.selvara.okhttp.trace.model;

/**
 * Body of POST /tracenumbers/warehouse/in and /warehouse/out. dealerId names the receiving dealer
 * (one of GET /companies/dealers) on the way out and stays null on the way in.
 */
public class TraceWarehousing extends TraceBaseModel {

    private Long dealerId;

    public Long getDealerId() {
        return dealerId;
    }

    public void setDealerId(Long dealerId) {
        this.dealerId = dealerId;
    }
}
