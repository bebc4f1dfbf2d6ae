// Stand-in for the app's backend (not the real service): its in-memory state, seeded from data.json.
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.selvara.stub.server.StubServer.HttpError;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend: users, issued tokens, SMS codes, devices, device configs,
 * products, documents and decode records, kept in memory. Every method is synchronized.
 */
final class StubStore {

    /** How long an SMS login code stays valid. */
    static final long SMS_CODE_TTL_MS = 5 * 60 * 1000L;
    private static final Pattern UDID = Pattern.compile("[A-Za-z0-9_-]{8,64}");

    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed;
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<String, JsonObject> userTokens = new HashMap<>();
    private final Map<String, String[]> smsCodes = new HashMap<>();
    private final Map<String, JsonObject> uniqueDevices = new HashMap<>();
    private final Map<Long, JsonObject> devices = new LinkedHashMap<>();
    private final Map<Long, JsonObject> deviceConfigs = new LinkedHashMap<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final Map<String, String> wechatTokens = new HashMap<>();
    private final Map<String, Long> faceTokens = new HashMap<>();
    private long nextId = 1000;

    StubStore(Path dataFile) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement u : seed.getAsJsonArray("users")) {
            users.add(u.getAsJsonObject().deepCopy());
        }
        for (JsonElement c : seed.getAsJsonArray("deviceConfigs")) {
            deviceConfigs.put(c.getAsJsonObject().get("id").getAsLong(), c.getAsJsonObject().deepCopy());
        }
        for (JsonElement r : seed.getAsJsonArray("decodeRecords")) {
            JsonObject record = r.getAsJsonObject().deepCopy();
            record.addProperty("id", nextId++);
            record.addProperty("resultCode", 2);
            records.add(record);
        }
    }

    // ------------------------------------------------------------------ small JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    static long lng(JsonObject o, String key, long def) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? def : e.getAsLong();
    }

    static JsonObject obj(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : null;
    }

    String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    synchronized long nextId() {
        return nextId++;
    }

    /** A copy of a top-level section of the data file, or null. */
    synchronized JsonElement seed(String key) {
        JsonElement e = seed.get(key);
        return e == null ? null : e.deepCopy();
    }

    // ------------------------------------------------------------------ authorization

    /**
     * Checks the main server's "webServiceToken:packageName[:userToken]" header against the seeded
     * clients (401 otherwise). With checkUser, a user token must belong to a logged-in user (401
     * otherwise). Returns that user, or null without a user token.
     */
    synchronized JsonObject checkClient(String authorization, boolean checkUser) {
        if (authorization == null) {
            throw new HttpError(401, "no Authorization header");
        }
        String[] parts = authorization.split(":", 3);
        boolean known = false;
        for (JsonElement c : seed.getAsJsonArray("clients")) {
            JsonObject client = c.getAsJsonObject();
            known |= parts.length >= 2 && parts[0].equals(str(client, "webServiceToken"))
                    && parts[1].equals(str(client, "packageName"));
        }
        if (!known) {
            throw new HttpError(401, "unknown web service token or package name");
        }
        if (parts.length < 3 || parts[2].isEmpty() || !checkUser) {
            return null;
        }
        JsonObject user = userTokens.get(parts[2]);
        if (user == null) {
            throw new HttpError(401, "unknown user token");
        }
        return user;
    }

    /** Checks "Token <userToken>" (401 unless it names a logged-in user). */
    synchronized JsonObject checkUserToken(String authorization) {
        String token = authorization != null && authorization.startsWith("Token ") ? authorization.substring(6) : "";
        JsonObject user = userTokens.get(token);
        if (user == null) {
            throw new HttpError(401, "unknown user token");
        }
        return user;
    }

    /** "Token <userToken>" is checked as a logged-in user, anything else as checkClient(authorization, true). */
    synchronized JsonObject checkClientOrUser(String authorization) {
        if (authorization != null && authorization.startsWith("Token ")) {
            return checkUserToken(authorization);
        }
        return checkClient(authorization, true);
    }

    /** As checkUserToken, and the user must have the admin role (403 otherwise). */
    synchronized JsonObject checkAdminToken(String authorization) {
        JsonObject user = checkUserToken(authorization);
        if (lng(user, "roleId", 0) != 1) {
            throw new HttpError(403, "only administrators may change device configurations");
        }
        return user;
    }

    // ------------------------------------------------------------------ login

    synchronized JsonObject userWhere(String key, String value) {
        for (JsonObject u : users) {
            if (value != null && !value.isEmpty() && value.equals(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    /** POST /login/smslogincode: issues a 4-digit code for a registered phone number (422 otherwise). */
    synchronized JsonObject requestSmsCode(JsonObject body) {
        String phone = str(body, "mobileNumber");
        if (userWhere("mobileNumber", phone) == null) {
            throw new HttpError(422, "phone number not registered");
        }
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis() + SMS_CODE_TTL_MS)});
        JsonObject answer = new JsonObject();
        answer.addProperty("type", 1);
        answer.addProperty("mobileNumber", phone);
        return answer;
    }

    synchronized String lastSmsCode(String phone) {
        String[] entry = smsCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    /**
     * POST /login. Type 0: username and password (420 if wrong); type 1: username = phone number,
     * password = the SMS code issued for it (422 unknown number, 421 wrong or expired code; a code
     * works once); type 2: a registered WeChat openid (423 otherwise).
     */
    synchronized JsonObject login(JsonObject body) {
        long type = lng(body, "type", 0);
        JsonObject user;
        if (type == 0) {
            user = userWhere("username", str(body, "username"));
            if (user == null || str(user, "password") == null || !str(user, "password").equals(str(body, "password"))) {
                throw new HttpError(420, "wrong user name or password");
            }
        } else if (type == 1) {
            String phone = str(body, "username");
            user = userWhere("mobileNumber", phone);
            if (user == null) {
                throw new HttpError(422, "phone number not registered");
            }
            String[] entry = smsCodes.get(phone);
            if (entry == null || !entry[0].equals(str(body, "password")) || Long.parseLong(entry[1]) < System.currentTimeMillis()) {
                throw new HttpError(421, "wrong or expired SMS code");
            }
            smsCodes.remove(phone);
        } else if (type == 2) {
            user = userWhere("wechatOpenid", str(body, "wechatOpenid"));
            if (user == null) {
                throw new HttpError(423, "WeChat account not bound to a user");
            }
        } else {
            throw new HttpError(400, "unknown login type " + type);
        }
        String token = newToken();
        userTokens.put(token, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("type", type);
        answer.addProperty("username", str(user, "username"));
        answer.addProperty("token", token);
        answer.add("user", userJson(user));
        return answer;
    }

    synchronized JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", lng(user, "id", 0));
        json.addProperty("username", str(user, "username"));
        for (JsonElement r : seed.getAsJsonArray("roles")) {
            if (lng(r.getAsJsonObject(), "id", -1) == lng(user, "roleId", 0)) {
                json.add("role", r.getAsJsonObject().deepCopy());
            }
        }
        return json;
    }

    // ------------------------------------------------------------------ devices

    /**
     * POST /clientinit: registers the udid (467 if empty or malformed) under a device named after
     * its deviceType, stores camera features sent with it, and answers the software settings and
     * the device with its config.
     */
    synchronized JsonObject clientinit(JsonObject body, JsonObject user) {
        String udid = str(body, "udid");
        if (udid == null || !UDID.matcher(udid).matches()) {
            throw new HttpError(467, "empty or invalid udid");
        }
        JsonObject unique = uniqueDevices.get(udid);
        if (unique == null) {
            String type = str(body, "deviceType") == null ? "unknown" : str(body, "deviceType");
            JsonObject device = null;
            for (JsonObject d : devices.values()) {
                if (type.equals(str(d, "name"))) {
                    device = d;
                }
            }
            if (device == null) {
                device = new JsonObject();
                device.addProperty("id", nextId++);
                device.addProperty("name", type);
                device.addProperty("deviceConfigId", 1L);
                devices.put(device.get("id").getAsLong(), device);
            }
            unique = new JsonObject();
            unique.addProperty("udid", udid);
            unique.addProperty("deviceId", device.get("id").getAsLong());
            uniqueDevices.put(udid, unique);
        }
        JsonObject device = devices.get(lng(unique, "deviceId", 0));
        for (String feature : new String[]{"camera1Feature", "camera2Feature"}) {
            if (str(body, feature) != null) {
                device.addProperty(feature, str(body, feature));
            }
        }
        JsonObject uniqueJson = new JsonObject();
        uniqueJson.addProperty("udid", udid);
        uniqueJson.addProperty("inspection", false);
        uniqueJson.add("device", deviceJson(device));
        JsonObject answer = new JsonObject();
        answer.add("software", seed.getAsJsonObject("software").deepCopy());
        answer.add("uniqueDevice", uniqueJson);
        return answer;
    }

    /** A device as the app reads it, with the camera features stored for it (null until sent). */
    private JsonObject deviceJson(JsonObject device) {
        long configId = lng(device, "deviceConfigId", 1);
        JsonObject json = new JsonObject();
        json.addProperty("id", lng(device, "id", 0));
        json.addProperty("name", str(device, "name"));
        json.addProperty("deviceState", configId == 1 ? 0 : 1);
        for (String feature : new String[]{"camera1Feature", "camera2Feature"}) {
            if (str(device, feature) != null) {
                json.addProperty(feature, str(device, feature));
            }
        }
        json.add("deviceConfig", deviceConfigs.get(configId).deepCopy());
        return json;
    }

    synchronized boolean hasUdid(String udid) {
        return udid != null && uniqueDevices.containsKey(udid);
    }

    synchronized JsonObject deviceOfUdid(String udid) {
        JsonObject unique = uniqueDevices.get(udid);
        return unique == null ? null : deviceJson(devices.get(lng(unique, "deviceId", 0)));
    }

    synchronized JsonObject deviceConfig(long id) {
        JsonObject config = deviceConfigs.get(id);
        return config == null ? null : config.deepCopy();
    }

    /** GET /devices/config/{id}: the devices using the config. */
    synchronized JsonArray devicesOfConfig(long configId) {
        JsonArray list = new JsonArray();
        for (JsonObject d : devices.values()) {
            if (lng(d, "deviceConfigId", 1) == configId) {
                list.add(deviceJson(d));
            }
        }
        return list;
    }

    /** PUT /devices/{id}: links the device to the config named in its deviceConfig (404 if unknown). */
    synchronized JsonObject updateDevice(long id, JsonObject body) {
        JsonObject device = devices.get(id);
        if (device == null) {
            throw new HttpError(404, "no device " + id);
        }
        JsonObject config = obj(body, "deviceConfig");
        if (config != null) {
            long configId = lng(config, "id", 0);
            if (!deviceConfigs.containsKey(configId)) {
                throw new HttpError(404, "no device config " + configId);
            }
            device.addProperty("deviceConfigId", configId);
        }
        return deviceJson(device);
    }

    /** POST /deviceconfigs (id 0: a new config) or PUT /deviceconfigs/{id} (404 if unknown). */
    synchronized JsonObject saveDeviceConfig(long id, JsonObject body) {
        JsonObject config;
        if (id == 0) {
            config = new JsonObject();
            id = nextId++;
        } else {
            config = deviceConfigs.get(id);
            if (config == null) {
                throw new HttpError(404, "no device config " + id);
            }
        }
        for (Map.Entry<String, JsonElement> e : body.entrySet()) {
            config.add(e.getKey(), e.getValue().deepCopy());
        }
        config.addProperty("id", id);
        deviceConfigs.put(id, config);
        return config.deepCopy();
    }

    synchronized List<JsonObject> users() {
        return new ArrayList<>(users);
    }

    // ------------------------------------------------------------------ products and decode records

    synchronized JsonArray products() {
        return seed.getAsJsonArray("products");
    }

    /** POST /nanogridproducts: keeps the product sent under a new id and answers it. */
    synchronized JsonObject addProduct(JsonObject body) {
        JsonObject product = body.deepCopy();
        product.addProperty("id", nextId++);
        products().add(product);
        return product.deepCopy();
    }

    /** GET /nanogridproducts/brandownerid/{id}: the products of the brand owner with that id in the data file. */
    synchronized JsonArray productsOfBrandOwner(long brandOwnerId) {
        String name = null;
        for (JsonElement b : seed.getAsJsonArray("brandOwners")) {
            if (lng(b.getAsJsonObject(), "id", -1) == brandOwnerId) {
                name = str(b.getAsJsonObject(), "name");
            }
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : products()) {
            if (name != null && name.equals(str(e.getAsJsonObject(), "brandOwnerName"))) {
                list.add(e.deepCopy());
            }
        }
        return list;
    }

    /** GET /nanogridencoders/nextnanogridserailnumber: the serial number after the highest one held. */
    synchronized JsonObject nextSerialNumber() {
        long highest = 0;
        for (JsonElement e : products()) {
            highest = Math.max(highest, lng(e.getAsJsonObject(), "serialNumber", 0));
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("serialNumber", highest + 1);
        return answer;
    }

    /** The product whose serial number, or global serial number, the code text names; or null. */
    synchronized JsonObject productForCode(String text) {
        if (text == null) {
            return null;
        }
        String t = text.trim();
        for (JsonElement e : products()) {
            JsonObject p = e.getAsJsonObject();
            if (t.equals(String.valueOf(lng(p, "serialNumber", -1))) || t.equals(globalSerial(p))) {
                return p;
            }
        }
        return null;
    }

    /** Client id (4 digits), serial number (8) and product id (4), as the app's getGlobalSerialNumber. */
    static String globalSerial(JsonObject product) {
        return pad(lng(product, "clientId", 0), 4) + pad(lng(product, "serialNumber", 0), 8) + pad(lng(product, "productId", 0), 4);
    }

    private static String pad(long n, int width) {
        StringBuilder sb = new StringBuilder(String.valueOf(n));
        while (sb.length() < width) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }

    synchronized void addRecord(JsonObject record) {
        records.add(record.deepCopy());
    }

    /** Records of decodes that named the product's serial number, oldest first. */
    synchronized List<JsonObject> recordsOf(long serialNumber) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records) {
            if (lng(r, "serialNumber", -1) == serialNumber) {
                list.add(r.deepCopy());
            }
        }
        return list;
    }

    synchronized List<JsonObject> decodeRecords() {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records) {
            list.add(r.deepCopy());
        }
        return list;
    }

    // ------------------------------------------------------------------ documents, files, pages

    synchronized JsonObject document(long id) {
        for (JsonElement d : seed.getAsJsonArray("documents")) {
            if (lng(d.getAsJsonObject(), "id", -1) == id) {
                return d.getAsJsonObject().deepCopy();
            }
        }
        throw new HttpError(404, "no document " + id);
    }

    /**
     * The document server's detail GET, .../{clientId}/{serialNumber}/{productId}: the document of
     * that product. A non-empty "Token" must belong to a logged-in user.
     */
    synchronized JsonObject documentDetail(String[] segments, String authorization) {
        String token = authorization != null && authorization.startsWith("Token ") ? authorization.substring(6).trim() : "";
        if (!token.isEmpty() && !userTokens.containsKey(token)) {
            throw new HttpError(401, "unknown user token");
        }
        int n = segments.length;
        if (n < 3) {
            throw new HttpError(404, "expected .../{clientId}/{serialNumber}/{productId}");
        }
        JsonObject product = productForCode(segments[n - 2]);
        if (product == null || lng(product, "documentId", -1) < 0
                || !segments[n - 3].equals(String.valueOf(lng(product, "clientId", -1)))
                || !segments[n - 1].equals(String.valueOf(lng(product, "productId", -1)))) {
            throw new HttpError(404, "no document for " + String.join("/", segments));
        }
        JsonObject document = document(lng(product, "documentId", -1));
        JsonObject answer = new JsonObject();
        for (String key : new String[]{"id", "fileName", "encodeText", "description", "createTime", "user"}) {
            answer.add(key, document.get(key));
        }
        return answer;
    }

    /** A seeded file under /api (a generated picture or tone), or a QR code under /files/qr/{text}.png. */
    synchronized byte[] file(String path) {
        if (path.startsWith("/files/qr/") && path.endsWith(".png")) {
            return StubMedia.qrPng(path.substring("/files/qr/".length(), path.length() - 4));
        }
        JsonObject spec = obj(seed.getAsJsonObject("files"), path);
        if (spec == null) {
            return null;
        }
        return spec.has("tone") ? StubMedia.wav((int) lng(spec, "tone", 440)) : StubMedia.png(str(spec, "text"), str(spec, "color"));
    }

    /** A seeded page; "chart" adds the verification counts, "codes" shows each product's QR code. */
    synchronized String page(String name) {
        StringBuilder extra = new StringBuilder();
        if ("chart".equals(name) || "codes".equals(name)) {
            extra.append("<table>");
            for (JsonElement e : products()) {
                JsonObject p = e.getAsJsonObject();
                extra.append("<tr><td>").append(StubMedia.html(str(p, "name"))).append("</td><td>").append(globalSerial(p))
                        .append("</td><td>");
                if ("chart".equals(name)) {
                    extra.append(recordsOf(lng(p, "serialNumber", -1)).size());
                } else {
                    extra.append("<img width=\"160\" src=\"/api/files/qr/").append(lng(p, "serialNumber", -1)).append(".png\">");
                }
                extra.append("</td></tr>");
            }
            extra.append("</table>");
        }
        JsonObject page = obj(seed.getAsJsonObject("pages"), name);
        if (page == null && extra.length() == 0) {
            throw new HttpError(404, "no page " + name);
        }
        String title = page == null ? name : str(page, "title");
        String body = page == null ? "" : str(page, "body");
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + StubMedia.html(title) + "</title></head><body><h1>"
                + StubMedia.html(title) + "</h1><p>" + StubMedia.html(body) + "</p>" + extra + "</body></html>";
    }

    // ------------------------------------------------------------------ face matching (Baidu-style)

    synchronized boolean hasFaceToken(String faceToken) {
        for (JsonElement t : seed.getAsJsonObject("face").getAsJsonArray("faceTokens")) {
            if (t.getAsString().equals(faceToken)) {
                return true;
            }
        }
        return false;
    }

    /** /oauth/2.0/token: client credentials → an access token (HTTP 401 for unknown ones). */
    synchronized JsonObject faceAccessToken(Map<String, String> query) {
        JsonObject face = seed.getAsJsonObject("face");
        if (!"client_credentials".equals(query.get("grant_type"))) {
            throw new HttpError(400, "unsupported_grant_type");
        }
        if (!str(face, "clientId").equals(query.get("client_id")) || !str(face, "clientSecret").equals(query.get("client_secret"))) {
            throw new HttpError(401, "invalid_client");
        }
        String token = "24." + newToken();
        long expiresIn = 30L * 24 * 3600;
        faceTokens.put(token, System.currentTimeMillis() + expiresIn * 1000);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", expiresIn);
        answer.addProperty("scope", "brain_face_match");
        return answer;
    }

    /**
     * /rest/2.0/face/v3/match: compares the BASE64 picture with the registered picture of the
     * FACE_TOKEN entry. Error codes as the face service: 110 bad access token, 222202 no usable
     * picture, 222209 unknown face token.
     */
    synchronized JsonObject faceMatch(String accessToken, JsonArray entries) {
        JsonObject answer = new JsonObject();
        Long expires = accessToken == null ? null : faceTokens.get(accessToken);
        String image = null;
        String faceToken = null;
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            if ("BASE64".equals(str(entry, "image_type"))) {
                image = str(entry, "image");
            } else if ("FACE_TOKEN".equals(str(entry, "image_type"))) {
                faceToken = str(entry, "image");
            }
        }
        Double score = null;
        if (expires == null || expires < System.currentTimeMillis()) {
            answer.addProperty("error_code", 110);
            answer.addProperty("error_msg", "Access token invalid or no longer valid");
        } else if (faceToken == null || !hasFaceToken(faceToken)) {
            answer.addProperty("error_code", 222209);
            answer.addProperty("error_msg", "face token not exist");
        } else if ((score = StubMedia.faceScore(image, faceToken)) == null) {
            answer.addProperty("error_code", 222202);
            answer.addProperty("error_msg", "pic not has face");
        } else {
            answer.addProperty("error_code", 0);
            answer.addProperty("error_msg", "SUCCESS");
        }
        answer.addProperty("log_id", nextId++);
        answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
        if (score != null) {
            JsonObject result = new JsonObject();
            result.addProperty("score", score);
            JsonArray faces = new JsonArray();
            JsonObject live = new JsonObject();
            live.addProperty("face_token", newToken());
            JsonObject registered = new JsonObject();
            registered.addProperty("face_token", faceToken);
            faces.add(live);
            faces.add(registered);
            result.add("face_list", faces);
            answer.add("result", result);
        }
        return answer;
    }

    // ------------------------------------------------------------------ WeChat (/sns)

    private JsonObject wechatError(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("errcode", code);
        answer.addProperty("errmsg", message);
        return answer;
    }

    /** /sns/oauth2/access_token: app id, secret and an authorization code → token and openid. */
    synchronized JsonObject wechatAccessToken(Map<String, String> query) {
        JsonObject wechat = seed.getAsJsonObject("wechat");
        if (!str(wechat, "appId").equals(query.get("appid"))) {
            return wechatError(40013, "invalid appid");
        }
        if (!str(wechat, "secret").equals(query.get("secret"))) {
            return wechatError(40125, "invalid appsecret");
        }
        String openid = str(obj(wechat, "authCodes"), query.get("code") == null ? "" : query.get("code"));
        if (openid == null || !"authorization_code".equals(query.get("grant_type"))) {
            return wechatError(40029, "invalid code");
        }
        String token = "wx" + newToken();
        wechatTokens.put(token, openid);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("expires_in", 7200);
        answer.addProperty("refresh_token", "wxr" + newToken());
        answer.addProperty("openid", openid);
        answer.addProperty("scope", "snsapi_userinfo");
        return answer;
    }

    /** /sns/userinfo: the profile of the openid the access token was issued for. */
    synchronized JsonObject wechatUserInfo(Map<String, String> query) {
        // Any access token this map holds is accepted however old it is. WeChat itself rejects an
        // access token once the expires_in of 7200 seconds given at issue has passed.
        String openid = wechatTokens.get(query.get("access_token") == null ? "" : query.get("access_token"));
        if (openid == null || !openid.equals(query.get("openid"))) {
            return wechatError(40001, "invalid credential, access_token is invalid or not latest");
        }
        JsonObject profile = obj(obj(seed.getAsJsonObject("wechat"), "profiles"), openid);
        JsonObject answer = profile == null ? new JsonObject() : profile.deepCopy();
        answer.addProperty("openid", openid);
        answer.add("privilege", new JsonArray());
        return answer;
    }
}
