/*
 * Asks the nanogrid API for the devices linked to one device configuration; a client built from
 * the callback sends the request and reports the list back through it.
 */
package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;

/**
 * 获取使用某设备配置的设备列表
 */
public class GetDeviceListRequest extends AbsVolleyNewPostRequest {

    /**
     * @param deviceConfigId 设备配置id
     * @param callback       成功时返回列表
     */
    public void getDeviceList(int deviceConfigId, HttpClientCallback callback) {
        nanogridApiHtttpClient = getNanogridApiHttpClient(callback);
        nanogridApiHtttpClient.getDevicesByDeviceConfig(deviceConfigId);
    }
}
