// Stand-in for the app's backend (not the real service): a small HTTP server for local runs and tests.
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the app's backend. Serves on 127.0.0.1: the main web service under /api/svc, its
 * files (/api/files) and documents (/api/documents), the face-matching calls (/oauth/2.0/token,
 * /rest/2.0/face/v3/match), WeChat's /sns calls and a few plain pages (/pages, /chart). Also the
 * partner services the app's clients reach: the trace platform (/api, StubTrace), the code registry
 * (/idcode, StubIdcode), and the datagrid coder, mail, SMS and the local account API (StubPartners).
 * State lives in memory, seeded from a JSON data file.
 */
public final class StubServer {

    public static final int DEFAULT_PORT = 18080;
    public static final String DEFAULT_DATA = "stubs/server/data.json";

    private final HttpServer http;
    private final ExecutorService executor;
    private final StubStore store;
    private final StubDecoder decoder;
    private final StubPartners partners;
    private final StubTrace trace;
    private final StubIdcode idcode;

    private StubServer(HttpServer http, StubStore store) {
        this.http = http;
        this.store = store;
        this.decoder = new StubDecoder(store);
        this.partners = new StubPartners(store);
        this.trace = new StubTrace(store);
        this.idcode = new StubIdcode(store);
        this.executor = Executors.newFixedThreadPool(8);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stub.port", DEFAULT_PORT);
        String data = args.length > 1 ? args[1] : System.getProperty("stub.data", DEFAULT_DATA);
        StubServer server = start(port, Paths.get(data));
        System.out.println("Backend stand-in listening on " + server.baseUrl() + " (web service " + server.webServiceUrl() + ")");
    }

    /** Starts on the port (0 = any free port) with the default data file. */
    public static StubServer start(int port) throws IOException {
        return start(port, Paths.get(System.getProperty("stub.data", DEFAULT_DATA)));
    }

    public static StubServer start(int port, Path dataFile) throws IOException {
        System.setProperty("java.awt.headless", "true");
        StubStore store = new StubStore(dataFile);
        StubServer server = new StubServer(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), store);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** The app's WEB_URL for this server. */
    public String webServiceUrl() {
        return baseUrl() + "/api/svc";
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ------------------------------------------------------------------ read accessors for tests

    /** The last SMS login code issued for the phone number, or null. */
    public String lastSmsCode(String phone) {
        return store.lastSmsCode(phone);
    }

    /** Copies of the stored decode records (seeded and new), oldest first. */
    public List<JsonObject> decodeRecords() {
        return store.decodeRecords();
    }

    /** The device registered for the udid, as the clientinit answer shows it, or null. */
    public JsonObject device(String udid) {
        return store.deviceOfUdid(udid);
    }

    public JsonObject deviceConfig(long id) {
        return store.deviceConfig(id);
    }

    /** The registered face picture (PNG) of a face token, the one a face match scores 100 against. */
    public byte[] faceImage(String faceToken) {
        return store.hasFaceToken(faceToken) ? StubMedia.faceImage(faceToken) : null;
    }

    /** What the partner routes received of a kind (uploads, inspections, qrcodedecodes, mail, sms, epicSamples), oldest first. */
    public List<JsonObject> received(String kind) {
        return partners.received(kind);
    }

    /** The trace platform's last SMS login code for the phone number, or null. */
    public String traceSmsCode(String phone) {
        return trace.smsCode(phone);
    }

    /** A trace number as the trace platform shows it (records, parent, children count), or null. */
    public JsonObject traceNumber(String traceNumber) {
        return trace.number(traceNumber);
    }

    /** The code registry's last SMS code for the phone number, or null. */
    public String idcodeSmsCode(String phone) {
        return idcode.smsCode(phone);
    }

    /** A company of the code registry with its categories and generated codes, or null. */
    public JsonObject idcodeCompany(String companyIdcode) {
        return idcode.company(companyIdcode);
    }

    /** A PNG picture of a QR code holding the text, as the decoders read it. */
    public static byte[] qrImage(String text) {
        return StubMedia.qrPng(text);
    }

    // ------------------------------------------------------------------ HTTP

    /** An HTTP error answer. */
    static final class HttpError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A request as the routes see it. */
    static final class Req {
        String method;
        String path;
        Map<String, String> query = new HashMap<>();
        String rawQuery;
        String authorization;
        String contentType;
        byte[] body;

        JsonObject json() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonObject()) {
                    return e.getAsJsonObject();
                }
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw new HttpError(400, "body is not a JSON object");
        }

        JsonArray jsonArray() {
            try {
                JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
                if (e.isJsonArray()) {
                    return e.getAsJsonArray();
                }
            } catch (JsonParseException ignored) {
                // answered below
            }
            throw new HttpError(400, "body is not a JSON array");
        }

