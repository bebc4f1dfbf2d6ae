/*
 * Exposes the nanogrid client-init, login, decoder, QR upload, inspection, product and
 * serial-number endpoints over S2iBaseHttpClient, and every constructor passes straight to the
 * base. Most methods map one constant path to one base call and name the response class for that
 * call. clientinit and nanogriddecoders only report whether post threw, and
 * postSyncNanogridProduct returns the response object or null. JSON failures are mostly printed
 * and swallowed; getScanHistoryList instead reports them through the callback.
 */
package com.selvara.okhttp.nanogrid;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.base.HttpClientCallbackForAndroid;
import com.selvara.okhttp.datagrid.model.DatagridDecodersRequestModel;
import com.selvara.okhttp.nanogrid.model.ClientInitRequestModel;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.Inspection;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.okhttp.nanogrid.model.Nanogrid;
import com.selvara.okhttp.nanogrid.model.NanogridDecodeRecord;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersRequestModel;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.okhttp.nanogrid.model.NanogridProduct;
import com.selvara.okhttp.nanogrid.model.QRCodeDecode;
import com.selvara.okhttp.nanogrid.model.S2iScanHistoryListRequestModel;
import com.selvara.okhttp.nanogrid.s2ibase.S2iBaseHttpClient;

import java.util.List;

public class NanogridHttpClient extends S2iBaseHttpClient {

    private static final String RESTFULAPI_PATH_CLIENTINIT = "/clientinit";
    private static final String RESTFULAPI_PATH_LOGIN      = "/login";
    private static final String RESTFULAPI_PATH_DATAGRIDDECODERS = "/datagriddecoders";
    private static final String RESTFULAPI_PATH_NANOGRIDDECODERS = "/nanogriddecoders";
    private static final String RESTFULAPI_PATH_NANOGRIDPRODUCTS = "/nanogridproducts";
    /**
     * Built from the products path plus a trailing slash, so brand owner 42 gives
     * "/nanogridproducts/brandownerid/42".
     */
    private static final String RESTFULAPI_PATH_NANOGRIDPRODUCTS_BRANDOWNERID = RESTFULAPI_PATH_NANOGRIDPRODUCTS + "/brandownerid/";
    private static final String RESTFULAPI_PATH_LOGIN_SMS = "/login/smslogincode";
    private static final String RESTFULAPI_PATH_UPLOAD_QR = "/qrcodedecodes";
    private static final String RESTFULAPI_PATH_NANOGRIDDECODERS_RECORD = "/nanogriddecoders/record";
    private static final String RESTFULAPI_PATH_UNIQUE_DEVICE_INSPECTIONS = "/uniquedeviceInspections";
    private static final String RESTFULAPI_PATH_NEXTNANOGRIDSERAILNUMBER  = "/nanogridencoders/nextnanogridserailnumber";

    public NanogridHttpClient(String host, String token, String appKey, String merchantAppId) {
        super(host, token, appKey, merchantAppId);
    }

    public NanogridHttpClient(String host, String token, String appKey, String merchantAppId, HttpClientCallback httpClientCallback) {
        super(host, token, appKey, merchantAppId, httpClientCallback);
    }

    public NanogridHttpClient(String host, String token, String appKey, HttpClientCallback httpClientCallback) {
        super(host, token, appKey, httpClientCallback);
    }


    public NanogridHttpClient(String host, String token, String bearerHost, String appKey, String merchantAppId, HttpClientCallback httpClientCallback, boolean isShowLog, long timeoutMillisecond) {
        super(host, token, bearerHost, appKey, merchantAppId, httpClientCallback, isShowLog,timeoutMillisecond);
    }

    public NanogridHttpClient(String host, String token, String bearerHost, String appKey, String merchantAppId, HttpClientCallbackForAndroid httpClientCallbackForAndroid, boolean isShowLog) {
        // This Android constructor takes no timeout and fixes 30000L in the timeoutMillisecond
        // position that the other full constructor exposes.
        super(host, token, bearerHost, appKey, merchantAppId, httpClientCallbackForAndroid, isShowLog, 30000L);
    }

