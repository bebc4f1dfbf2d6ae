/*
 * Sends the client initialisation request. It builds a Nanogrid client with the caller's callback
 * and this object's timeout, and stores it so getNanogridHttpClient() can return it afterwards. It
 * then posts a model carrying the screen size and, when a device UUID is available, the device
 * identity and any camera feature strings not yet uploaded.
 */
package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.NanogridHttpClient;
import com.selvara.okhttp.nanogrid.model.ClientInitRequestModel;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;

/**
 * 初始化请求
 */
public class ClientInitNewRequest extends AbsVolleyNewPostRequest {

    public ClientInitNewRequest() {
    }

    /**
     * @param timeOut 超时时间
     */
    public ClientInitNewRequest(long timeOut) {
        // Takes effect because doClientInit builds its client through the HttpClientCallback
        // factory, which is one of those that pass timeOut.
        this.timeOut = timeOut;
    }

    public void doClientInit(HttpClientCallback callback, boolean isDatagrid) {
        nanogridHttpClient = getNanogridHttpClient(callback);
        ClientInitRequestModel clientInitRequestModel = getRequestData(isDatagrid);
        nanogridHttpClient.clientinit(clientInitRequestModel);
    }


    /**
     * Screen height and width are always set. UDID, system id, device type and camera features are
     * set only when GlobInfo returns a non-null UUID, so a null UUID yields a model carrying just
     * the screen size.
     */
    private ClientInitRequestModel getRequestData(boolean isDatagrid) {
        ClientInitRequestModel clientInitRequestModel = new ClientInitRequestModel();
        String uuid = GlobInfo.getUUID(S2iClientManager.ThisApplication, isDatagrid);
        String camera1FeatureString = GlobInfo.getConfigValue(GlobInfo.STR_CAMERA1_FEATURE, null);
        String camera2FeatureString = GlobInfo.getConfigValue(GlobInfo.STR_CAMERA2_FEATURE, null);

        clientInitRequestModel.setScreenHeight(GlobInfo.M_NSCREENHEIGHT);
        clientInitRequestModel.setScreenWidth(GlobInfo.M_NSCREENWIDTH);
        if (uuid != null) {
            clientInitRequestModel.setUdid(uuid);
            //安卓
            clientInitRequestModel.setSystemId(2);
            clientInitRequestModel.setDeviceType(Constants.getDeviceType());
            boolean camera1FeatureIsUpload = GlobInfo.getConfigValue(GlobInfo.CAMERA1_FEATURE_UPLOAD, false);
            // A camera feature string is sent only while its upload flag is false, which is also
            // the default when the flag is unset. For example, a stored feature whose flag is true
            // is left out.
            if (camera1FeatureString != null && !camera1FeatureIsUpload) {
                clientInitRequestModel.setCamera1Feature(camera1FeatureString);
            }
            boolean camera2FeatureIsUpload = GlobInfo.getConfigValue(GlobInfo.CAMERA2_FEATURE_UPLOAD, false);
            if (camera2FeatureString != null && !camera2FeatureIsUpload) {
                clientInitRequestModel.setCamera2Feature(camera2FeatureString);
            }
        }
        return clientInitRequestModel;
    }


    public NanogridHttpClient getNanogridHttpClient() {
        return nanogridHttpClient;
    }
}
