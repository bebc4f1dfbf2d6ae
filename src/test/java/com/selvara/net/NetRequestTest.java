/*
 * Exercises the com.selvara.net request classes against local HTTP servers. By default that is the
 * StubServer from setUp; some tests point WEB_URL at a second StubServer or at the Recorder. Each
 * request reports through a CallResult, read with ok() for the answer or failure() for the failure
 * code. setUp clears the user token and the cached client init, so every test starts with neither.
 * Tests that need a client init call clientInit first, and those acting as a user log in and store
 * the token under USER_TOKEN.
 */
package com.selvara.net;

import android.app.Application;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.main.S2iClientManager;
import com.selvara.okhttp.nanogrid.model.ClientinitResponseModel;
import com.selvara.okhttp.nanogrid.model.DatagridDecoder;
import com.selvara.okhttp.nanogrid.model.Device;
import com.selvara.okhttp.nanogrid.model.DeviceConfig;
import com.selvara.okhttp.nanogrid.model.Login;
import com.selvara.okhttp.nanogrid.model.NanogridDecodersResponseModel;
import com.selvara.stub.server.StubServer;
import com.selvara.testing.AppTestSupport;
import com.selvara.testing.CallResult;
import com.selvara.util.Constants;
import com.selvara.util.GlobInfo;
import com.selvara.util.NetUtil;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The request classes of com.selvara.net: refusals reaching the callback, admin calls, the file upload, what a client sends. */
@RunWith(RobolectricTestRunner.class)
public class NetRequestTest {
    private Application app;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A fresh stub server for each test, stopped in tearDown.
        server = AppTestSupport.startServer();
        GlobInfo.setConfigValue("USER_TOKEN", "");
        S2iClientManager.mClientInit = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Client init as the app runs it, its answer stored by GsonParser. */
    private static ClientinitResponseModel clientInit() throws InterruptedException {
        CallResult<ClientinitResponseModel> r = new CallResult<>();
        new ClientInitNewRequest(10000).doClientInit(r, false);
        ClientinitResponseModel init = r.ok();
        // The stored answer is what the decode calls rely on; without it they fail with -1, as
        // decodeWithoutClientInitIsReportedAsAFailure shows.
        new GsonParser().parserResponse(init);
        return init;
    }

    private static CallResult<Login> login(Login login) {
        CallResult<Login> r = new CallResult<>();
        new UserLoginRequest(login).login(r);
        return r;
    }

    private static Login login(int type, String username, String password) {
        Login login = new Login();
        login.setType(type);
        login.setUsername(username);
        login.setPassword(password);
        return login;
    }

    private static String png(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }

    private static CallResult<NanogridDecodersResponseModel> decode(String base64) {
        // A nano-grid decode of a Base64 picture; the remaining constructor arguments are the same
        // for every call here.
        ProductDecryptNewRequest request = new ProductDecryptNewRequest(base64, null, 1, 0f);
        CallResult<NanogridDecodersResponseModel> r = new CallResult<>();
        request.doNanoGridDecoder(request, r);
        return r;
    }

    @Test
    public void serverRejectionsReachTheCallback() throws Exception {
        // A token the stub server does not know makes client init fail with HTTP 401, which
        // reaches the callback as the failure code.
        GlobInfo.setConfigValue("USER_TOKEN", "not-a-user-token");
        CallResult<ClientinitResponseModel> unauthorised = new CallResult<>();
        new ClientInitNewRequest(10000).doClientInit(unauthorised, false);
        assertEquals(401, unauthorised.failure());

        GlobInfo.setConfigValue("USER_TOKEN", "");
        // With the token cleared, client init succeeds and stores its answer, so the decode below
        // gets past the local check.
        clientInit();

        // A server that never saw this device's client init.
        StubServer fresh = StubServer.start(0);
        try {
            // StubServer.start(0) lets the system pick a free port, and pointing WEB_URL at it is
            // enough to redirect the requests; the server's refusal code comes back through
            // failure().
            GlobInfo.setConfigValue("WEB_URL", fresh.webServiceUrl());
            assertEquals(463, decode(png(StubServer.qrImage("10000001"))).failure());
        } finally {
            fresh.stop();
        }
    }

    @Test
    public void decodeWithoutClientInitIsReportedAsAFailure() throws Exception {
        String picture = png(StubServer.qrImage("10000001"));
        // setUp left no client init, so the decode fails with code -1; the document-grid decoder
        // below does the same.
        assertEquals(-1, decode(picture).failure());
        ProductDecryptNewRequest document = new ProductDecryptNewRequest(picture, null, 5, 0f, 0L, null, "", 0, 0, 5, 1);
        CallResult<DatagridDecoder> r = new CallResult<>();
        document.doDataGridDecoder(document, r);
        assertEquals(-1, r.failure());
    }

    @Test
    public void adminUploadsADeviceConfigAndMovesItsDeviceToIt() throws Exception {
        ClientinitResponseModel init = clientInit();
        // Logs in to the admin account with type 0 and stores the returned token, so the config
        // and device calls below go out as that user.
        GlobInfo.setConfigValue("USER_TOKEN", login(login(0, "demo_admin", "admin123")).ok().getToken());
        DeviceConfig config = new DeviceConfig();
        config.setName("tuned");
        CallResult<DeviceConfig> created = new CallResult<>();
        // A config without an id is created on the server and comes back carrying its new id.
        new UploadDeviceConfigRequest(config).doUploadDeviceConfigRequest(created);
        long id = created.ok().getId();
        assertTrue(id > 1);

        // Resending the returned object, which now carries its id, updates that config instead of
        // creating another one, and the stub's stored copy shows the new name.
        created.value.setName("tuned again");
        CallResult<DeviceConfig> updated = new CallResult<>();
        new UploadDeviceConfigRequest(created.value).doUploadDeviceConfigRequest(updated);
        assertEquals(id, updated.ok().getId());
        assertEquals("tuned again", server.deviceConfig(id).get("name").getAsString());

        // The device comes from the client-init answer; it is moved by setting its config and
        // sending the whole device.
        Device device = init.getUniqueDevice().getDevice();
        device.setDeviceConfig(updated.value);
        CallResult<Device> moved = new CallResult<>();
        new UpdateDeviceRequest(device).doUpdateDeviceRequest(moved);
        assertEquals(id, moved.ok().getDeviceConfig().getId());
        CallResult<List<?>> users = new CallResult<>();
        // The device list for the new config's id holds exactly the moved device.
        new GetDeviceListRequest().getDeviceList((int) id, users);
        assertEquals(1, users.ok().size());
    }

