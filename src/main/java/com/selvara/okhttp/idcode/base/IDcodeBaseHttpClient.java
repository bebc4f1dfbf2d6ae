/*
 * Signs requests to the code service and passes them to BaseHttpClient. Every request helper first
 * calls filterHttpGetUrl, which adds access_token, the current time in milliseconds and an MD5
 * hash to the caller's map. It then appends all pairs, sorted by key, as a percent-encoded query
 * to the endpoint path. getHashBy computes the hash from the same sorted pairs with raw values,
 * followed by a fixed authorization code. handSuccess and handFailure turn a parsed reply or an
 * HTTP failure into calls on httpClientCallback.
 */
package com.selvara.okhttp.idcode.base;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.selvara.okhttp.base.BaseHttpClient;
import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.okhttp.idcode.model.BaseEntity;
import com.selvara.okhttp.utils.Md5Util;
import com.selvara.util.GlobInfo;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Response;

public abstract class IDcodeBaseHttpClient extends BaseHttpClient {

    /**
     * Default host, used when the config store has no IDCODE_HOST entry.
     */
    private static final String IDCODE_WEBSERVICE_SERVER_URL = "https://api.idcode.org.cn";

    private static final String IDCODE_WEBSERVICE_TEST_SERVER_URL = "https://apitest.idcode.org.cn";

    private static final String IDCODE_WEBSERVICE_TEST_SERVER_ACCESS_TOKEN = "YOUR_TEST_ACCESS_TOKEN";

    /**
     * Sent as access_token when the client was built without its own token.
     */
    private static final String IDCODE_SYSTEM_AUTHORIZATION_KEY = "YOUR_AUTHORIZATION_KEY";

    /**
     * Appended to the text that getHashBy hashes; it is not put into any request map.
     */
    private static final String IDCODE_SYSTEM_AUTHORIZATION_CODE = "YOUR_AUTHORIZATION_CODE";

    /**
     * Set only by the three-argument constructor; while it is null, filterHttpGetUrl falls back to
     * the authorization key.
     */
    private String accessToken;

    private String serverUrl;

    private String time;
    private String hash;


    // The host can be set in the config store (IDCODE_HOST); the public service is the default.
    public IDcodeBaseHttpClient() {
        super();
        baseUrl = GlobInfo.getConfigValue("IDCODE_HOST", IDCODE_WEBSERVICE_SERVER_URL);
    }

    public IDcodeBaseHttpClient(HttpClientCallback httpClientCallback) {
        super(httpClientCallback);
        baseUrl = GlobInfo.getConfigValue("IDCODE_HOST", IDCODE_WEBSERVICE_SERVER_URL);
    }

    public IDcodeBaseHttpClient(String accessToken, HttpClientCallback httpClientCallback) {
        super(httpClientCallback);
        serverUrl = IDCODE_WEBSERVICE_SERVER_URL;
        baseUrl = GlobInfo.getConfigValue("IDCODE_HOST", IDCODE_WEBSERVICE_SERVER_URL);
        this.accessToken = accessToken;
    }

