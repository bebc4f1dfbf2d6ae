/*
 * Wraps device, device-config and login endpoints on top of S2iBaseHttpClient, with every
 * constructor forwarding its arguments unchanged to the matching base constructor. Each method
 * builds a path from a constant plus an optional id and makes one base call: get, getSync, put or
 * post. JSON failures thrown by put or post are printed and swallowed, so callers get no signal of
 * them. Only getLoginCode returns a value directly.
 */
package com.selvara.okhttp.nanogrid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.okhttp.nanogrid.model.LoginRecord;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

import java.util.ArrayList;

public class NanogridApiHtttpClient extends S2iBaseHttpClient{
    private final static String RESTFULAPI_PATH_DEVICECONFIGS   ="/deviceconfigs";
    private static final String RESTFULAPI_PATH_DEVICES="/devices";
    private static final String RESTFULAPI_PATH_LOGIN="/login";
    /**
     * Ends with a slash so that appending an id gives, for example, "/devices/config/7"; it is a
     * different path from the similarly named "/devices" constant.
     */
    private static final String RESTFUL_API_PATH_DEVICES="/devices/config/";
    private static final String RESTFULAPI_PATH_LOGIN_CODE = "/login/code";
    public NanogridApiHtttpClient(String host, String token, String appKey, String merchantAppId, HttpClientCallback httpClientCallback) {
        super(host, token, appKey, merchantAppId, httpClientCallback);


    }

    public NanogridApiHtttpClient(String host) {
        super(host);

    }

    public NanogridApiHtttpClient(String host, String token, long timeoutMillisecond, HttpClientCallback httpClientCallback, boolean isShowLog) {
        super(host, token, timeoutMillisecond, httpClientCallback, isShowLog);


    }

    public NanogridApiHtttpClient(String host, HttpClientCallback httpClientCallback) {
        super(host, httpClientCallback);

    }

    public NanogridApiHtttpClient(String host, String token, HttpClientCallback httpClientCallback) {
        super(host, token, httpClientCallback);

    }

    public NanogridApiHtttpClient(String host, String token, String appKey, HttpClientCallback httpClientCallback) {
        super(host, token, appKey, httpClientCallback);

    }

    public void getDevicesByDeviceConfig(int deviceconfigId) {
        // Raw ArrayList is passed as the target type, so no element type reaches the base client.
        this.get(RESTFUL_API_PATH_DEVICES + deviceconfigId,ArrayList.class);
    }
    public LoginRecord getLoginCode()throws Exception {
        // getSync is waited on here, and its checked exceptions propagate through the throws
        // clause. The result is cast, so a null result comes back as null.
        Object obj=this.getSync(RESTFULAPI_PATH_LOGIN_CODE,LoginRecord.class);
        return  (LoginRecord) obj;
    }
    public void nanogridUpdateDeviceRequest(Device device) {
        try {
            this.put(RESTFULAPI_PATH_DEVICES + "/" + device.getId(), device, Device.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public void nanogridUploadDeviceConfigRequest(DeviceConfig model) {
        try {
            // An id of 0 means a new config and is created with a POST to "/deviceconfigs". Any
            // other id, such as 12, is updated with a PUT to "/deviceconfigs/12".
            if(model.getId()!=0){
                this.put(RESTFULAPI_PATH_DEVICECONFIGS+"/"+model.getId(),model,DeviceConfig.class);
            }else {
                this.post(RESTFULAPI_PATH_DEVICECONFIGS, model, DeviceConfig.class);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public void login(Login model){
        try {
            this.post(RESTFULAPI_PATH_LOGIN,model,LoginRecord.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
}
