/*
 * Wraps an OkHttpClient to send GET, POST, PUT, DELETE and multipart requests, using Jackson to
 * turn bodies into JSON and responses into objects. Each constructor chooses the result callback,
 * an optional gzip interceptor and the read timeout, and derives this instance's client from the
 * shared OkHttpUtil client. Request builders join baseUrl and path and copy httpHeader entries
 * onto the request. Results come back either as return values from the blocking methods or on
 * OkHttp's dispatcher threads through the callback objects or the handSuccess/handFailure hooks.
 * getSync, delete and the hand-built requests skip parts of this setup: they use the shared client
 * directly or add no headers.
 */
package com.selvara.okhttp.base;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ByteString;

public abstract class BaseHttpClient {

    /**
     * Only the constructors that take a callback create this map. The first two leave it null,
     * which addHeaders allows for.
     */
    protected HttpHeader httpHeader;
    /**
     * okhttp3客户端
     */
    private OkHttpClient okHttpClient;

    /**
     * 网络请求根地址
     */
    protected String baseUrl;

    /**
     * 请求回调接口
     */
    protected HttpClientCallback httpClientCallback;

    /**
     * android版请求回调接口（带decodeRequest）
     */
    private HttpClientCallbackForAndroid httpClientCallbackForAndroid;

    /**
     * 30 000 ms. The gzip constructor uses it as the read timeout when it is given 0.
     */
    protected static final int MY_SOCKET_TIMEOUT_MS = 30 * 1000;
    /**
     * No constructor writes this field, because each one's timeOut parameter hides it, so it
     * always keeps the 30 000 ms default.
     */
    protected long timeOut = MY_SOCKET_TIMEOUT_MS;
    /**
     * Unknown JSON properties are ignored, so extra fields in a response never make parsing fail.
     * The same mapper is used from the dispatcher threads that run the callbacks.
     */
    public ObjectMapper objectMapper;

    /**
     * Both callbacks and httpHeader stay null here. The async methods call httpClientCallback, so
     * it must be set before any of them run.
     */
    public BaseHttpClient() {
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        // newBuilder shares the shared client's connection pool and dispatcher and only overrides
        // the read timeout, here 5000 ms.
        this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }


    /**
     * connectTime is used as the read timeout in milliseconds, not as a connect timeout.
     */
    public BaseHttpClient(int connectTime) {
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(connectTime, TimeUnit.MILLISECONDS)
                .build();
    }

    public BaseHttpClient(HttpClientCallback httpClientCallback) {
        this.httpClientCallback = httpClientCallback;
        this.httpHeader = new HttpHeader();
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

        this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    //是否gzip压缩
    public BaseHttpClient(HttpClientCallback httpClientCallback, boolean isGzipRequest, long timeOut) {
        // The Android callback stays null, so postWithRequest must not be used with an instance
        // built this way.
        this.httpClientCallback = httpClientCallback;
        objectMapper = new ObjectMapper();
        this.httpHeader = new HttpHeader();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // 0 means "use the default", so the read timeout becomes 30 000 ms.
        if (timeOut == 0) {
            timeOut = MY_SOCKET_TIMEOUT_MS;
        }
        // When gzip is requested, GzipRequestInterceptor is added as an application interceptor on
        // every call made through this instance's client.
        if (isGzipRequest) {
            this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                    .addInterceptor(new GzipRequestInterceptor())
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build();
        } else
            this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build();
    }


    /**
     * Only httpClientCallbackForAndroid is set, so this instance is meant for postWithRequest.
     * Methods that report to httpClientCallback would find it null.
     */
    public BaseHttpClient(HttpClientCallbackForAndroid httpClientCallbackForAndroid, boolean isGzipRequest, long timeOut) {
        this.httpClientCallbackForAndroid = httpClientCallbackForAndroid;
        objectMapper = new ObjectMapper();
        this.httpHeader = new HttpHeader();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Unlike the constructor above, a timeOut of 0 is passed on unchanged, and OkHttp reads
        // that as no read timeout.
        if (isGzipRequest)
            this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                    .addInterceptor(new GzipRequestInterceptor())
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build();
        else
            this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                    .readTimeout(timeOut, TimeUnit.MILLISECONDS)
                    .build();
    }

    public BaseHttpClient(String baseUrl, HttpClientCallback httpClientCallback) {
        this.baseUrl = baseUrl;
        this.httpClientCallback = httpClientCallback;
        this.httpHeader = new HttpHeader();
        objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        this.okHttpClient = OkHttpUtil.getInstance().getOkHttpClient().newBuilder()
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .build();

    }

    /**
     * Files go as raw octet-stream and everything else as UTF-8 JSON. Throws
     * JsonProcessingException if Jackson cannot serialize obj.
     */
    private RequestBody createRequestBody(Object obj) throws JsonProcessingException {
        if (obj instanceof File) {
            return RequestBody.create(MediaType.parse("application/octet-stream"), (File) obj);
        }
        // Every non-File object is serialized first. A String's result is then thrown away and the
        // string is sent as it is, so "{\"a\":1}" goes out as a JSON object, not as a quoted JSON
        // string.
        String body = objectMapper.writeValueAsString(obj);
        if (obj instanceof String) {
            body = (String) obj;
        }
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body);
    }