    @Test
    public void thresholdFileUpload() throws Exception {
        File csv = File.createTempFile("thresholds", ".csv");
        Files.write(csv.toPath(), "dist_bw,sharpness\n30,40\n".getBytes(StandardCharsets.UTF_8));
        // The test polls the stub's uploads record for up to 5000 ms rather than relying on upload
        // having finished when it returns.
        UploadFileRequest.upload(csv.getPath(), "thresholds.csv");
        assertTrue(AppTestSupport.waitUntil(() -> !server.received("uploads").isEmpty(), 5000));
        JsonObject upload = server.received("uploads").get(0);
        // The stub records the given file name and the file's text unchanged.
        assertEquals("thresholds.csv", upload.get("fileName").getAsString());
        assertEquals("dist_bw,sharpness\n30,40\n", upload.get("text").getAsString());
    }

    @Test
    public void clientHeadersAndBody() throws Exception {
        // Client init runs against the stub first so an answer is stored; the decode below needs
        // it.
        clientInit();
        GlobInfo.setConfigValue("USER_TOKEN", "user-token");
        Recorder recorder = new Recorder();
        try {
            GlobInfo.setConfigValue("WEB_URL", recorder.webUrl());
            // The camera1 feature has its upload flag set to false, yet the body check below shows
            // it is still sent with client init.
            GlobInfo.setConfigValue(GlobInfo.STR_CAMERA1_FEATURE, "camera1-feature-json");
            GlobInfo.setConfigValue(GlobInfo.CAMERA1_FEATURE_UPLOAD, false);
            CallResult<ClientinitResponseModel> init = new CallResult<>();
            new ClientInitNewRequest(10000).doClientInit(init, false);
            init.ok();
            // The request path is the WEB_URL path plus /clientinit, sent as a POST.
            assertEquals("POST /api/svc/clientinit", recorder.method + " " + recorder.uri);
            // Authorization joins the web-service token, the package name and the user token with
            // colons.
            assertEquals(GlobInfo.getWebServiceToken(app) + ":" + GlobInfo.getPackageName(app) + ":user-token",
                    recorder.headers.getFirst("Authorization"));
            assertEquals(Constants.getSHA1WithState(), recorder.headers.getFirst("Android-Keystore-Sha1"));
            // Bodies are gzip-compressed, and Recorder unpacks them before they are read here.
            assertEquals("gzip", recorder.headers.getFirst("Content-Encoding"));
            JsonObject sent = JsonParser.parseString(recorder.body).getAsJsonObject();
            assertEquals(GlobInfo.getUUID(app, false), sent.get("udid").getAsString());
            assertEquals(2, sent.get("systemId").getAsInt());
            assertEquals("camera1-feature-json", sent.get("camera1Feature").getAsString());

            // The decode request carries the given Base64 text unchanged as base64String.
            ProductDecryptNewRequest request = new ProductDecryptNewRequest("aGVsbG8=", null, 1, 0f);
            CallResult<NanogridDecodersResponseModel> decoded = new CallResult<>();
            request.doNanoGridDecoder(request, decoded);
            decoded.ok();
            assertEquals("aGVsbG8=", JsonParser.parseString(recorder.body).getAsJsonObject().get("base64String").getAsString());
        } finally {
            recorder.http.stop(0);
        }
    }

    /** Records the last request and answers 200 with an empty JSON object. */
    private static final class Recorder {
        /**
         * Bound to the loopback address on port 0, so the system picks a free port, which webUrl
         * reads back.
         */
        final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        /**
         * These fields are written on the server's handler thread and read on the test thread,
         * hence volatile; each request overwrites the previous one's values.
         */
        volatile String method;
        volatile String uri;
        volatile Headers headers;
        volatile String body;

        Recorder() throws Exception {
            http.createContext("/", ex -> {
                method = ex.getRequestMethod();
                uri = ex.getRequestURI().toString();
                headers = ex.getRequestHeaders();
                InputStream in = ex.getRequestBody();
                // The body is unpacked as gzip only when the request declares Content-Encoding
                // gzip.
                body = new String(("gzip".equals(headers.getFirst("Content-Encoding")) ? new GZIPInputStream(in) : in).readAllBytes(),
                        StandardCharsets.UTF_8);
                byte[] out = "{}".getBytes(StandardCharsets.UTF_8);
                // The exact length is sent before the body, and closing the exchange ends the
                // response.
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            });
            http.start();
        }

        String webUrl() {
            return "http://127.0.0.1:" + http.getAddress().getPort() + "/api/svc";
        }
    }

    @Test
    public void unlistedHttpStatusIsShownAsItIs() {
        // 403 has no prompt of its own, so the text is a fixed prefix, ending in a full-width
        // colon, followed by the code.
        assertEquals("ErrorCode：403", NetUtil.getHttpStatusCodePromptInfo(403));
    }
}
