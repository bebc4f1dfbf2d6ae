/*
 * Sends a changed Device to the nanogrid API as an update; the device is fixed at construction,
 * and each call builds a new client from its callback.
 */
package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;

/**
 * 更新设备（如关联新的设备配置）
 */
public class UpdateDeviceRequest extends AbsVolleyNewPostRequest {

    private final Device device;

    public UpdateDeviceRequest(Device device) {
        this.device = device;
    }

    /**
     * @param callback 成功时返回服务器保存的Device
     */
    public void doUpdateDeviceRequest(HttpClientCallback callback) {
        nanogridApiHtttpClient = getNanogridApiHttpClient(callback);
        nanogridApiHtttpClient.nanogridUpdateDeviceRequest(device);
    }
}
