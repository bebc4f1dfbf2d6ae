/*
 * Builds a QR-code upload from the scanned string, the current location held by S2iClientManager,
 * the device UDID and a software version, then converts it into a QRCodeDecode and hands it to the
 * nanogrid client. doUploadQrCodeRequest is the entry point: it creates the client with the
 * caller's callback first, because that client's objectMapper performs every conversion. The QR
 * string is fixed at construction and getQrData returns it unchanged.
 */
package com.selvara.net;

import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.nanogrid.model.QRCodeDecode;
import com.selvara.okhttp.nanogrid.model.SoftwareVersion;
import com.selvara.okhttp.nanogrid.model.UniqueDevice;
import com.selvara.okhttp.nanogrid.model.UploadQrCode;
import com.selvara.util.GlobInfo;

/**
 * @ClassName: UploadQrCodeRequest
 * @Description: 上传二维码数据
 */
public class UploadQrCodeRequest extends AbsVolleyNewPostRequest {


    /**
     * Raw QR content, set once by the constructor and copied into each payload that getRequestData
     * builds.
     */
    private final String data;

    public UploadQrCodeRequest(String data) {
        this.data = data;
    }


    /***
     * 请求NanoGrid服务上传二维码数据
     * @param callback 请求回调
     */
    public void doUploadQrCodeRequest(HttpClientCallback callback) {

        // Must run before the conversions below, since they all use this client's objectMapper.
        nanogridHttpClient = getNanogridHttpClient(callback);
        UploadQrCode uploadQrCode = getRequestData();
        // The nested version and device are converted on their own and then set on qrCodeDecode,
        // replacing the nested values produced by the whole-object conversion.
        SoftwareVersion softwareVersion = nanogridHttpClient.objectMapper.convertValue(uploadQrCode.getSoftwareVersion(), SoftwareVersion.class);
        UniqueDevice uniqueDevice = nanogridHttpClient.objectMapper.convertValue(uploadQrCode.getUniqueDevice(), UniqueDevice.class);
        QRCodeDecode qrCodeDecode = nanogridHttpClient.objectMapper.convertValue(uploadQrCode, QRCodeDecode.class);
        qrCodeDecode.setSoftwareVersion(softwareVersion);
        qrCodeDecode.setUniqueDevice(uniqueDevice);
        nanogridHttpClient.nanogridUpoadQrcodeRequest(qrCodeDecode);
    }


    /***
     * 构造上传到NanoGrid服务端二维码数据请求对象
     * @return 请求对象
     */
    private UploadQrCode getRequestData() {
        UploadQrCode uploadQrCode = new UploadQrCode();
        // Location fields are filled only when a location exists; otherwise they keep
        // UploadQrCode's defaults and only data, device and version are set.
        if (S2iClientManager.getInstance().getaMapLocation() != null) {
            uploadQrCode.setLatitude(S2iClientManager.getInstance().getaMapLocation().getLatitude());
            uploadQrCode.setLongitude(S2iClientManager.getInstance().getaMapLocation().getLongitude());
            uploadQrCode.setCountry(S2iClientManager.getInstance().getaMapLocation().getCountry());
            uploadQrCode.setProvince(S2iClientManager.getInstance().getaMapLocation().getProvince());
            uploadQrCode.setCity(S2iClientManager.getInstance().getaMapLocation().getCity());
            uploadQrCode.setDistrict(S2iClientManager.getInstance().getaMapLocation().getDistrict());
            uploadQrCode.setAddress(S2iClientManager.getInstance().getaMapLocation().getAddress());
        }
        uploadQrCode.setData(data);

        UniqueDevice uniqueDevice = new UniqueDevice();
        uniqueDevice.setUdid(GlobInfo.getUUID(S2iClientManager.ThisApplication, false));
        uploadQrCode.setUniqueDevice(uniqueDevice);

        // If the version list is null, the version stays null. If any step throws, for example
        // when the list is empty and get(0) raises IndexOutOfBoundsException, a new
        // SoftwareVersion holding only the native version code is used instead.
        SoftwareVersion softwareVersion = null;
        try {
            if (S2iClientManager.mClientInit.getSoftware().getSoftwareVersions() != null) {
                softwareVersion = S2iClientManager.mClientInit.getSoftware().getSoftwareVersions().get(0);
            }
        } catch (Exception e) {
            softwareVersion = new SoftwareVersion();
            softwareVersion.setVersionCode(GlobInfo.getNativeVersionCode(S2iClientManager.ThisApplication));
        }
        uploadQrCode.setSoftwareVersion(softwareVersion);


        return uploadQrCode;
    }

    /**
     * 获取QR数据
     *
     * @return QR数据
     */
    public String getQrData() {
        return data;
    }
}
