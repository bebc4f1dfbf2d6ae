/*
 * Wraps the trace service's REST endpoints as one method each: a method builds a relative path
 * from a constant plus any id, code or token, then passes it to the inherited get, getList, post,
 * put, getSync or postSync helpers, with a request body or an expected response type. The class
 * declares no instance fields, so the base URL, token and callback given to a constructor are kept
 * by the base class. Only traceNumberWebSync and getSyncValidateToken return a value. Every other
 * method returns void, so any response has to reach the caller through the base class. The post
 * and put calls catch JsonProcessingException, print it and return normally.
 */
package com.selvara.okhttp.trace;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.trace.base.TraceBaseHttpClient;
import com.selvara.okhttp.trace.model.TraceAssociateRequest;
import com.selvara.okhttp.trace.model.TraceBaseModel;
import com.selvara.okhttp.trace.model.TraceBatch;
import com.selvara.okhttp.trace.model.TraceDisassociateRequest;
import com.selvara.okhttp.trace.model.TraceLogin;
import com.selvara.okhttp.trace.model.TraceLoginCode;
import com.selvara.okhttp.trace.model.TraceLoginResponse;
import com.selvara.okhttp.trace.model.TraceNumber;
import com.selvara.okhttp.trace.model.TraceNumberRecord;
import com.selvara.okhttp.trace.model.TraceNumberSharingRequest;
import com.selvara.okhttp.trace.model.TraceNumberSharingResponse;
import com.selvara.okhttp.trace.model.TraceProducer;
import com.selvara.okhttp.trace.model.TraceProduct;
import com.selvara.okhttp.trace.model.TraceUser;
import com.selvara.okhttp.trace.model.TraceUserProduceReport;
import com.selvara.okhttp.trace.model.TraceWarehouseStatus;
import com.selvara.okhttp.trace.model.TraceWarehousing;

import java.util.List;

/**
 * 云溯客户端相关接口
 */
public class TraceHttpClient extends TraceBaseHttpClient {

    /**
     * 资源地址
     */
    private static final String TRACE_PATH_LOGIN_CODE = "/login/code";
    /**
     * Every path is relative and starts with a slash; those ending in a slash expect a value
     * appended, so traceStatusSearch(5) reads /tracenumberrecords/querystatusid/5.
     */
    private static final String TRACE_PATH_LABEL = "/tracenumberrecords";//打印标签接口
    private static final String TRACE_PATH_STATUS = "/tracenumberrecords/querystatusid/";//查询状态
    private static final String TRACE_PATH_DEALER_USERS = "/companies/dealers";//经销商用户
    /**
     * queryTraceProductInfo appends the scan type, then /serialnumber/, then the serial, so scan
     * type 2 and serial A1 give /tracenumbers/scanserialnumbertype/2/serialnumber/A1.
     */
    private static final String TRACE_PATCH_SCAN_SERIAL_NUMBER_TYPE = "/tracenumbers/scanserialnumbertype/";//查询追溯码信息

    /**
     * Shared by traceNumberWeb and traceNumberWebSync, which post the same request type and name
     * the same response type.
     */
    private static final String TRACE_PATH_TRACE_NUMBER_WEB = "/client/tracenumbers/web";//查询追溯码信息
    private static final String TRACE_PATH_CLIENT_PRODUCTS_COMPANYID="/client/products/companyid/";//查询公司产品列表信息
    /**
     * getSyncValidateToken puts the token itself in the last path segment.
     */
    private static final String TRACE_PATH_USERS_VALIDATE="/users/validate/";//校验用户令牌
    private static final String TRACE_PATH_GET_TRACENUMBER="/tracenumbers/tracenumber/";//获取追溯信息接口
    /**
     * Shared by getTraceBatch and putTraceBatch, so reading and editing a batch both use this path
     * with the batch id appended.
     */
    private static final String TRACE_PATH_CLIENT_BATCHES="/client/batches/";//获取批次信息接口
    /**
     * XX is a placeholder that both getTraceNumberRecords methods replace, with a trace code or a
     * numeric id.
     */
    private static final String TRACE_PATH_GET_TRACENUMBER_RECORDS="/tracenumbers/XX/tracenumberrecords";

