// Stand-in for the trace platform the app's trace clients call (not the real service).
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.selvara.stub.server.StubServer.HttpError;
import com.selvara.stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import static com.selvara.stub.server.StubStore.lng;
import static com.selvara.stub.server.StubStore.obj;
import static com.selvara.stub.server.StubStore.str;

/**
 * Stand-in for the trace platform at {TRACE_SERVER}/api. Companies, users and statuses come from the
 * data file's tracePlatform section; products, batches and their first codes from the products'
 * trace data. Login takes a code from /login/code (or an SMS code) and answers a token,
 * which later calls send as "Token <token>"; a user sees only its own company's batches and codes.
 * Warehouse in/out and the linking of codes to a parent code add records; a consumer scan
 * (/client/tracenumbers/web) adds a scan record and checks it against the sales region.
 */
final class StubTrace {

    private static final long WAREHOUSED = 2;
    private static final long DELIVERED = 3;
    private static final long SCANNED = 6;

    private final StubStore store;
    private final Map<Long, JsonObject> companies = new LinkedHashMap<>();
    private final List<JsonObject> users = new ArrayList<>();
    private final Map<Long, JsonObject> statuses = new LinkedHashMap<>();
    private final Map<Long, JsonObject> products = new LinkedHashMap<>();
    private final Map<Long, JsonObject> batches = new LinkedHashMap<>();
    /** Trace numbers by code: id, codes, batchId, parent (a code) and records (statusId, userId...). */
    private final Map<String, JsonObject> numbers = new LinkedHashMap<>();
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();

