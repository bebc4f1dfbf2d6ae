// Stand-in for the partner services the app's other clients call (not the real services).
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvara.stub.server.StubServer.HttpError;
import com.selvara.stub.server.StubServer.Part;
import com.selvara.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import static com.selvara.stub.server.StubStore.lng;
import static com.selvara.stub.server.StubStore.obj;
import static com.selvara.stub.server.StubStore.str;

/**
 * Stand-in for the partner services of the app's remaining clients, seeded from the data file's
 * partners section. Under the main web service (/api/svc): file upload, device inspections, QR-code
 * decodes, the identity-card and ticket decoders, and the texture samples and rules of the
 * logged-in user. Also the datagrid coder (/api/datagrid; its codes are QR codes here, as with the
 * main decoders), mail (/monitor/mail/send), the SMS gateway (/sms/sms.aspx) and the local account
 * API (/local). What was sent is kept for tests (received).
 */
final class StubPartners {

    private static final Pattern MOBILE = Pattern.compile("1\\d{10}");
    private final StubStore store;
    private final JsonObject seed;
    /** What the routes received, by kind: uploads, inspections, qrcodedecodes, mail, sms. */
    private final Map<String, List<JsonObject>> received = new HashMap<>();
    /** The content type each text was encoded with, which decoding its code answers. */
    private final Map<String, Long> encodedTypes = new HashMap<>();
    private final Map<Long, JsonObject> epicRules = new LinkedHashMap<>();
    private final Map<Long, JsonObject> epicGroups = new LinkedHashMap<>();
    private final Map<Long, JsonObject> epicSamples = new LinkedHashMap<>();
    private final Map<String, JsonObject> localTokens = new HashMap<>();
    private long smsBalance;

    StubPartners(StubStore store) {
        this.store = store;
        seed = store.seed("partners").getAsJsonObject();
        for (JsonElement r : seed.getAsJsonArray("epicRules")) {
            epicRules.put(lng(r.getAsJsonObject(), "id", 0), r.getAsJsonObject());
        }
        smsBalance = lng(obj(seed, "sms"), "balance", 0);
    }

    /** Copies of what was received of a kind (or "epicSamples", the stored texture samples), oldest first. */
    synchronized List<JsonObject> received(String kind) {
        List<JsonObject> list = new ArrayList<>();
        if ("epicSamples".equals(kind)) {
            list.addAll(epicSamples.values());
        }
        list.addAll(received.getOrDefault(kind, new ArrayList<>()));
        List<JsonObject> copies = new ArrayList<>();
        for (JsonObject o : list) {
            copies.add(o.deepCopy());
        }
        return copies;
    }

    private JsonObject keep(String kind, JsonObject item) {
        item.addProperty("id", store.nextId());
        item.addProperty("createTime", System.currentTimeMillis());
        received.computeIfAbsent(kind, k -> new ArrayList<>()).add(item);
        return item.deepCopy();
    }