    /**
     * Returns 0 once post returns without a JsonProcessingException and -1 when post throws one.
     * The result says nothing about the server's reply.
     */
    public int clientinit(ClientInitRequestModel model){
        try {
            this.post(RESTFULAPI_PATH_CLIENTINIT,model,ClientinitResponseModel.class);
            return 0;
        } catch (JsonProcessingException e) {
            return -1;
        }
    }
    /**
     * Follows the same 0 / -1 rule as clientinit, applied to the decoders path.
     */
    public int nanogriddecoders(NanogridDecodersRequestModel model){
        try {
            this.post(RESTFULAPI_PATH_NANOGRIDDECODERS,model,NanogridDecodersResponseModel.class);
            return 0;
        } catch (JsonProcessingException e) {
            return -1;
        }
    }

    /**
     * Hands the caller's context object through to postWithRequest together with the response
     * class.
     */
    public void nanoGridDecodersForAndroid(Object context,NanogridDecodersRequestModel requestModel){
        try {
            this.postWithRequest(RESTFULAPI_PATH_NANOGRIDDECODERS,requestModel,NanogridDecodersResponseModel.class,context);
        } catch (JsonProcessingException e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to the same path as nanoGridDecodersForAndroid, but through the postWithRequest
     * overload that takes no response class.
     */
    public void nanoGridDecodersForAndroidAndReturnString(Object context,NanogridDecodersRequestModel requestModel){
        try {
            this.postWithRequest(RESTFULAPI_PATH_NANOGRIDDECODERS,requestModel,context);
        } catch (JsonProcessingException e){
            e.printStackTrace();
        }
    }

    public void nanogridUniqueDeviceInspection(Inspection model){
        try {
            // Passes no response class, unlike most calls in this class.
            this.post(RESTFULAPI_PATH_UNIQUE_DEVICE_INSPECTIONS,model,null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public void nanogridUpoadQrcodeRequest(QRCodeDecode model){
        try {
            this.post(RESTFULAPI_PATH_UPLOAD_QR,model,QRCodeDecode.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public void login(Login model){
        try {
            // A non-null, non-empty mobile number selects the SMS login path, while null or ""
            // falls back to the plain login path. Both branches post the same model with Login as
            // the response type.
            if(model.getMobileNumber()!=null&&!"".equals(model.getMobileNumber())){
                this.post(RESTFULAPI_PATH_LOGIN_SMS,model,Login.class);
            }else {
                this.post(RESTFULAPI_PATH_LOGIN,model,Login.class);
            }
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public void nanogridproductsBrandownerId(long brandownerId){
        // The anonymous TypeReference subclass keeps the generic List<NanogridProduct> type at
        // runtime, which List.class alone cannot express.
        this.getList(RESTFULAPI_PATH_NANOGRIDPRODUCTS_BRANDOWNERID+brandownerId,new TypeReference<List<NanogridProduct>>(){});
    }

    public void nanogridProducts(NanogridProduct model){
        try {
            this.post(RESTFULAPI_PATH_NANOGRIDPRODUCTS,model,NanogridProduct.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    public NanogridProduct postSyncNanogridProduct(NanogridProduct model){
        try {
            // Waits on postSync, and any exception, not only a JSON one, is printed and turned
            // into null.
            Object obj=this.postSync(RESTFULAPI_PATH_NANOGRIDPRODUCTS,model,NanogridProduct.class);
            // A null response and a failure both give null, so callers cannot tell the two apart.
            if(null!=obj){
                return (NanogridProduct)obj;
            }else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void getScanHistoryList(S2iScanHistoryListRequestModel model){
        try {
            this.post(RESTFULAPI_PATH_NANOGRIDDECODERS_RECORD,model, NanogridDecodeRecord.class);
        } catch (JsonProcessingException e) {
            // Unlike the sibling methods, a serialization failure here is reported to the callback
            // field as onFailure(-1, message).
            httpClientCallback.onFailure(-1, e.getMessage());
        }
    }
    public void datagridDecode(DatagridDecodersRequestModel model,Object context){
        try {
            this.postWithRequest(RESTFULAPI_PATH_DATAGRIDDECODERS,model, DatagridDecoder.class,context);
        }catch (JsonProcessingException e){
            e.printStackTrace();
        }
    }

    /**
     * A GET with no request body, whose reply type is given as Nanogrid.
     */
    public void getNextNanogridSerialNumber(){
        get(RESTFULAPI_PATH_NEXTNANOGRIDSERAILNUMBER,Nanogrid.class);
    }
}