    StubTrace(StubStore store) {
        this.store = store;
        JsonObject platform = store.seed("tracePlatform").getAsJsonObject();
        for (JsonElement e : platform.getAsJsonArray("companies")) {
            companies.put(lng(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        }
        for (JsonElement e : platform.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        for (JsonElement e : platform.getAsJsonArray("statuses")) {
            statuses.put(lng(e.getAsJsonObject(), "id", 0), e.getAsJsonObject());
        }
        for (JsonElement e : store.products()) {
            JsonObject seeded = e.getAsJsonObject();
            JsonObject trace = obj(seeded, "trace");
            if (trace == null) {
                continue;
            }
            JsonObject product = obj(trace, "product").deepCopy();
            products.put(lng(product, "id", 0), product);
            JsonObject batch = obj(trace, "batch").deepCopy();
            batch.addProperty("productId", lng(product, "id", 0));
            batches.put(lng(batch, "id", 0), batch);
            JsonObject number = new JsonObject();
            number.addProperty("id", lng(seeded, "id", 0));
            for (String key : new String[]{"traceNumber", "productSerialnumber", "captcha", "logisticsNumber"}) {
                number.addProperty(key, str(trace, key));
            }
            number.addProperty("nanogridSerialNumber", StubStore.globalSerial(seeded));
            number.addProperty("batchId", lng(batch, "id", 0));
            JsonArray records = new JsonArray();
            for (JsonElement r : trace.getAsJsonArray("records")) {
                JsonObject record = r.getAsJsonObject().deepCopy();
                record.addProperty("id", store.nextId());
                record.addProperty("statusId", lng(obj(record, "status"), "id", 0));
                record.remove("status");
                records.add(record);
            }
            number.add("records", records);
            numbers.put(str(number, "traceNumber"), number);
        }
        for (JsonElement e : platform.getAsJsonArray("traceNumbers")) {
            JsonObject number = e.getAsJsonObject().deepCopy();
            number.add("records", new JsonArray());
            numbers.put(str(number, "traceNumber"), number);
        }
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized JsonObject number(String traceNumber) {
        JsonObject n = numbers.get(traceNumber);
        return n == null ? null : numberJson(n);
    }

    // ------------------------------------------------------------------ JSON as the clients read it

    private JsonObject companyJson(long id) {
        JsonObject c = companies.get(id);
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("name", c == null ? null : str(c, "name"));
        return json;
    }

    private JsonObject userJson(JsonObject user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", lng(user, "id", 0));
        json.addProperty("username", str(user, "username"));
        json.add("company", companyJson(lng(user, "companyId", 0)));
        return json;
    }

    private JsonObject batchJson(JsonObject batch) {
        JsonObject json = batch.deepCopy();
        json.remove("productId");
        JsonObject product = products.get(lng(batch, "productId", 0));
        json.add("product", product == null ? JsonNull.INSTANCE : product.deepCopy());
        return json;
    }

    private JsonObject recordJson(JsonObject number, JsonObject record) {
        JsonObject json = new JsonObject();
        json.addProperty("id", lng(record, "id", 0));
        json.addProperty("createTime", lng(record, "createTime", 0));
        json.addProperty("province", str(record, "province"));
        json.addProperty("city", str(record, "city"));
        json.addProperty("traceNumber", str(number, "traceNumber"));
        json.add("traceNumberStatus", statuses.get(lng(record, "statusId", 0)).deepCopy());
        for (JsonObject u : users) {
            if (lng(u, "id", -1) == lng(record, "userId", -2)) {
                json.add("wonUser", userJson(u));
            }
        }
        return json;
    }

    private JsonArray recordsJson(JsonObject number) {
        JsonArray list = new JsonArray();
        for (JsonElement r : number.getAsJsonArray("records")) {
            list.add(recordJson(number, r.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject numberJson(JsonObject number) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"id", "traceNumber", "productSerialnumber", "captcha", "logisticsNumber",
                "nanogridSerialNumber", "barcodeSerialNumber"}) {
            if (number.has(key)) {
                json.add(key, number.get(key).deepCopy());
            }
        }
        JsonObject batch = batches.get(lng(number, "batchId", 0));
        json.add("batch", batchJson(batch));
        json.addProperty("batchId", lng(batch, "id", 0));
        json.addProperty("batchName", str(batch, "name"));
        JsonObject product = products.get(lng(batch, "productId", 0));
        json.addProperty("productId", lng(product, "id", 0));
        json.addProperty("productName", str(product, "name"));
        JsonObject parent = str(number, "parent") == null ? null : numbers.get(str(number, "parent"));
        if (parent != null) {
            JsonObject p = new JsonObject();
            p.addProperty("id", lng(parent, "id", 0));
            p.addProperty("traceNumber", str(parent, "traceNumber"));
            json.add("traceNumberParent", p);
            json.addProperty("traceNumberParentId", lng(parent, "id", 0));
        }
        json.addProperty("childTraceNumberCount", children(number).size());
        json.add("traceNumberRecords", recordsJson(number));
        return json;
    }

    private List<JsonObject> children(JsonObject number) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject n : numbers.values()) {
            if (str(number, "traceNumber").equals(str(n, "parent"))) {
                list.add(n);
            }
        }
        return list;
    }

    /** The platform answers objects in JSOG form (@id on each object), as the clients' models expect. */
    private static JsonElement jsog(JsonElement e) {
        StubDecoder.addJsogIds(e, new long[]{1});
        return e;
    }

    // ------------------------------------------------------------------ routes

    synchronized JsonElement handle(Req req, String p) {
        String m = req.method;
        boolean get = "GET".equals(m);
        boolean post = "POST".equals(m);
        if (get && p.equals("/login/code")) {
            JsonObject answer = new JsonObject();
            answer.addProperty("code", String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            return answer;
        }
        if (post && p.equals("/login/smslogincode")) {
            String phone = str(req.json(), "mobileNumber");
            if (userWhere("mobileNumber", phone) == null) {
                throw new HttpError(422, "phone number not registered");
            }
            smsCodes.put(phone, String.format("%04d", ThreadLocalRandom.current().nextInt(10000)));
            return new JsonObject();
        }
        if (post && p.equals("/login")) {
            return jsog(login(req.json()));
        }
        if (get && p.startsWith("/users/validate/")) {
            JsonObject user = tokens.get(p.substring("/users/validate/".length()));
            if (user == null) {
                throw new HttpError(404, "token not valid");
            }
            return jsog(userJson(user));
        }
        if (get && p.startsWith("/tracenumbers/scanserialnumbertype/")) {
            String[] parts = p.substring("/tracenumbers/scanserialnumbertype/".length()).split("/serialnumber/", 2);
            JsonObject number = parts.length == 2 ? find((int) StubServer.parseLong(parts[0]), parts[1]) : null;
            if (number == null) {
                throw new HttpError(404, "no trace number for " + p);
            }
            return jsog(numberJson(number));
        }
        if (post && p.equals("/client/tracenumbers/web")) {
            return jsog(share(req.json()));
        }

        // Everything below needs the token of a logged-in user.
        JsonObject user = tokens.get(req.authorization != null && req.authorization.startsWith("Token ")
                ? req.authorization.substring(6) : "");
        if (user == null) {
            throw new HttpError(401, "unknown token");
        }
        long companyId = lng(user, "companyId", 0);
        if (get && p.startsWith("/tracenumberrecords/querystatusid/")) {
            long statusId = StubServer.parseLong(p.substring("/tracenumberrecords/querystatusid/".length()));
            JsonArray list = new JsonArray();
            for (JsonObject n : numbers.values()) {
                if (companyOf(n) != companyId) {
                    continue;
                }
                for (JsonElement r : n.getAsJsonArray("records")) {
                    if (lng(r.getAsJsonObject(), "statusId", 0) == statusId) {
                        list.add(recordJson(n, r.getAsJsonObject()));
                    }
                }
            }
            return jsog(list);
        }
        if (get && p.equals("/companies/dealers")) {
            JsonArray list = new JsonArray();
            for (JsonObject c : companies.values()) {
                if ("dealer".equals(str(c, "role"))) {
                    list.add(companyJson(lng(c, "id", 0)));
                }
            }
            return jsog(list);
        }
        if (get && p.startsWith("/client/products/companyid/")) {
            long id = StubServer.parseLong(p.substring("/client/products/companyid/".length()));
            JsonArray list = new JsonArray();
            for (JsonObject product : products.values()) {
                if (lng(obj(product, "company"), "id", -1) == id) {
                    list.add(product.deepCopy());
                }
            }
            return jsog(list);
        }
        if (p.startsWith("/client/batches/") && (get || "PUT".equals(m))) {
            JsonObject batch = batches.get(StubServer.parseLong(p.substring("/client/batches/".length())));
            if (batch == null) {
                throw new HttpError(404, "no batch " + p.substring("/client/batches/".length()));
            }
            if (lng(obj(products.get(lng(batch, "productId", 0)), "company"), "id", -1) != companyId) {
                throw new HttpError(403, "the batch belongs to another company");
            }
            if (!get) {
                JsonObject body = req.json();
                if (str(body, "name") == null || str(body, "name").isEmpty()) {
                    throw new HttpError(400, "a batch needs a name");
                }
                for (String key : new String[]{"name", "information", "showBatchInformation", "remark", "maxCrossRegionSale"}) {
                    if (body.has(key)) {
                        batch.add(key, body.get(key).deepCopy());
                    }
                }
            }
            return jsog(batchJson(batch));
        }
        if (get && p.equals("/companies/producers/batches")) {
            JsonObject producer = companyJson(companyId);
            JsonArray list = new JsonArray();
            for (JsonObject batch : batches.values()) {
                if (lng(obj(products.get(lng(batch, "productId", 0)), "company"), "id", -1) == companyId) {
                    list.add(batchJson(batch));
                }
            }
            producer.add("batches", list);
            return jsog(producer);
        }
        if (get && p.equals("/products/userproducereport")) {
            // Per product of the company: how many codes this user has put a record on.
            JsonArray list = new JsonArray();
            for (JsonObject product : products.values()) {
                if (lng(obj(product, "company"), "id", -1) != companyId) {
                    continue;
                }
                long count = 0;
                for (JsonObject n : numbers.values()) {
                    boolean byUser = false;
                    for (JsonElement r : n.getAsJsonArray("records")) {
                        byUser |= lng(r.getAsJsonObject(), "userId", -1) == lng(user, "id", 0);
                    }
                    count += byUser && productOf(n) == lng(product, "id", 0) ? 1 : 0;
                }
                JsonObject item = new JsonObject();
                item.addProperty("productId", lng(product, "id", 0));
                item.addProperty("productName", str(product, "name"));
                item.addProperty("traceNumberCount", count);
                list.add(item);
            }
            return list;
        }
        if (get && p.equals("/products/warehousestatus")) {
            JsonArray list = new JsonArray();
            for (JsonObject batch : batches.values()) {
                if (lng(obj(products.get(lng(batch, "productId", 0)), "company"), "id", -1) != companyId) {
                    continue;
                }
                long in = 0;
                long out = 0;
                for (JsonObject n : numbers.values()) {
                    if (lng(n, "batchId", -1) == lng(batch, "id", 0)) {
                        in += hasStatus(n, WAREHOUSED) ? 1 : 0;
                        out += hasStatus(n, DELIVERED) ? 1 : 0;
                    }
                }
                JsonObject item = new JsonObject();
                item.addProperty("batchId", lng(batch, "id", 0));
                item.addProperty("batchName", str(batch, "name"));
                item.addProperty("warehouseInCount", in);
                item.addProperty("warehouseOutCount", out);
                list.add(item);
            }
            return list;
        }
        if (get && p.startsWith("/products/")) {
            JsonObject product = products.get(StubServer.parseLong(p.substring("/products/".length())));
            if (product == null) {
                throw new HttpError(404, "no product " + p.substring("/products/".length()));
            }
            return jsog(product.deepCopy());
        }
        if (get && p.startsWith("/tracenumbers/tracenumber/")) {
            return jsog(numberJson(owned(p.substring("/tracenumbers/tracenumber/".length()), companyId)));
        }
        if (get && p.startsWith("/tracenumbers/") && p.endsWith("/tracenumberrecords")) {
            // By id or by code.
            String key = p.substring("/tracenumbers/".length(), p.length() - "/tracenumberrecords".length());
            for (JsonObject n : numbers.values()) {
                if (key.equals(String.valueOf(lng(n, "id", -1)))) {
                    key = str(n, "traceNumber");
                }
            }
            return jsog(recordsJson(owned(key, companyId)));
        }
        if (post && p.equals("/tracenumberrecords")) {
            JsonObject body = req.json();
            long statusId = lng(body, "traceNumberStatusId", 0);
            if (!statuses.containsKey(statusId)) {
                throw new HttpError(400, "unknown status " + statusId);
            }
            return addRecords(body, statusId, user, null, false);
        }
        if (post && p.equals("/tracenumbers/warehouse/in")) {
            return addRecords(req.json(), WAREHOUSED, user, null, true);
        }
        if (post && p.equals("/tracenumbers/warehouse/out")) {
            JsonObject body = req.json();
            JsonObject dealer = companies.get(lng(body, "dealerId", 0));
            if (dealer == null || !"dealer".equals(str(dealer, "role"))) {
                throw new HttpError(404, "no dealer " + lng(body, "dealerId", 0));
            }
            return addRecords(body, DELIVERED, user, dealer, true);
        }
        if (post && p.equals("/tracenumbers/associate")) {
            JsonObject body = req.json();
            JsonObject parent = owned(String.valueOf(str(body, "parentTraceNumber")), companyId);
            List<JsonObject> list = listed(body, companyId);
            if (list.contains(parent)) {
                throw new HttpError(400, "a code cannot hold itself");
            }
            for (JsonObject n : list) {
                n.addProperty("parent", str(parent, "traceNumber"));
            }
            return count(list.size());
        }
        if (post && p.equals("/tracenumbers/unassociate")) {
            List<JsonObject> list = listed(req.json(), companyId);
            for (JsonObject n : list) {
                n.remove("parent");
            }
            return count(list.size());
        }
        throw new HttpError(404, "no route " + m + " /api" + p);
    }

    private JsonObject userWhere(String key, String value) {
        for (JsonObject u : users) {
            if (value != null && !value.isEmpty() && value.equals(str(u, key))) {
                return u;
            }
        }
        return null;
    }

    /** By phone and SMS code (421), or by user name, password and a code from /login/code (420). */
    private JsonObject login(JsonObject body) {
        String phone = str(body, "mobileNumber");
        String code = String.valueOf(str(body, "code"));
        JsonObject user;
        if (phone != null && !phone.isEmpty()) {
            user = userWhere("mobileNumber", phone);
            if (user == null || !code.equals(smsCodes.get(phone))) {
                throw new HttpError(421, "wrong or used SMS code");
            }
            smsCodes.remove(phone);
        } else {
            user = userWhere("username", str(body, "username"));
            if (user == null || !str(user, "password").equals(str(body, "password"))) {
                throw new HttpError(420, "wrong user name or password");
            }
        }
        String token = store.newToken();
        tokens.put(token, user);
        JsonObject answer = new JsonObject();
        answer.addProperty("token", token);
        answer.add("user", userJson(user));
        return answer;
    }

    private long productOf(JsonObject number) {
        return lng(batches.get(lng(number, "batchId", 0)), "productId", -1);
    }

    private long companyOf(JsonObject number) {
        return lng(obj(products.get(productOf(number)), "company"), "id", -1);
    }

    private static boolean hasStatus(JsonObject number, long statusId) {
        for (JsonElement r : number.getAsJsonArray("records")) {
            if (lng(r.getAsJsonObject(), "statusId", 0) == statusId) {
                return true;
            }
        }
        return false;
    }

    /** The trace number, which must belong to the company (404, 403). */
    private JsonObject owned(String traceNumber, long companyId) {
        JsonObject n = numbers.get(traceNumber);
        if (n == null) {
            throw new HttpError(404, "no trace number " + traceNumber);
        }
        if (companyOf(n) != companyId) {
            throw new HttpError(403, "the trace number belongs to another company");
        }
        return n;
    }

    /** The body's traceNumbers, each owned by the company; at least one (400). */
    private List<JsonObject> listed(JsonObject body, long companyId) {
        List<JsonObject> list = new ArrayList<>();
        JsonArray codes = body.has("traceNumbers") && body.get("traceNumbers").isJsonArray()
                ? body.getAsJsonArray("traceNumbers") : new JsonArray();
        for (JsonElement c : codes) {
            list.add(owned(c.getAsString(), companyId));
        }
        if (list.isEmpty()) {
            throw new HttpError(400, "no traceNumbers");
        }
        return list;
    }

    private static JsonObject count(int n) {
        JsonObject answer = new JsonObject();
        answer.addProperty("count", n);
        return answer;
    }

    /** A record of the status on each listed code (and, withChildren, on the codes linked below them). */
    private JsonObject addRecords(JsonObject body, long statusId, JsonObject user, JsonObject dealer, boolean withChildren) {
        List<JsonObject> list = listed(body, lng(user, "companyId", 0));
        if (withChildren) {
            for (int i = 0; i < list.size(); i++) {
                for (JsonObject child : children(list.get(i))) {
                    if (!list.contains(child)) {
                        list.add(child);
                    }
                }
            }
        }
        for (JsonObject n : list) {
            JsonObject record = newRecord(body, statusId);
            record.addProperty("userId", lng(user, "id", 0));
            if (dealer != null) {
                record.addProperty("salesProvince", str(dealer, "province"));
            }
            n.getAsJsonArray("records").add(record);
        }
        return count(list.size());
    }

    /** The code of a scan type: 1 trace number, 2 nanogrid serial, 3 product serial, 4 barcode (400 otherwise). */
    private JsonObject find(int scanType, String serial) {
        String key = scanType == 1 ? "traceNumber" : scanType == 2 ? "nanogridSerialNumber"
                : scanType == 3 ? "productSerialnumber" : scanType == 4 ? "barcodeSerialNumber" : null;
        if (key == null) {
            throw new HttpError(400, "unknown scan type " + scanType);
        }
        for (JsonObject n : numbers.values()) {
            if (serial != null && serial.equals(str(n, key))) {
                return n;
            }
        }
        return null;
    }

    /**
     * A consumer scan: records it and compares the scan's province with the sales region (the
     * province of the last delivery's dealer, else the product's province).
     */
    private JsonObject share(JsonObject body) {
        JsonObject number = find((int) lng(body, "scanSerialNumberType", 0), str(body, "serialNumber"));
        JsonObject answer = new JsonObject();
        if (number == null) {
            answer.add("traceNumber", JsonNull.INSTANCE);
            return answer;
        }
        String region = str(products.get(productOf(number)), "province");
        for (JsonElement r : number.getAsJsonArray("records")) {
            JsonObject record = r.getAsJsonObject();
            if (lng(record, "statusId", 0) == DELIVERED) {
                region = str(record, "salesProvince") != null ? str(record, "salesProvince") : str(record, "province");
            }
        }
        number.getAsJsonArray("records").add(newRecord(body, SCANNED));
        String province = str(body, "province");
        boolean inside = region == null || province == null || region.equals(province);
        JsonObject verdict = new JsonObject();
        verdict.addProperty("code", inside ? 0 : 1);
        verdict.addProperty("message", inside ? "Sold in its sales region" : "Sold outside its sales region (" + region + ")");
        answer.add("traceNumber", numberJson(number));
        answer.add("traceTransregionalModel", verdict);
        return answer;
    }

    /** A new record of the status, at the place the body names. */
    private JsonObject newRecord(JsonObject body, long statusId) {
        JsonObject record = new JsonObject();
        record.addProperty("id", store.nextId());
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("province", str(body, "province"));
        record.addProperty("city", str(body, "city"));
        record.addProperty("statusId", statusId);
        return record;
    }
}
