/*
 * Handles the reply to a device-configuration request for a BaseS2iCameraActivity. On success it
 * attaches the returned DeviceConfig to the device from Constants and sends an
 * UpdateDeviceRequest; that update's success starts the activity's client-init request. Either
 * failure shows the activity's device-config dialog with the error code.
 */
package com.selvara.activity;

import com.selvara.main.S2iClientManager;
import com.selvara.net.UpdateDeviceRequest;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

class DeviceConfigCallback
        implements HttpClientCallback {
    final BaseS2iCameraActivity activity;

    DeviceConfigCallback(BaseS2iCameraActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onSuccess(Object response) {
        // Set as soon as the config arrives and before the device update, so it stays true even
        // when the update later fails.
        GlobInfo.setConfigValue("isUploadConfig", true);
        DeviceConfig deviceConfig = (DeviceConfig) response;
        Device device = Constants.getDevice();
        device.setDeviceConfig(deviceConfig);
        UpdateDeviceRequest updateDeviceRequest = new UpdateDeviceRequest(device);
        S2iClientManager.runningRequestQueue.add(updateDeviceRequest);
        updateDeviceRequest.doUpdateDeviceRequest(new HttpClientCallback() {
            @Override
            public void onSuccess(Object response) {
                activity.doClientInitRequest();
            }

            @Override
            public void onFailure(int type, String errorInfo) {
                // The dialog is built inside runOnUiThread, whatever thread calls this callback.
                activity.runOnUiThread(() -> activity.initDeviceConfigDialog("关联设备失败：" + type + "。\n" + "请手动在后台进行设备关联。"));
            }
        });

    }


    @Override
    public void onFailure(int type, String errorInfo) {
        activity.runOnUiThread(() -> activity.initDeviceConfigDialog("创建设备配置失败 错误码：" + type + " 错误信息(优先查看网络)： " + errorInfo));

    }
}