    /**
     * addHeader appends rather than replaces, so a name already on the builder ends up with both
     * values. The same builder is returned for chaining.
     */
    protected Request.Builder addHeaders(Request.Builder builder) {
        if (httpHeader != null && httpHeader.size() > 0) {
            Set<Map.Entry<String, String>> entrySet = httpHeader.entrySet();
            for (Map.Entry<String, String> entry : entrySet) {
                builder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return builder;
    }

    /**
     * get请求
     */
    protected void get(String path, Class<?> rspClass) {
        // The response body goes to onCallback, which parses it into rspClass, or passes the raw
        // text on when rspClass is null or String.
        Request.Builder builder = new Request.Builder();
        // A null baseUrl means path is already a full URL.
        if (baseUrl == null) {
            builder.url(path);
        } else {
            builder.url(baseUrl + path);
        }
        Request request = addHeaders(builder).get().build();
        onCallback(request, rspClass);
    }

    /**
     * A TypeReference lets generic results such as a list of beans be parsed, which a Class cannot
     * express.
     */
    public void getList(String path, TypeReference<?> typeReference) {
        Request.Builder builder = new Request.Builder();
        if (baseUrl == null) {
            builder.url(path);
        } else {
            builder.url(baseUrl + path);
        }
        Request request = addHeaders(builder).get().build();
        onCallbackList(request, typeReference);
    }

    /**
     * Blocking. It adds no headers and uses the shared client rather than this instance's timeout
     * and interceptor. With a null rspClass it returns the raw body text. A non-2xx body is still
     * parsed, and exceptions reach the caller.
     */
    public Object getSync(String path, Class<?> rspClass) throws Exception {
        Request request;
        request = new Request.Builder()
                .url(baseUrl + path)
                .build();
        System.out.println(baseUrl + path);
        final String respone = OkHttpUtil.getInstance().getOkHttpClient().newCall(request).execute().body().string().toString();

        if (rspClass == null) {
            return respone;
        } else {
            return this.objectMapper.readValue(respone, rspClass);
        }
    }

    /**
     * Same as get, but the result goes to the overridable handSuccess/handFailure hooks instead of
     * the callback object.
     */
    protected void handGet(String path, Class<?> rspClass) {
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + path);
        Request request = addHeaders(builder).get().build();
        onHandCallback(request, rspClass);
    }

    /**
     * post请求
     */
    protected void post(String path, Object obj, Class<?> rspClass) throws JsonProcessingException {
        Request request = generateRequest(path, obj);
        onCallback(request, rspClass);
    }

    /**
     * POST whose JSON response is parsed with a TypeReference, for example into a list.
     */
    public void postList(String path, Object obj, TypeReference<?> typeReference) throws JsonProcessingException {
        Request request = generateRequest(path, obj);
        onCallbackList(request, typeReference);
    }

    /**
     * decodeRequest is not sent. It is handed back unchanged to onSuccess next to the parsed
     * response, so the caller can match the result to its request.
     */
    protected void postWithRequest(String path, Object obj, Class<?> rspClass, Object decodeRequest) throws JsonProcessingException {
        onCallbackWithRequest(generateRequest(path, obj), rspClass, decodeRequest);
    }

    /**
     * Same, except onSuccess receives the raw response text instead of a parsed object.
     */
    protected void postWithRequest(String path, Object obj, Object decodeRequest) throws JsonProcessingException {
        onCallbackWithRequest(generateRequest(path, obj), decodeRequest);
    }

    private RequestBody requestBodyWithContentLength(final RequestBody requestBody) {
        final Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
        } catch (Exception e) {
            return requestBody;
        }

        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return requestBody.contentType();
            }