    private static final String TRACE_PATH_USER_PRODUCE_REPORT="/products/userproducereport";//获取使用报告信息接口
    private static final String TRACE_PATH_GET_WAREHOUSE_STATUS_LIST="/products/warehousestatus";//获取批次仓库状态信息接口
    private static final String TRACE_PATH_WAREHOUSE_IN="/tracenumbers/warehouse/in";//入库接口
    private static final String TRACE_PATH_WAREHOUSE_OUT="/tracenumbers/warehouse/out";//出库接口
    private static final String TRACE_PATH_UNASSOCIATE="/tracenumbers/unassociate";//取消关联接口
    private static final String TRACE_PATH_ASSOCIATE="/tracenumbers/associate";//关联接口
    /**
     * Both login paths take a TraceLogin body and name TraceLoginResponse as the reply type.
     */
    private static final String TRACE_PATH_LOGIN_SMS = "/login/smslogincode";
    private static final String TRACE_PATH_LOGIN = "/login";
    private static final String TRACE_PATH_PRODUCERS_BATCHES="/companies/producers/batches";
    /**
     * Ends in a slash so getProductInfoById can append the id, for example /products/42.
     */
    private static final String TRACE_PATH_PRODUCT_BY_ID="/products/";

    /**
     * Each constructor passes its arguments unchanged to the matching base constructor.
     */
    public TraceHttpClient(String baseUrl) {
        super(baseUrl);
    }

    public TraceHttpClient(String baseUrl, int connectTimeout) {
        super(baseUrl, connectTimeout);
    }

    public TraceHttpClient(String baseUrl, HttpClientCallback callback) {
        super(baseUrl, callback);
    }

    public TraceHttpClient(String baseUrl, String token, HttpClientCallback callback) {
        super(baseUrl, token, callback);
    }

    public TraceHttpClient(String baseUrl, String token, int connectTimeout, boolean enablePrint, HttpClientCallback callback) {
        super(baseUrl, token, connectTimeout, enablePrint, callback);
    }

    /**
     * 获取登录码
     */
    public void getLoginCode() {
        get(TRACE_PATH_LOGIN_CODE, TraceLoginCode.class);
    }

