/*
 * Holds one DeviceConfig from construction and hands it to the nanogrid API client built from the
 * callback each time the upload method runs, so one instance can send the same config again.
 */
package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;

/**
 * 上传设备配置：id为0时新建，否则更新
 */
public class UploadDeviceConfigRequest extends AbsVolleyNewPostRequest {

    private final DeviceConfig deviceConfig;

    public UploadDeviceConfigRequest(DeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * @param callback 成功时返回服务器保存的DeviceConfig
     */
    public void doUploadDeviceConfigRequest(HttpClientCallback callback) {
        nanogridApiHtttpClient = getNanogridApiHttpClient(callback);
        nanogridApiHtttpClient.nanogridUploadDeviceConfigRequest(deviceConfig);
    }
}
