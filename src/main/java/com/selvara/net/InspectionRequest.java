/*
 * Posts an inspection report for one captured image. The model carries the last known map
 * location, a suspicious value fixed at 0, the device UDID, the image as base64 text, the focus
 * box width and a zoom value. On API level 22 and above it also carries the phone number, IMSI and
 * IMEI as a JSON remark. The client is built per call with the timeout-aware factory and is not
 * stored in the inherited field, so getNanogridHttpClient() stays null here.
 */
package com.selvara.net;

import android.os.Build;
import android.util.ArrayMap;

import com.amap.api.location.AMapLocation;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Inspection;
import com.selvara.okhttp.nanogrid.model.InspectionUniqueDevice;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.JSONParser;
import com.selvara.util.PhoneNumberUtils;
import com.selvara.util.RLog;

import java.util.Map;

import org.json.JSONObject;

/**
 * 侦查接口请求
 */
public class InspectionRequest extends AbsVolleyNewPostRequest {

    private final String imageStr;

    public InspectionRequest(String imageStr) {
        this.imageStr = imageStr;
    }

    public void doInspectionRequest(HttpClientCallback callback) {
        // If building the model throws, getRequestData logs the error and returns null, and that
        // value is handed to the client as is.
        getNanogridHttpClient(callback).nanogridUniqueDeviceInspection(getRequestData());
    }

    private Inspection getRequestData() {
        try {
            Inspection requestModel = new Inspection();
            AMapLocation location = S2iClientManager.getInstance().getaMapLocation();
            // The location fields stay unset when no map location has been obtained yet.
            if (location != null) {
                requestModel.setCountry(location.getCountry());
                requestModel.setProvince(location.getProvince());
                requestModel.setCity(location.getCity());
                requestModel.setAddress(location.getAddress());
                requestModel.setLatitude(location.getLatitude());
                requestModel.setLongitude(location.getLongitude());
            }
            //是否可疑
            requestModel.setSuspicious(0);
            //设备信息
            InspectionUniqueDevice inspectionUniqueDevice = new InspectionUniqueDevice();
            inspectionUniqueDevice.setUdid(GlobInfo.getUUID(S2iClientManager.ThisApplication, false));
            requestModel.setUniqueDevice(inspectionUniqueDevice);

            requestModel.setInspectionImageBase64String(imageStr);
            //拍摄的框框宽度
            requestModel.setFrameWidth(Constants.getFocusBoxWidth());
            //缩放
            requestModel.setZoom(Constants.isDetectShape() ?
                    Constants.getOpenCvDefaultParam() == null ? 0 : Constants.getOpenCvDefaultParam().opencv_zoom :
                    Constants.getDeviceDefaultZoom());
            //上传手机信息
            if (Build.VERSION.SDK_INT >= 22) {
                String phoneNum = PhoneNumberUtils.getPhoneNum(S2iClientManager.ThisApplication);
                String imsi = PhoneNumberUtils.getIMSI(S2iClientManager.ThisApplication);
                String imei = PhoneNumberUtils.getIMEI(S2iClientManager.ThisApplication);
                Map<String, String> requestMap = new ArrayMap<>();
                requestMap.put("tel", phoneNum);
                requestMap.put("imsi", imsi);
                requestMap.put("imei", imei);
                // JSONParser serialises the map and JSONObject re-parses it. A parse failure
                // throws, and the catch turns it into a null model for the whole request.
                JSONObject jsonObject = new JSONObject(JSONParser.createJsonString(requestMap));
                requestModel.setRemark(jsonObject.toString());
            }

            return requestModel;
        } catch (Exception e) {
            RLog.e("LNet", "侦查接口e" + e);
            return null;
        }


    }


}