    /**
     * 登录
     */
    public void traceLogin(TraceLogin traceLogin) {
        try {
            // The caught exception comes from turning the body into JSON; it is only printed, so
            // the caller gets no signal that the login request failed.
            post(TRACE_PATH_LOGIN, traceLogin, TraceLoginResponse.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获得验证码
     */
    public void traceGetVerificationCode(TraceLogin traceLogin) {
        try {
            // Posts the same TraceLogin type to the SMS path and reuses TraceLoginResponse as the
            // reply type.
            post(TRACE_PATH_LOGIN_SMS, traceLogin, TraceLoginResponse.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 标签打印
     */
    public void warehousingManagement(TraceBaseModel model) {
        try {
            // A null response type is passed here, as in associate, disassociate and both
            // warehouse calls, so these writes name no reply type.
            post(TRACE_PATH_LABEL, model,null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询状态
     */
    public void traceStatusSearch(int traceStatusId) {
        get(TRACE_PATH_STATUS + traceStatusId, List.class);
    }

    /**
     * 经销商用户
     */
    public void traceDealerUsers() {
        get(TRACE_PATH_DEALER_USERS, List.class);
    }


    /**
     * 查询追溯信息
     */
    public void traceNumberWeb(TraceNumberSharingRequest traceLogin) {
        try {
            // Non-blocking twin of traceNumberWebSync; it returns nothing, so the response is not
            // available from this method.
            post(TRACE_PATH_TRACE_NUMBER_WEB, traceLogin, TraceNumberSharingResponse.class);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 访问云溯码的部分字段（参数包括扫描类型和序列号内容）
     */
    public void queryTraceProductInfo(int scanType,String serialNumber ) {
        get(TRACE_PATCH_SCAN_SERIAL_NUMBER_TYPE + scanType + "/serialnumber/" + serialNumber, TraceNumber.class);
    }

    /**
     * Blocks on postSync and returns its result; returnData starts as an empty response, so when
     * any Exception is thrown the caller gets that empty object rather than null.
     */
    public TraceNumberSharingResponse traceNumberWebSync(TraceNumberSharingRequest traceNumberSharingRequest) {
        // 同步
        TraceNumberSharingResponse returnData=new TraceNumberSharingResponse();
        try {
           // The cast assumes postSync yields a TraceNumberSharingResponse; a ClassCastException
           // falls into the catch below and leaves the empty default.
           returnData = (TraceNumberSharingResponse) postSync(TRACE_PATH_TRACE_NUMBER_WEB, traceNumberSharingRequest, TraceNumberSharingResponse.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnData;
    }
    /**
     * 查产品列表信息
     */
    public void traceProductsByCompanyId(long companyId) {
        // The anonymous TypeReference subclass keeps List<TraceProduct> past erasure, which a bare
        // List.class, as in traceStatusSearch, cannot.
        getList(TRACE_PATH_CLIENT_PRODUCTS_COMPANYID+companyId, new TypeReference<List<TraceProduct>>() {});
    }

    /**
     * Unlike traceNumberWebSync, this returns null whenever getSync throws, so callers must check
     * for null.
     */
    public TraceUser getSyncValidateToken(String token) {
        // 同步
        TraceUser traceUser = null;
        try {
            traceUser = (TraceUser) getSync(TRACE_PATH_USERS_VALIDATE + token, TraceUser.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return traceUser;
    }
    /**
     * 查批次信息
     */
    public void getTraceBatch(long batchId) {
        // Catching Exception here, and in getProducesBatches and getProductInfoById, also swallows
        // runtime exceptions from get, while getTraceNumber and traceStatusSearch let them
        // propagate.
        try {
            get(TRACE_PATH_CLIENT_BATCHES + batchId, TraceBatch.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑批次
     */
    public void putTraceBatch(long batchId,TraceBatch tb){
        try{
            // Sends the whole TraceBatch to the path getTraceBatch reads, naming TraceBatch as the
            // reply type.
            put(TRACE_PATH_CLIENT_BATCHES + batchId, tb, TraceBatch.class);
        } catch(JsonProcessingException e){
            e.printStackTrace();
        }
    }

    /**
     * 关联产品
     */
    public void associate(TraceAssociateRequest traceAssociateRequest) {
        try {
            // associate and disassociate post different request types to sibling paths.
            post(TRACE_PATH_ASSOCIATE, traceAssociateRequest,null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 取消关联产品
     */
    public void disassociate(TraceDisassociateRequest traceDisassociateRequest) {
        try {
            post(TRACE_PATH_UNASSOCIATE, traceDisassociateRequest,null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 入库接口
     */
    public void warehouseIn(TraceWarehousing tw){
        try {
            // warehouseIn and warehouseOut share the TraceWarehousing body and differ only in
            // path.
            post(TRACE_PATH_WAREHOUSE_IN, tw, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 出库接口
     */
    public void warehouseOut(TraceWarehousing tw){
        try {
            post(TRACE_PATH_WAREHOUSE_OUT, tw, null);
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取生产者信息接口
     */
    public void getProducesBatches(){
        // The plural path is read as a single TraceProducer, not a list.
        try {
            get(TRACE_PATH_PRODUCERS_BATCHES, TraceProducer.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 获取产品信息接口
     */
    public void getProductInfoById(long id){
        try {
            get(TRACE_PATH_PRODUCT_BY_ID + id,TraceProduct.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 查询追溯码信息
     */
    public void getTraceNumber(String traceNumber) {
        get(TRACE_PATH_GET_TRACENUMBER + traceNumber, TraceNumber.class);
    }
    /**
     * 查询追溯码下的追溯码记录信息
     */
    public void getTraceNumberRecordsByTraceNumber(String traceNumber) {
        // String.valueOf turns a null code into the text null, giving
        // /tracenumbers/null/tracenumberrecords; code ABC gives
        // /tracenumbers/ABC/tracenumberrecords.
        getList(TRACE_PATH_GET_TRACENUMBER_RECORDS.replace("XX", String.valueOf(traceNumber)), new TypeReference<List<TraceNumberRecord>>() {});
    }

    /**
     * Fills the same template with the numeric id, so 42 yields
     * /tracenumbers/42/tracenumberrecords.
     */
    public void getTraceNumberRecordsByTraceNumberId(long traceNumberId) {
        getList(TRACE_PATH_GET_TRACENUMBER_RECORDS.replace("XX",Long.valueOf(traceNumberId).toString()), new TypeReference<List<TraceNumberRecord>>() {});
    }
    /**
     * The two report lists take no arguments and read fixed paths, each with a TypeReference
     * naming its element type.
     */
    public void getProduceReportList(){
        getList(TRACE_PATH_USER_PRODUCE_REPORT, new TypeReference<List<TraceUserProduceReport>>() {});
    }

    public void getWarehouseStatusList(){
        getList(TRACE_PATH_GET_WAREHOUSE_STATUS_LIST, new TypeReference<List<TraceWarehouseStatus>>() {});
    }
}
