/*
 * The static entry makes a new instance, whose getWebUrl gives the server root; doUpload then
 * wraps the file as a text/csv form part under the given name and enqueues the POST on the shared
 * OkHttp client.
 */
package com.selvara.net;

import com.selvara.okhttp.base.OkHttpUtil;
import com.selvara.util.RLog;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 上传调试用的CSV文件（multipart表单，字段"file"）到服务器 POST /upload。
 * 异步执行，结果只写日志。
 */
public class UploadFileRequest extends AbsVolleyNewPostRequest {

    private static final String TAG = "UploadFileRequest";
    private static final String RESTFULAPI_PATH_UPLOAD = "/upload";

    /**
     * @param filePath 本地文件路径
     * @param fileName 上传后的文件名
     */
    public static void upload(String filePath, String fileName) {
        new UploadFileRequest().doUpload(new File(filePath), fileName);
    }

    private void doUpload(File file, String fileName) {
        // RequestBody.create reads the file only when the call writes its body, so a missing or
        // unreadable file shows up later as an onFailure log, not as an exception here.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("text/csv; charset=utf-8"), file))
                .build();
        Request request = new Request.Builder()
                .url(getWebUrl() + RESTFULAPI_PATH_UPLOAD)
                .post(body)
                .build();
        OkHttpUtil.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                RLog.e(TAG, "upload failed: " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                RLog.i(TAG, "upload " + fileName + ": " + response.code());
                // Closing the response returns its connection to the shared pool; the body is
                // never read.
                response.close();
            }
        });
    }
}