        /** The parts of a multipart/form-data body. */
        List<Part> parts() {
            int b = contentType == null ? -1 : contentType.indexOf("boundary=");
            if (contentType == null || !contentType.startsWith("multipart/") || b < 0) {
                throw new HttpError(400, "expected a multipart/form-data body");
            }
            String boundary = "--" + contentType.substring(b + "boundary=".length()).split(";")[0].replace("\"", "").trim();
            String text = new String(body, StandardCharsets.ISO_8859_1);
            List<Part> parts = new ArrayList<>();
            int at = text.indexOf(boundary);
            while (at >= 0 && !text.startsWith("--", at + boundary.length())) {
                int headersEnd = text.indexOf("\r\n\r\n", at);
                int next = text.indexOf("\r\n" + boundary, headersEnd);
                if (headersEnd < 0 || next < 0) {
                    throw new HttpError(400, "malformed multipart body");
                }
                String headers = text.substring(at + boundary.length(), headersEnd);
                String name = null;
                String filename = null;
                for (String h : headers.split("\r\n")) {
                    if (h.toLowerCase().startsWith("content-disposition:")) {
                        name = param(h, "name");
                        filename = param(h, "filename");
                    }
                }
                parts.add(new Part(name, filename, text.substring(headersEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1)));
                at = next + 2;
            }
            return parts;
        }