    protected String filterHttpGetUrl(String url, HashMap<String, String> params) {
        // A null map is replaced by a new one that the caller never sees; a non-null map is
        // changed in place and keeps the three added keys after the call.
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("access_token", accessToken != null ? accessToken : IDCODE_SYSTEM_AUTHORIZATION_KEY);
        params.put("time", System.currentTimeMillis() + "");
        // The hash is computed before it is put, so it covers access_token and time but not
        // itself; getHashBy sorts on its own, so HashMap order does not matter.
        params.put("hash", getHashBy(url, params));
        // <String,String>排序
        List<Map.Entry<String, String>> mapList = new ArrayList<>(params.entrySet());

        //根据map集合中Key值进行从小到大排序
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                //依据键正序排列
                return (o1.getKey().compareTo(o2.getKey()));
            }
        });
        // Pairs are joined with ? and then &, and only values are encoded; keys are used as
        // written. Pairs a=1 and b=x y would become path?a=1&b=x%20y.
        for (int i = 0; i < mapList.size(); i++) {
            if (i == 0) {
                url = url + "?" + mapList.get(i).getKey() + "=" + encodeQueryValue(mapList.get(i).getValue());
            } else {
                url = url + "&" + mapList.get(i).getKey() + "=" + encodeQueryValue(mapList.get(i).getValue());
            }
        }
        return url;

    }

    private static String encodeQueryValue(String value) {
        try {
            // URLEncoder form-encodes a space as +, which is turned into %20; String.valueOf turns
            // a null value into the text "null". UTF-8 is always supported, so the catch only
            // wraps the checked exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }


    /**
     * Builds the endpoint followed by the pairs in ascending key order with raw values, then MD5s
     * it with the authorization code at the end. With access_token=K, company_idcode=A and time=T
     * on /p, the hashed text is /p?access_token=K&company_idcode=A&time=T followed by the code.
     */
    private String getHashBy(String url, Map<String, String> params) {
        List<Map.Entry<String, String>> mapList = new ArrayList<>(params.entrySet());
        // 根据map集合中Key值进行从小到大排序
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                //依据键正序排列
                return (o1.getKey().compareTo(o2.getKey()));
            }
        });
        for (int i = 0; i < mapList.size(); i++) {
            if (i == 0) {
                url = url + "?" + mapList.get(i).getKey() + "=" + mapList.get(i).getValue();
            } else {
                url = url + "&" + mapList.get(i).getKey() + "=" + mapList.get(i).getValue();
                if (mapList.get(i).getKey().equals("time")) {// hash参数进行MD5加密前需要加上字符串
                    url = url + IDCODE_SYSTEM_AUTHORIZATION_CODE;
                }
            }
        }
        // Removing every occurrence and then appending once leaves the code only at the end,
        // wherever time falls in the sorted order.
        url = url.replace(IDCODE_SYSTEM_AUTHORIZATION_CODE, "");
        url = url + IDCODE_SYSTEM_AUTHORIZATION_CODE;
        return Md5Util.getMD5ByString(url);
    }


    /**
     * Signs a map for use as a POST body. Unlike filterHttpGetUrl, it always uses the
     * authorization key and ignores accessToken, and it hashes against the given URL instead of
     * building a query.
     */
    private HashMap<String, String> filterPostBody(String rawEncodedUrl, HashMap<String, String> params) {
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("access_token", IDCODE_SYSTEM_AUTHORIZATION_KEY);
        params.put("time", System.currentTimeMillis() + "");
        params.put("hash", getHashBy(rawEncodedUrl, params));
        return params;
    }

    protected void post(String endpoint, HashMap<String, String> params, Class<?> cl)
            throws JsonProcessingException {


        // 参数hash
        String encodedUrl = filterHttpGetUrl(endpoint, params);
        // Prints only the endpoint path, not the signed query.
        System.out.println(endpoint);
        // The void variants return nothing and pass the signed URL to handPost with cl as the
        // result class.
        super.handPost(encodedUrl, null, cl);
    }

    protected void post(String endpoint, HashMap<String, String> params, Object parameters, Class<?> cl)
            throws JsonProcessingException {

        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        super.handPost(encodedUrl, parameters, cl);
    }
    protected Object postSync(String endpoint, HashMap<String, String> params, Class<?> cl) throws Exception {

        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        // A query-only POST: the base postSync gets a null body and cl as the result class, and
        // its return value is passed back unchanged.
        return super.postSync(encodedUrl, null, cl);

    }
    protected Object postSync(String endpoint, HashMap<String, String> params, Object parameters, Class<?> cl) throws Exception {

        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        return super.postSync(encodedUrl, parameters, cl);

    }

    //cl为处理结果实体类
    protected Object postSyncWithFile(String endpoint, HashMap<String, String> params, HashMap<String,File> Files, Class<?> cl) throws Exception {
        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        // params has been filled by filterHttpGetUrl, so the map passed on with the files also
        // holds access_token, time and hash, the same values as in the URL.
        return super.postMapContainFile(encodedUrl, params,Files, cl);

    }

    protected void get(String endpoint, HashMap<String, String> params, Class<?> cl) {
        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        super.handGet(encodedUrl, cl);
    }

    protected Object getSync(String endpoint, HashMap<String, String> params, Class<?> cl) throws Exception {
        String encodedUrl = filterHttpGetUrl(endpoint, params);
        System.out.println(endpoint);
        // GET carries every field in the signed URL and no body.
        return super.getSync(encodedUrl, cl);
    }

    @Override
    protected void handSuccess(Object rspBaseEntity) {
        // The cast requires the result class to be BaseEntity or a subclass; any other type throws
        // ClassCastException here.
        BaseEntity baseEntity = (BaseEntity) rspBaseEntity;
        // A non-null ResultCode is reported as a failure before result_code is checked; otherwise
        // result_code 1 means success, and any other value, such as 0, is passed on with
        // result_msg.
        if (baseEntity.ResultCode != null) {
            httpClientCallback.onFailure(baseEntity.ResultCode, baseEntity.ResultMsg);
        } else if (baseEntity.result_code == 1) {
            httpClientCallback.onSuccess(rspBaseEntity);
        } else {
            httpClientCallback.onFailure(baseEntity.result_code, baseEntity.result_msg);
        }

    }

    @Override
    protected void handFailure(Response rspResponse) {
        // Passes on the HTTP status code and message of the response, not a service result code.
        httpClientCallback.onFailure(rspResponse.code(), rspResponse.message());
    }

    /**
     * Maps a service status code to its Chinese message; codes that are not listed give an empty
     * string.
     */
    private String getMessage(int status) {
        String message;
        switch (status) {
            case -1:
                message = "系统繁忙，请稍后再试";
                break;
            case 0:
                message = "失败";
                break;
            case 1:
                message = "成功";
                break;
            case 10001:
                message = "授权失败，授权 Key 不存在";
                break;
            case 10002:
                message = "授权失败，授权 Key 已被禁用";
                break;
            case 10003:
                message = "单位信息不存在";
                break;
            case 10004:
                message = "单位信息不完整，请先完善资料";
                break;
            case 10006:
                message = "未查到相匹配的数据";
                break;
            case 10007:
                message = "已存在该组织单位名称，不可再添加!";
                break;
            case 10008:
                message = "已存在该用户名，不可再添加!";
                break;
            case 10009:
                message = "单位名称已存在";
                break;
            case 20001:
                message = "验证码过期";
                break;
            case 20002:
                message = "验证码错误";
                break;
            case 20003:
                message = "短时间内不允许再次获取验证码";
                break;
            case 40001:
                message = "上传图片大小不能超过 5M";
                break;
            case 40002:
                message = "上传文件格式错误";
                break;
            case 40003:
                message = "文件损坏";
                break;
            default:
                message = "";
        }
        return message;
    }

}