            @Override
            public long contentLength() {
                return buffer.size();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                sink.write(ByteString.read(buffer.inputStream(), (int) buffer.size()));
            }
        };
    }

    /**
     * A null obj becomes an empty form body, because OkHttp rejects PUT and POST without a body.
     */
    private Request generatePutRequest(String path, Object obj) throws JsonProcessingException {
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + path);
        RequestBody requestBody = obj != null ? createRequestBody(obj) : new FormBody.Builder().build();

        Request request = addHeaders(builder)
                .put(requestBody)
                .build();
        return request;
    }

    /**
     * Shared by the POST variants. It prints the full URL to standard output before building, and
     * a null obj again becomes an empty form body.
     */
    private Request generateRequest(String path, Object obj) throws JsonProcessingException {
        Request.Builder builder = new Request.Builder();
        System.out.println("okhttp url: " + baseUrl + path);
        builder.url(baseUrl + path);
        RequestBody requestBody = obj != null ? createRequestBody(obj) : new FormBody.Builder().build();

        Request request = addHeaders(builder)
                .post(requestBody)
                .build();
        return request;
    }

    /**
     * POST whose parsed result or failing response goes to handSuccess/handFailure.
     */
    protected void handPost(String path, Object obj, Class<?> rspClass) throws JsonProcessingException {
        Request request = generateRequest(path, obj);
        onHandCallback(request, rspClass);
    }

    /**
     * 请求成功时由子类处理解析后的结果
     *
     * @param rspBean
     */
    protected void handSuccess(Object rspBean) {

    }

    /**
     * 请求失败时由子类处理响应
     *
     * @param response
     */
    protected void handFailure(Response response) {

    }

    /**
     * Blocking. The body is parsed into rspClass even when the status is not 2xx. IO and parse
     * errors are thrown to the caller.
     */
    protected Object postSync(String path, Object obj, final Class<?> rspClass) throws IOException {
        final Request request = generateRequest(path, obj);
        final Response response = okHttpClient.newCall(request).execute();
        System.out.println("okHttpClient respone code: " + response.code());
        // This prints the ResponseBody object, not its text, so the body is still unread when the
        // next line parses it.
        System.out.println("okHttpClient respone body: " + response.body());
        return objectMapper.readValue(response.body().string().toString(), rspClass);
    }

    /**
     * post请求（带多文件）
     */
    protected Object postMapContainFile(String path, HashMap<String, String> params, Map<String, File> fileMap, Class<?> rspClass) throws Exception {
        // Builds one multipart form with each file plus the params and the query pairs, POSTs it
        // synchronously to baseUrl plus the path without its query, and parses the reply.
        RequestBody body;
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder()
                .setType(MultipartBody.FORM);
        // Each map key becomes the form field name, and the file's own name is sent as the
        // filename.
        if (fileMap != null && fileMap.size() > 0) {
            Set<String> keySet = fileMap.keySet();
            for (String key : keySet) {

                File file = fileMap.get(key);
                RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream;charset=UTF-8"), file);
                multipartBodyBuilder.addFormDataPart(key, file.getName(), fileBody);

            }
        }
        // 把url中"?"后面的查询参数也作为表单字段提交
        String[] urlParts = path.split("\\u003f");
        // Splits on the literal '?'. Example: "/up?id=5&n=a%20b" gives the query "id=5&n=a%20b".
        // Without a '?', the query is empty and no pairs are added.
        String query = urlParts.length > 1 ? urlParts[1] : "";

        String[] queryPairs = query.isEmpty() ? new String[0] : query.split("&");

        for (int i = 0; i < queryPairs.length; i++) {
            // Values are URL-decoded (IDcodeBaseHttpClient encodes them). "a=b=c" keeps only "b", and
            // a query key overwrites an entry of the same name already in params.
            String[] pair = queryPairs[i].split("=");
            // "flag" and "flag=" both give a length of 1, because split drops trailing empty
            // strings, so the key is stored with an empty value.
            if (pair.length < 2) {
                params.put(pair[0], "");
            } else {
                params.put(pair[0], URLDecoder.decode(pair[1], "UTF-8"));
            }
        }

        // The query pairs are written into params above, so by this point the form holds both the
        // caller's entries and the query's entries.
        if (params != null) {
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                multipartBodyBuilder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
        }
        body = multipartBodyBuilder.build();
        // The query is stripped from the URL, so "/up?id=5" is POSTed to baseUrl + "/up" and id
        // travels only as a form field.
        Request request = new Request.Builder()
                .url(baseUrl + path.split("\\u003f")[0])
                .post(body)
                .build();
        final Response response = okHttpClient.newCall(request).execute();
        return this.objectMapper.readValue(response.body().string().toString(), rspClass);
    }

    /**
     * The URL is used as given, without baseUrl or headers. The file is sent under the field name
     * "file", and the reply reaches the callback as raw text.
     */
    protected void postFile(String urlstr, String filaPath, String fileName) {
        File file = new File(filaPath);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", fileName, RequestBody.create(MediaType.parse("multipart/form-data; charset=utf-8"), file))
                .build();
        Request request = new Request.Builder()
                .url(urlstr)
                .post(body)
                .build();
        onCallback(request, null);
    }

    /**
     * Posts the JSON string as it is to an absolute URL, with no headers. The raw reply text goes
     * to httpClientCallback.
     */
    protected void validFaceByBaidu(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .build();
        onCallback(request, null);
    }

    /**
     * post请求（带多文件同时传参数）
     */
    protected Object postMapContainFile1(String path, HashMap<String, String> params, Map<String, File> fileMap, Class<?> rspClass) {
        final Request request;

        OkHttpClient client = OkHttpUtil.getInstance().getOkHttpClient();
        FormBody formBody = null;
        // 構建表單数据
        if (params != null && params.size() > 0) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            for (java.util.Map.Entry<String, String> entry : params.entrySet()) {
                formBuilder.add(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            formBody = formBuilder.build();
        }

        if (fileMap != null) {
            int size = fileMap.size();
        }
        // 上傳本地文件的请求體
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), new File(""));
        MultipartBody multipartBody = new MultipartBody.Builder()
                .setType(MultipartBody.ALTERNATIVE)
                //加入參數
                .addPart(Headers.of("Content-Disposition", "form-data; name=\"params\""), formBody)
                //加入文件信息
                .addPart(Headers.of(
                        "Content-Disposition",
                        "form-data; name=\"file\""),
                        fileBody)
                .build();

        // 構建上傳請求
        request = new Request.Builder()
                .url("http://192.168.1.121:8080/Server/Service")
                .addHeader("User-Agent", "android")
                .header("Content-Type", "text/html; charset=utf-8;")
                .post(multipartBody)
                .build();
        return null;
    }

    /**
     * put请求
     */
    protected void put(String path, Object obj, Class<?> rspClass) throws JsonProcessingException {
        // Same flow as post, but with the PUT method.
        Request request = generatePutRequest(path, obj);
        onCallback(request, rspClass);
    }

    /**
     * JsonProcessingException is a subclass of IOException, so a response that fails to parse also
     * returns null after printing the stack trace. Only serialization errors while building the
     * request are thrown.
     */
    protected Object putSync(String path, Object obj, final Class<?> rspClass) throws JsonProcessingException {
        final Request request = generatePutRequest(path, obj);
        Response response;
        Object result = null;
        try {
            response = okHttpClient.newCall(request).execute();
            result = objectMapper.readValue(response.body().string().toString(), rspClass);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return result;
    }

    /**
     * delete请求
     */
    protected void delete(String path) {
        // Blocking, and it uses the shared client without headers. onSuccess receives just the
        // status code, even for non-2xx, and only a transport IOException leads to onFailure(-1,
        // ...).
        OkHttpClient okHttpClient = OkHttpUtil.getInstance().getOkHttpClient();
        Request request;
        request = new Request.Builder()
                .url(baseUrl + path)
                .delete()
                .build();
        try {
            try (Response response = okHttpClient.newCall(request).execute()) {
                this.httpClientCallback.onSuccess(response.code());
            }
        } catch (IOException e) {
            this.httpClientCallback.onFailure(-1, e.getMessage());
        }
    }

    /**
     * delete请求（异步）
     */
    protected void deleteAsync(String path) {
        // Unlike delete, this adds the headers, runs on this instance's client, and returns the
        // raw body text asynchronously.
        Request.Builder builder = new Request.Builder();
        builder.url(baseUrl + path);
        Request request = addHeaders(builder)
                .delete()
                .build();
        onCallback(request, null);
    }


    /**
     * 异步请求（android）
     */
    protected void onCallback(final Request request, final Class<?> rspClass) {
        // Both callbacks run on an OkHttp dispatcher thread, not on the caller's thread. Transport
        // errors are reported as code -1 with the exception message.
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败的回调
            public void onFailure(Call call, IOException e) {
                BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());

            }

            //请求成功的回调
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    // string() reads the whole body and closes it, so the body can be read only
                    // once.
                    String result = response.body().string();

                    // null or String.class skips Jackson, and onSuccess receives the body text.
                    if (rspClass == null || rspClass == String.class) {
                        BaseHttpClient.this.httpClientCallback.onSuccess(result);
                    } else {
                        // If parsing fails, the failure is reported through onFailure with code -1.
                        Object parsed;
                        try {
                            parsed = objectMapper.readValue(result, rspClass);
                        } catch (IOException e) {
                            BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());
                            return;
                        }
                        BaseHttpClient.this.httpClientCallback.onSuccess(parsed);
                    }

                } else {
                    // The code and message stay readable after close, so the HTTP status and
                    // reason reach onFailure.
                    response.close();
                    BaseHttpClient.this.httpClientCallback.onFailure(response.code(), response.message());
                }
            }
        });
    }

    protected void onCallbackList(final Request request, final TypeReference<?> typeReference) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败的回调
            public void onFailure(Call call, IOException e) {
                BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());

            }

            //请求成功的回调
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    String result = response.body().string();

                    Object parsed;
                    try {
                        // Parse errors are reported as onFailure(-1, ...), the same code as
                        // transport errors, so the two cannot be told apart by code.
                        parsed = objectMapper.readValue(result, typeReference);
                    } catch (IOException e) {
                        BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());
                        return;
                    }
                    BaseHttpClient.this.httpClientCallback.onSuccess(parsed);
                } else {
                    response.close();
                    BaseHttpClient.this.httpClientCallback.onFailure(response.code(), response.message());
                }
            }
        });
    }

    protected void onCallbackWithRequest(final Request request, final Class<?> rspClass, final Object decodeRequest) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败的回调
            public void onFailure(Call call, IOException e) {
                BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(-1, e.getMessage());

            }

            //请求成功的回调
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    Object parsed;
                    try {
                        // Parses into rspClass and reports to the Android callback. decodeRequest
                        // is returned only on success.
                        parsed = objectMapper.readValue(response.body().string(), rspClass);
                    } catch (IOException e) {
                        BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(-1, e.getMessage());
                        return;
                    }
                    BaseHttpClient.this.httpClientCallbackForAndroid.onSuccess(decodeRequest, parsed);
                } else {
                    response.close();
                    BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(response.code(), response.message());
                }
            }
        });
    }

    protected void onCallbackWithRequest(final Request request, final Object decodeRequest) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败的回调
            public void onFailure(Call call, IOException e) {
                BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(-1, e.getMessage());

            }

            //请求成功的回调
            public void onResponse(Call call, Response response) throws IOException {
                // The try block also wraps the onSuccess call itself, so an exception thrown by
                // the callback comes back to it as onFailure(-1, ...).
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        BaseHttpClient.this.httpClientCallbackForAndroid.onSuccess(decodeRequest, response.body().string());
                    } else {
                        response.close();
                        BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(response.code(), response.message());
                    }
                } catch (Exception e) {
                    BaseHttpClient.this.httpClientCallbackForAndroid.onFailure(-1, e.getMessage());
                }
            }
        });
    }

    /**
     * 同步请求（java）
     */
    private void onRequest(Request request, Class<?> rspClass) {

        try (Response response = okHttpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                this.httpClientCallback.onSuccess(objectMapper.readValue(response.body().string().toString(), rspClass));
            } else {
                this.httpClientCallback.onFailure(response.code(), response.message());
            }
        } catch (IOException e) {
            this.httpClientCallback.onFailure(-1, e.getMessage());
        }
    }

    /**
     * Transport and parse errors still go to httpClientCallback. Only successful parses and
     * non-2xx responses go to the hooks.
     */
    protected void onHandCallback(final Request request, final Class<?> rspClass) {
        okHttpClient.newCall(request).enqueue(new Callback() {
            //请求失败的回调
            @Override
            public void onFailure(Call call, IOException e) {
                BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());

            }

            //请求成功的回调
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // There is no null-body check here. A non-2xx Response is passed to handFailure
                // without being closed.
                if (response.isSuccessful()) {
                    Object parsed;
                    try {
                        parsed = objectMapper.readValue(response.body().string().toString(), rspClass);
                    } catch (IOException e) {
                        BaseHttpClient.this.httpClientCallback.onFailure(-1, e.getMessage());
                        return;
                    }
                    handSuccess(parsed);
                } else {
                    handFailure(response);
                }
            }
        });
    }


    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // The dispatcher is shared through newBuilder, so this also cancels calls made by other
        // clients derived from the same shared client, including those used by getSync and delete.
        okHttpClient.dispatcher().cancelAll();
    }

    /**
     * Builds a GET with no body. It does not use addHeaders, and a non-null params adds the header
     * "Authorization: Token <params>", replacing any earlier value.
     */
    protected Request createRequest(String url, String params) {
        Request.Builder builder = new Request.Builder();
        if (baseUrl == null) {
            builder.url(url);
        } else {
            builder.url(baseUrl + url);
        }

        if (params != null) {
            builder.header("Authorization", "Token " + params);
        }
        return builder.build();
    }

    /**
     * Runs the call synchronously on this instance's client. The caller owns the returned Response
     * and must close it.
     */
    protected Response processHttpRequest(final Request request) throws IOException {
        return okHttpClient.newCall(request).execute();
    }
}