        private static String param(String header, String key) {
            for (String piece : header.split(";")) {
                String t = piece.trim();
                if (t.startsWith(key + "=")) {
                    String v = t.substring(key.length() + 1);
                    return v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
                }
            }
            return null;
        }
    }

    /** One part of a multipart body. */
    static final class Part {
        final String name;
        final String filename;
        final byte[] data;

        Part(String name, String filename, byte[] data) {
            this.name = name;
            this.filename = filename;
            this.data = data;
        }

        String text() {
            return new String(data, StandardCharsets.UTF_8);
        }
    }

    /** An answer: status, content type and body. */
    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private Reply json(JsonElement e) {
        String text = e.toString().replace("{server}", baseUrl());
        return new Reply(200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req req = new Req();
            req.method = ex.getRequestMethod();
            req.path = ex.getRequestURI().getPath();
            String rawQuery = req.rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                for (String pair : rawQuery.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    req.query.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
                }
            }
            req.authorization = ex.getRequestHeaders().getFirst("Authorization");
            req.contentType = ex.getRequestHeaders().getFirst("Content-Type");
            InputStream in = ex.getRequestBody();
            if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
                in = new GZIPInputStream(in);
            }
            req.body = readAll(in);
            reply = route(req);
        } catch (HttpError e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", e.status);
            error.addProperty("message", e.getMessage());
            reply = new Reply(e.status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            JsonObject error = new JsonObject();
            error.addProperty("status", 500);
            error.addProperty("message", String.valueOf(e));
            reply = new Reply(500, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
        }
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(reply.body);
            }
        }
        ex.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private Reply route(Req req) {
        String p = req.path;
        boolean get = "GET".equals(req.method);
        if (p.startsWith("/api/svc/")) {
            return webService(req, p.substring("/api/svc".length()));
        }
        if (get && p.startsWith("/api/files/")) {
            byte[] file = store.file(p.substring("/api".length()));
            if (file == null) {
                throw new HttpError(404, "no file " + p);
            }
            return new Reply(200, p.endsWith(".wav") ? "audio/wav" : "image/png", file);
        }
        if (get && p.startsWith("/api/documents/download/")) {
            JsonObject document = store.document(parseLong(p.substring("/api/documents/download/".length())));
            return new Reply(200, "application/pdf", StubMedia.pdf(document));
        }
        if (get && p.startsWith("/api/documents/")) {
            return json(store.documentDetail(p.substring("/api/documents/".length()).split("/"), req.authorization));
        }
        if (p.equals("/oauth/2.0/token")) {
            return json(store.faceAccessToken(req.query));
        }
        if (p.equals("/rest/2.0/face/v3/match") && "POST".equals(req.method)) {
            return json(store.faceMatch(req.query.get("access_token"), req.jsonArray()));
        }
        if (get && p.equals("/sns/oauth2/access_token")) {
            return json(store.wechatAccessToken(req.query));
        }
        if (get && p.equals("/sns/userinfo")) {
            return json(store.wechatUserInfo(req.query));
        }
        if (get && p.startsWith("/pages/") && p.endsWith(".html")) {
            String html = store.page(p.substring("/pages/".length(), p.length() - ".html".length()));
            return new Reply(200, "text/html; charset=utf-8", html.replace("{server}", baseUrl()).getBytes(StandardCharsets.UTF_8));
        }
        if (get && (p.equals("/chart") || p.startsWith("/chart/"))) {
            return new Reply(200, "text/html; charset=utf-8", store.page("chart").getBytes(StandardCharsets.UTF_8));
        }
        if (p.startsWith("/api/datagrid/")) {
            return json(partners.datagridCoder(req, p.substring("/api".length())));
        }
        if (p.startsWith("/api/")) {
            return json(trace.handle(req, p.substring("/api".length())));
        }
        if (p.startsWith("/idcode/")) {
            return json(idcode.handle(req, p.substring("/idcode".length())));
        }
        if (p.startsWith("/local/")) {
            return json(partners.localApi(req, p.substring("/local".length())));
        }
        if (p.equals("/monitor/mail/send") && "POST".equals(req.method)) {
            return json(partners.mail(req));
        }
        if (get && p.equals("/sms/sms.aspx")) {
            return new Reply(200, "text/xml; charset=utf-8", partners.sms(req).getBytes(StandardCharsets.UTF_8));
        }
        throw new HttpError(404, "no route " + req.method + " " + p);
    }

    /** The main web service (the app's WEB_URL). */
    private Reply webService(Req req, String p) {
        String m = req.method;
        if ("POST".equals(m)) {
            switch (p) {
                case "/clientinit":
                    return json(store.clientinit(req.json(), store.checkClient(req.authorization, true)));
                case "/login":
                    checkLoginClient(req.authorization);
                    return json(store.login(req.json()));
                case "/login/smslogincode":
                    store.checkClient(req.authorization, false);
                    return json(store.requestSmsCode(req.json()));
                case "/nanogriddecoders":
                    store.checkClient(req.authorization, true);
                    return json(decoder.nanogrid(req.json()));
                case "/datagriddecoders":
                    store.checkClient(req.authorization, true);
                    JsonObject body = req.json();
                    // A decode made elsewhere (DatagridDecoder, no picture) is checked and recorded.
                    return json(body.has("datagrid") && !body.has("base64String") ? partners.datagridRecord(body) : decoder.datagrid(body));
                case "/nanogriddecoders/record":
                    store.checkClient(req.authorization, true);
                    return json(decoder.history(req.json()));
                case "/nanogridproducts":
                    store.checkClient(req.authorization, true);
                    return json(store.addProduct(req.json()));
                case "/deviceconfigs":
                    store.checkAdminToken(req.authorization);
                    return json(store.saveDeviceConfig(0, req.json()));
                default:
                    break;
            }
        } else if ("GET".equals(m) && p.equals("/login/code")) {
            // Asked for without a header (NanogridApiHtttpClient.getLoginCode goes through getSync).
            JsonObject answer = new JsonObject();
            answer.addProperty("code", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            return json(answer);
        } else if ("GET".equals(m) && p.startsWith("/nanogridproducts/brandownerid/")) {
            store.checkClient(req.authorization, true);
            return json(store.productsOfBrandOwner(parseLong(p.substring("/nanogridproducts/brandownerid/".length()))));
        } else if ("GET".equals(m) && p.equals("/nanogridencoders/nextnanogridserailnumber")) {
            store.checkClient(req.authorization, true);
            return json(store.nextSerialNumber());
        } else if ("GET".equals(m) && p.startsWith("/devices/config/")) {
            store.checkUserToken(req.authorization);
            return json(store.devicesOfConfig(parseLong(p.substring("/devices/config/".length()))));
        } else if ("PUT".equals(m) && p.startsWith("/devices/")) {
            store.checkAdminToken(req.authorization);
            return json(store.updateDevice(parseLong(p.substring("/devices/".length())), req.json()));
        } else if ("PUT".equals(m) && p.startsWith("/deviceconfigs/")) {
            store.checkAdminToken(req.authorization);
            long id = parseLong(p.substring("/deviceconfigs/".length()));
            if (id <= 0) {
                throw new HttpError(400, "bad device config id");
            }
            return json(store.saveDeviceConfig(id, req.json()));
        }
        JsonElement partner = partners.webService(req, p);
        if (partner != null) {
            return json(partner);
        }
        throw new HttpError(404, "no route " + m + " /api/svc" + p);
    }

    /**
     * A login comes with the client's header, or, from the account client, with "Token <user token>"
     * where the stored token is still empty or names a logged-in user (401 otherwise).
     */
    private void checkLoginClient(String authorization) {
        if (authorization != null && authorization.startsWith("Token") && authorization.substring(5).trim().isEmpty()) {
            return;
        }
        if (authorization != null && authorization.startsWith("Token ")) {
            store.checkUserToken(authorization);
        } else {
            store.checkClient(authorization, false);
        }
    }

    static long parseLong(String text) {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "not a number: " + text);
        }
    }
}