    private static JsonObject message(String key, Object value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, String.valueOf(value));
        return o;
    }

    /** The partner routes under /api/svc, or null where none matches. */
    synchronized JsonElement webService(Req req, String p) {
        String m = req.method;
        if ("POST".equals(m) && p.equals("/upload")) {
            return upload(req);
        }
        if ("POST".equals(m) && p.equals("/uniquedeviceInspections")) {
            return inspection(req);
        }
        if ("POST".equals(m) && p.equals("/qrcodedecodes")) {
            return qrCodeDecode(req);
        }
        if (p.startsWith("/idcards/")) {
            store.checkClientOrUser(req.authorization);
            return idCards(req, p);
        }
        if (p.startsWith("/tickets/")) {
            store.checkClientOrUser(req.authorization);
            return tickets(req, p);
        }
        if (p.startsWith("/nanogridepicsamples") || p.startsWith("/nanoepicrules") || p.startsWith("/nanogridepicsamplegroups")) {
            JsonObject user = store.checkClient(req.authorization, true);
            if (user == null) {
                throw new HttpError(401, "texture samples need the user token of a logged-in user");
            }
            return epic(req, p, lng(user, "id", 0));
        }
        return null;
    }

    private JsonObject upload(Req req) {
        for (Part part : req.parts()) {
            if (!"file".equals(part.name) || part.filename == null || part.filename.isEmpty()) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("fileName", part.filename);
            item.addProperty("size", part.data.length);
            item.addProperty("text", part.text());
            JsonObject kept = keep("uploads", item);
            kept.remove("text");
            return kept;
        }
        throw new HttpError(400, "no file part");
    }

    private void checkDevice(JsonObject uniqueDevice) {
        if (!store.hasUdid(str(uniqueDevice, "udid"))) {
            throw new HttpError(463, "device not initialised, run clientinit");
        }
    }

    private JsonObject inspection(Req req) {
        store.checkClient(req.authorization, true);
        JsonObject body = req.json();
        checkDevice(obj(body, "uniqueDevice"));
        String image = str(body, "inspectionImageBase64String");
        if (StubMedia.image(image) == null) {
            throw new HttpError(400, "no readable inspection picture");
        }
        JsonObject item = body.deepCopy();
        item.remove("inspectionImageBase64String");
        StubMedia.Code code = StubMedia.readQr(image);
        item.addProperty("codeText", code == null ? null : code.text);
        return keep("inspections", item);
    }

    private JsonObject qrCodeDecode(Req req) {
        store.checkClient(req.authorization, true);
        JsonObject body = req.json();
        checkDevice(obj(body, "uniqueDevice"));
        if (str(body, "data") == null || str(body, "data").isEmpty()) {
            throw new HttpError(400, "no QR code data");
        }
        return keep("qrcodedecodes", body.deepCopy());
    }

    /** The datagrid coder: decoder (picture to text), encoder (text to a code picture), textencoding. */
    synchronized JsonObject datagridCoder(Req req, String p) {
        store.checkClientOrUser(req.authorization);
        if (!"POST".equals(req.method)) {
            throw new HttpError(405, "POST only");
        }
        JsonObject body = req.json();
        JsonObject answer = new JsonObject();
        switch (p) {
            case "/datagrid/decoder": {
                StubMedia.Code code = StubMedia.readQr(str(body, "base64String"));
                if (code == null) {
                    throw new HttpError(525, "no readable code in the picture");
                }
                JsonObject spec = obj(store.productForCode(code.text), "datagrid");
                answer.addProperty("dataText", spec != null ? str(spec, "dataText") : code.text);
                answer.addProperty("contentType", spec != null ? lng(spec, "contentType", 1) : encodedTypes.getOrDefault(code.text, 1L));
                return answer;
            }
            case "/datagrid/encoder": {
                String text = checkedText(body);
                encodedTypes.put(text, contentType(body));
                answer.addProperty("base64String", Base64.getEncoder().encodeToString(StubMedia.qrPng(text)));
                return answer;
            }
            case "/datagrid/textencoding": {
                answer.addProperty("dataText", checkedText(body));
                answer.addProperty("contentType", contentType(body));
                return answer;
            }
        }
        throw new HttpError(404, "no route POST /api" + p);
    }

    private static long contentType(JsonObject body) {
        long type = lng(body, "contentType", 0);
        return type <= 0 ? 1 : type;
    }

    /** The body's dataText (400 without one). */
    private static String checkedText(JsonObject body) {
        String text = str(body, "dataText");
        if (text == null || text.isEmpty()) {
            throw new HttpError(400, "no dataText");
        }
        return text;
    }

    /**
     * A DatagridDecoder decoded elsewhere (no picture): its dataText is checked against the product of
     * its serial number (resultCode 2 when it matches, 0 otherwise) and the decode is recorded.
     */
    synchronized JsonObject datagridRecord(JsonObject body) {
        JsonObject sent = obj(body, "datagrid");
        JsonObject product = store.productForCode(String.valueOf(lng(sent, "serialNumber", -1)));
        if (product == null) {
            throw new HttpError(404, "no product with serial number " + lng(sent, "serialNumber", -1));
        }
        JsonObject spec = obj(product, "datagrid");
        String text = spec != null && str(spec, "dataText") != null ? str(spec, "dataText") : str(product, "data");
        JsonObject answer = body.deepCopy();
        answer.addProperty("id", store.nextId());
        answer.addProperty("createTime", System.currentTimeMillis());
        answer.addProperty("resultCode", (text.equals(str(sent, "dataText")) ? 2 : 0));
        JsonObject datagrid = sent.deepCopy();
        datagrid.addProperty("clientId", lng(product, "clientId", 0));
        datagrid.addProperty("productId", lng(product, "productId", 0));
        datagrid.addProperty("brandOwnerName", str(product, "brandOwnerName"));
        answer.add("datagrid", datagrid);
        JsonObject record = new JsonObject();
        for (String key : new String[]{"id", "createTime", "resultCode", "province", "city"}) {
            if (answer.has(key)) {
                record.add(key, answer.get(key));
            }
        }
        record.addProperty("serialNumber", lng(product, "serialNumber", 0));
        store.addRecord(record);
        return answer;
    }

    /** A decoder answer: the text read (errorCode 0), a code that is not the kind wanted (2), or none (1). */
    private JsonObject decodeReply(JsonObject body, String recordText, boolean readable, String what) {
        JsonObject answer = body.deepCopy();
        answer.remove("base64String");
        answer.addProperty("qrcodeText", recordText);
        answer.addProperty("errorCode", recordText != null ? 0 : readable ? 2 : 1);
        answer.addProperty("errorInfo", recordText != null ? "" : readable ? "not " + what : "no readable code in the picture");
        return answer;
    }

    /** An identity card: a product of decodeResultType 1. */
    private JsonObject idCard(long id) {
        for (JsonElement e : store.products()) {
            JsonObject p = e.getAsJsonObject();
            if (lng(p, "id", -1) == id && lng(p, "decodeResultType", 0) == 1) {
                return p;
            }
        }
        return null;
    }

    private JsonObject idCards(Req req, String p) {
        if (!"POST".equals(req.method)) {
            throw new HttpError(405, "POST only");
        }
        JsonObject body = req.json();
        if (p.equals("/idcards/idcardnanogriddecoders")) {
            StubMedia.Code code = StubMedia.readQr(str(body, "base64String"));
            JsonObject product = code == null ? null : store.productForCode(code.text);
            boolean isCard = product != null && lng(product, "decodeResultType", 0) == 1;
            return decodeReply(body, isCard ? str(product, "data") : null, code != null, "an identity card");
        }
        // A decode made elsewhere, checked against the card of the id in the path.
        for (String prefix : new String[]{"/idcards/datagriddecoders/", "/idcards/idcardsdatagriddecoders/"}) {
            if (!p.startsWith(prefix)) {
                continue;
            }
            JsonObject card = idCard(StubServer.parseLong(p.substring(prefix.length())));
            if (card == null) {
                throw new HttpError(404, "no identity card " + p.substring(prefix.length()));
            }
            JsonObject sent = obj(body, "datagrid");
            boolean same = sent != null && str(card, "data").equals(str(sent, "dataText"));
            JsonObject answer = body.deepCopy();
            answer.addProperty("id", store.nextId());
            answer.addProperty("createTime", System.currentTimeMillis());
            answer.addProperty("resultCode", (same ? 2 : 0));
            JsonObject datagrid = sent == null ? new JsonObject() : sent.deepCopy();
            datagrid.addProperty("clientId", lng(card, "clientId", 0));
            datagrid.addProperty("serialNumber", lng(card, "serialNumber", 0));
            datagrid.addProperty("productId", lng(card, "productId", 0));
            datagrid.addProperty("brandOwnerName", str(card, "brandOwnerName"));
            answer.add("datagrid", datagrid);
            return answer;
        }
        throw new HttpError(404, "no route POST /api/svc" + p);
    }

    private JsonElement tickets(Req req, String p) {
        JsonArray tickets = seed.getAsJsonArray("tickets");
        if ("GET".equals(req.method) && p.equals("/tickets/ticketdata")) {
            return tickets.deepCopy();
        }
        if ("POST".equals(req.method) && p.equals("/tickets/ticketnanogriddecoders")) {
            JsonObject body = req.json();
            StubMedia.Code code = StubMedia.readQr(str(body, "base64String"));
            String text = null;
            for (JsonElement e : tickets) {
                JsonObject t = e.getAsJsonObject();
                if (code != null && code.text.trim().equals(String.valueOf(lng(t, "serialNumber", -1)))) {
                    text = str(t, "eventName") + ", " + str(t, "sessionName") + ", " + str(t, "venueName")
                            + ", entry " + lng(t, "entry", 0) + " gate " + lng(t, "gate", 0) + " section " + lng(t, "section", 0)
                            + " row " + lng(t, "row", 0) + " seat " + lng(t, "seat", 0) + ", " + str(t, "personName");
                }
            }
            return decodeReply(body, text, code != null, "a ticket");
        }
        throw new HttpError(404, "no route " + req.method + " /api/svc" + p);
    }

    /** The entry, which must belong to the user (404 otherwise). */
    private JsonObject owned(Map<Long, JsonObject> map, long id, long userId, String what) {
        JsonObject o = map.get(id);
        if (o == null || lng(o, "userId", -1) != userId) {
            throw new HttpError(404, "no " + what + " " + id);
        }
        return o;
    }

    private static JsonObject view(JsonObject o) {
        JsonObject v = o.deepCopy();
        v.remove("userId");
        return v;
    }

    private JsonArray list(Map<Long, JsonObject> map, long userId, String key, long value) {
        JsonArray list = new JsonArray();
        for (JsonObject o : map.values()) {
            if (lng(o, "userId", -1) == userId && (key == null || lng(o, key, -1) == value)) {
                list.add(view(o));
            }
        }
        return list;
    }

    /** Texture samples, their groups and the rules, each the logged-in user's own. */
    private JsonElement epic(Req req, String p, long userId) {
        String m = req.method;
        if ("POST".equals(m) && p.equals("/nanogridepicsamples/collection")) {
            JsonObject body = req.json();
            long nanogridId = lng(body, "nanogridId", 0);
            if (!productExists(nanogridId)) {
                throw new HttpError(404, "no nanogrid " + nanogridId);
            }
            String name = str(body, "name");
            if (name == null || name.isEmpty() || StubMedia.image(str(body, "base64String")) == null) {
                throw new HttpError(400, "a sample needs a name and a readable picture");
            }
            JsonObject group = null;
            for (JsonObject g : epicGroups.values()) {
                if (lng(g, "userId", -1) == userId && lng(g, "nanogridId", -1) == nanogridId && name.equals(str(g, "name"))) {
                    group = g;
                }
            }
            if (group == null) {
                group = new JsonObject();
                group.addProperty("id", store.nextId());
                group.addProperty("name", name);
                group.addProperty("nanogridId", nanogridId);
                group.addProperty("enable", true);
                group.addProperty("userId", userId);
                epicGroups.put(lng(group, "id", 0), group);
            }
            JsonObject sample = new JsonObject();
            sample.addProperty("id", store.nextId());
            sample.addProperty("name", name);
            sample.addProperty("nanogridId", nanogridId);
            sample.addProperty("groupId", lng(group, "id", 0));
            sample.addProperty("enable", true);
            sample.addProperty("createTime", System.currentTimeMillis());
            sample.addProperty("userId", userId);
            epicSamples.put(lng(sample, "id", 0), sample);
            return view(sample);
        }
        if ("GET".equals(m) && p.equals("/nanoepicrules/user")) {
            return list(epicRules, userId, null, 0);
        }
        if ("PUT".equals(m) && p.equals("/nanoepicrules/epicsetting")) {
            JsonObject body = req.json();
            JsonObject rule = owned(epicRules, lng(body, "id", 0), userId, "rule");
            double threshold = body.has("threshold") ? body.get("threshold").getAsDouble() : 0.0;
            if (threshold <= 0.0 || threshold > 1.0) {
                throw new HttpError(400, "threshold must be in (0, 1]");
            }
            rule.addProperty("threshold", threshold);
            rule.add("enable", body.get("enable"));
            if (str(body, "name") != null) {
                rule.addProperty("name", str(body, "name"));
            }
            return view(rule);
        }
        if ("GET".equals(m) && p.startsWith("/nanoepicrules/")) {
            return view(owned(epicRules, StubServer.parseLong(p.substring("/nanoepicrules/".length())), userId, "rule"));
        }
        if ("GET".equals(m) && p.startsWith("/nanogridepicsamples/nanogrid/")) {
            return list(epicSamples, userId, "nanogridId", StubServer.parseLong(p.substring("/nanogridepicsamples/nanogrid/".length())));
        }
        if ("GET".equals(m) && p.startsWith("/nanogridepicsamples/groupid/")) {
            return list(epicSamples, userId, "groupId", StubServer.parseLong(p.substring("/nanogridepicsamples/groupid/".length())));
        }
        if ("PUT".equals(m) && p.equals("/nanogridepicsamples/enable")) {
            JsonObject body = req.json();
            JsonObject sample = owned(epicSamples, lng(body, "id", 0), userId, "sample");
            sample.add("enable", body.get("enable"));
            return view(sample);
        }
        if ("PUT".equals(m) && p.equals("/nanogridepicsamples/dname")) {
            JsonObject body = req.json();
            int removed = 0;
            for (JsonElement e : list(epicSamples, userId, "nanogridId", lng(body, "nanogridId", 0))) {
                if (str(e.getAsJsonObject(), "name").equals(str(body, "name"))) {
                    epicSamples.remove(lng(e.getAsJsonObject(), "id", 0));
                    removed++;
                }
            }
            return message("deleted", removed);
        }
        if ("DELETE".equals(m) && p.startsWith("/nanogridepicsamples/")) {
            long id = StubServer.parseLong(p.substring("/nanogridepicsamples/".length()));
            owned(epicSamples, id, userId, "sample");
            epicSamples.remove(id);
            return message("deleted", 1);
        }
        if ("GET".equals(m) && p.startsWith("/nanogridepicsamplegroups/nanogrid/")) {
            return list(epicGroups, userId, "nanogridId", StubServer.parseLong(p.substring("/nanogridepicsamplegroups/nanogrid/".length())));
        }
        if ("PUT".equals(m) && p.equals("/nanogridepicsamplegroups/batch/sample/enable")) {
            JsonObject body = req.json();
            JsonObject group = owned(epicGroups, lng(body, "groupId", 0), userId, "group");
            group.add("enable", body.get("enable"));
            for (JsonObject sample : epicSamples.values()) {
                if (lng(sample, "groupId", -1) == lng(group, "id", 0)) {
                    sample.add("enable", body.get("enable"));
                }
            }
            return view(group);
        }
        if (p.startsWith("/nanogridepicsamplegroups/") && ("GET".equals(m) || "DELETE".equals(m))) {
            long id = StubServer.parseLong(p.substring("/nanogridepicsamplegroups/".length()));
            JsonObject group = owned(epicGroups, id, userId, "group");
            if ("GET".equals(m)) {
                return view(group);
            }
            epicGroups.remove(id);
            epicSamples.values().removeIf(s -> lng(s, "groupId", -1) == id);
            return message("deleted", 1);
        }
        throw new HttpError(404, "no route " + m + " /api/svc" + p);
    }

    private boolean productExists(long id) {
        for (JsonElement e : store.products()) {
            if (lng(e.getAsJsonObject(), "id", -1) == id) {
                return true;
            }
        }
        return false;
    }

    /** The mail service (/monitor/mail/send): keeps what was sent. */
    synchronized JsonObject mail(Req req) {
        return keep("mail", req.json());
    }

    /** The SMS gateway's XML answer. */
    private static String smsReply(String status, String message, long balance, long taskId, int count) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\" ?><returnsms><returnstatus>" + status + "</returnstatus>"
                + "<message>" + message + "</message><remainpoint>" + balance + "</remainpoint><taskID>" + taskId
                + "</taskID><successCounts>" + count + "</successCounts></returnsms>";
    }

    /** The SMS gateway (action=send): checks the numbers and the balance; "Faild" otherwise, as the gateway spells it. */
    synchronized String sms(Req req) {
        JsonObject sms = obj(seed, "sms");
        Map<String, String> q = req.query;
        if (!"send".equals(q.get("action"))) {
            return smsReply("Faild", "unknown action", smsBalance, 0, 0);
        }
        String content = q.get("content");
        String[] numbers = q.getOrDefault("mobile", "").split(",");
        for (String n : numbers) {
            if (!MOBILE.matcher(n).matches()) {
                return smsReply("Faild", "bad mobile number " + n, smsBalance, 0, 0);
            }
        }
        if (content == null || content.isEmpty()) {
            return smsReply("Faild", "empty content", smsBalance, 0, 0);
        }
        if (smsBalance < numbers.length) {
            return smsReply("Faild", "balance too low", smsBalance, 0, 0);
        }
        smsBalance -= numbers.length;
        long taskId = store.nextId();
        for (String n : numbers) {
            JsonObject item = new JsonObject();
            item.addProperty("mobile", n);
            item.addProperty("content", content);
            item.addProperty("taskId", taskId);
            keep("sms", item);
        }
        return smsReply("Success", "ok", smsBalance, taskId, numbers.length);
    }

    private JsonObject localUser(String token) {
        JsonObject user = token == null ? null : localTokens.get(token);
        if (user == null) {
            throw new HttpError(401, "unknown token");
        }
        return user;
    }

    private static String bearer(Req req) {
        return req.authorization != null && req.authorization.startsWith("Token ") ? req.authorization.substring(6) : null;
    }

    /** The local account API: login with a code from /login/code, then "Token <token>". */
    synchronized JsonElement localApi(Req req, String p) {
        boolean get = "GET".equals(req.method);
        if (get && p.equals("/version")) {
            return obj(seed, "localApi").deepCopy();
        }
        if (get && p.equals("/login/code")) {
            return message("code", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
        }
        if ("POST".equals(req.method) && p.equals("/login")) {
            JsonObject body = req.json();
            JsonObject user = store.userWhere("username", str(body, "username"));
            if (user == null || str(user, "password") == null || !str(user, "password").equals(str(body, "password"))) {
                throw new HttpError(420, "wrong user name or password");
            }
            String token = store.newToken();
            localTokens.put(token, user);
            return message("token", token);
        }
        if (get && p.equals("/users/list")) {
            localUser(bearer(req));
            JsonArray list = new JsonArray();
            for (JsonObject u : store.users()) {
                JsonObject item = new JsonObject();
                item.addProperty("id", lng(u, "id", 0));
                item.addProperty("username", str(u, "username"));
                list.add(item);
            }
            return list;
        }
        if (get && p.startsWith("/users/validate/")) {
            JsonObject user = localTokens.get(p.substring("/users/validate/".length()));
            if (user == null) {
                throw new HttpError(404, "token not valid");
            }
            return store.userJson(user);
        }
        if (get && p.startsWith("/users/tokenexpired/")) {
            String[] parts = p.substring("/users/tokenexpired/".length()).split("/");
            if (parts.length != 2 || parts[1].isEmpty()) {
                throw new HttpError(400, "expected /users/tokenexpired/{id}/{digest}");
            }
            long id = StubServer.parseLong(parts[0]);
            int ended = 0;
            Iterator<JsonObject> it = localTokens.values().iterator();
            while (it.hasNext()) {
                if (lng(it.next(), "id", -1) == id) {
                    it.remove();
                    ended++;
                }
            }
            return message("ended", ended);
        }
        if (get && p.startsWith("/users/")) {
            localUser(bearer(req));
            long id = StubServer.parseLong(p.substring("/users/".length()));
            JsonObject user = store.userWhere("id", String.valueOf(id));
            if (user == null) {
                throw new HttpError(404, "no user " + id);
            }
            return store.userJson(user);
        }
        throw new HttpError(404, "no route " + req.method + " /local" + p);
    }
}
