package com.selvara.net;

import com.selvara.okhttp.base.HttpClientCallback;
import com.selvara.util.NetUtil;

/**
 * 获取合同文档详情（文档服务器 GET /documents/{clientId}/{serialNumber}/{productId}）
 */
public class GetDocumentDetailRequest extends AbsVolleyNewPostRequest {

    /**
     * 文档详情的根地址，以"/"结尾
     */
    private static final String DOCUMENT_PATH = "/documents/";

    /**
     * @param clientId     nanogrid的clientId
     * @param serialNumber nanogrid的序列号
     * @param productId    nanogrid的productId
     * @param callback     成功时返回DocumentDetail
     */
    public void getDocumentDetail(int clientId, String serialNumber, int productId, HttpClientCallback callback) {
        androidHttpClient = getAndroidHttpClient(NetUtil.getDocServer() + DOCUMENT_PATH, callback);
        androidHttpClient.getDocumentDetail(clientId, serialNumber, productId);
    }
}
