// Stand-in for the app's backend (not the real service): its decoders, which read a QR code, not the proprietary marks.
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvara.stub.server.StubServer.HttpError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.selvara.stub.server.StubStore.lng;
import static com.selvara.stub.server.StubStore.obj;
import static com.selvara.stub.server.StubStore.str;

/**
 * Stand-in for the backend's decoders. The proprietary mark decoding is not rebuilt: the verdict
 * comes from a QR code in the uploaded picture (base64String), whose text names the serial number
 * (or the 16-digit global serial number) of a seeded product. That product decides the answer. A
 * picture without a readable code, or a code naming no product, is a failure. Every decode is
 * recorded.
 */
final class StubDecoder {

    /** The NanogridProduct properties copied from a seeded product. */
    private static final String[] PRODUCT_FIELDS = {"id", "name", "brandOwnerName", "marketingUrl", "decodeWebOrder",
            "decodeWebUrl", "decodeResultType", "showSystemImage", "playSystemVoice", "systemSuccessImagePath",
            "systemFailureImagePath", "systemSuccessEnImagePath", "systemFailureEnImagePath", "systemSuccessVoicePath",
            "systemFailureVoicePath", "systemSuccessEnVoicePath", "systemFailureEnVoicePath", "openUsageCount", "decodeCountDate"};

    private final StubStore store;

    StubDecoder(StubStore store) {
        this.store = store;
    }

    /** Reads the request's picture and records the decode; returns {record, product, code}. */
    private Object[] decode(JsonObject body) {
        JsonObject unique = obj(body, "uniqueDevice");
        String udid = str(unique, "udid");
        if (!store.hasUdid(udid)) {
            throw new HttpError(463, "device not initialised, run clientinit");
        }
        StubMedia.Code code = StubMedia.readQr(str(body, "base64String"));
        JsonObject product = code == null ? null : store.productForCode(code.text);
        JsonObject record = new JsonObject();
        record.addProperty("id", store.nextId());
        record.addProperty("createTime", System.currentTimeMillis());
        record.addProperty("resultCode", product == null ? 0 : lng(product, "resultCode", 2));
        if (product != null) {
            record.addProperty("serialNumber", lng(product, "serialNumber", 0));
        }
        record.addProperty("codeText", code == null ? null : code.text);
        record.addProperty("udid", udid);
        if (body.has("qrcodeText") && !body.get("qrcodeText").isJsonNull()) {
            record.add("qrcodeText", body.get("qrcodeText"));
        }
        JsonObject mode = obj(body, "shootingMode");
        record.addProperty("shootingMode", lng(mode, "id", 0));
        for (String key : new String[]{"province", "city", "address", "latitude", "longitude"}) {
            if (body.has(key) && !body.get(key).isJsonNull()) {
                record.add(key, body.get(key));
            }
        }
        store.addRecord(record);
        return new Object[]{record, product, code};
    }

    /** POST /nanogriddecoders. */
    JsonObject nanogrid(JsonObject body) {
        Object[] d = decode(body);
        JsonObject record = (JsonObject) d[0];
        JsonObject product = (JsonObject) d[1];
        StubMedia.Code code = (StubMedia.Code) d[2];
        int resultCode = (int) lng(record, "resultCode", 0);

        JsonObject answer = new JsonObject();
        answer.addProperty("id", lng(record, "id", 0));
        answer.addProperty("createTime", lng(record, "createTime", 0));
        answer.addProperty("resultCode", resultCode);
        answer.addProperty("resultCondition", resultCode == 0 ? "解码失败" : "解码成功");
        for (String key : new String[]{"province", "city", "address", "latitude", "longitude"}) {
            if (record.has(key)) {
                answer.add(key, record.get(key));
            }
        }
        answer.addProperty("imageQuality", code == null ? 0 : code.quality);
        answer.addProperty("nanoCount", code == null ? 0 : code.darkModules);
        JsonObject info = product == null ? null : obj(product, "resultInfo");
        if (product == null) {
            answer.addProperty("chResultInfo", code == null ? "图片中没有可识别的码" : "此码未登记");
            answer.addProperty("enResultInfo", code == null ? "No readable code in the picture" : "This code is not registered");
            return answer;
        }
        answer.addProperty("chResultInfo", info == null ? "验证通过" : str(info, "ch"));
        answer.addProperty("enResultInfo", info == null ? "Verified" : str(info, "en"));

        JsonObject nanogridProduct = new JsonObject();
        for (String key : PRODUCT_FIELDS) {
            if (product.has(key)) {
                nanogridProduct.add(key, product.get(key).deepCopy());
            }
        }
        JsonObject chain = obj(product, "ldBlockchain");
        nanogridProduct.addProperty("blockchainCode", chain != null);
        if (chain != null) {
            JsonArray chains = new JsonArray();
            chains.add(chain.deepCopy());
            nanogridProduct.add("ldBlockchains", chains);
            answer.add("ldBlockchain", chain.deepCopy());
        }
        JsonObject nanogrid = new JsonObject();
        nanogrid.addProperty("id", lng(product, "id", 0));
        nanogrid.addProperty("serialNumber", lng(product, "serialNumber", 0));
        nanogrid.addProperty("clientId", lng(product, "clientId", 0));
        nanogrid.addProperty("productId", lng(product, "productId", 0));
        nanogrid.addProperty("data", str(product, "data"));
        nanogrid.addProperty("timestamp", lng(product, "timestamp", 0));
        nanogrid.addProperty("brandOwnerName", str(product, "brandOwnerName"));
        nanogrid.add("nanogridProduct", nanogridProduct);
        answer.add("nanogrid", nanogrid);
        if (obj(product, "guoMiCertificate") != null) {
            answer.add("guoMiCertificate", obj(product, "guoMiCertificate").deepCopy());
        }

        List<JsonObject> history = store.recordsOf(lng(product, "serialNumber", 0));
        JsonObject decodeRecord = new JsonObject();
        decodeRecord.addProperty("nanogridDecoderId", lng(record, "id", 0));
        decodeRecord.addProperty("decodeCount", history.size());
        decodeRecord.addProperty("decodeMessage", "Verified " + history.size() + " time(s)");
        JsonArray infos = new JsonArray();
        for (int i = history.size() - 1; i >= 0 && infos.size() < 10; i--) {
            JsonObject r = history.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("nanoId", lng(r, "id", 0));
            item.addProperty("time", lng(r, "createTime", 0));
            item.addProperty("province", str(r, "province"));
            item.addProperty("city", str(r, "city"));
            infos.add(item);
        }
        decodeRecord.add("decodeInfos", infos);
        answer.add("decodeRecord", decodeRecord);

        JsonObject trace = obj(product, "trace");
        if (trace != null) {
            answer.add("traceExtensionModel", trace(product, trace, history));
            answer.addProperty("traceNumberTransregionalCode", lng(obj(trace, "transregional"), "code", 0));
        }
        return answer;
    }

    /**
     * The trace data (a TraceNumberSharingResponse): the seeded trace records plus one "Scanned"
     * record (status 6) per recorded decode of the product. Objects inside traceNumber carry JSOG
     * "@id"s, as the app's trace models expect.
     */
    private JsonObject trace(JsonObject product, JsonObject trace, List<JsonObject> history) {
        JsonObject traceProduct = obj(trace, "product").deepCopy();
        JsonObject batch = obj(trace, "batch").deepCopy();
        batch.add("product", traceProduct);
        JsonObject number = new JsonObject();
        number.addProperty("id", lng(product, "id", 0));
        for (String key : new String[]{"traceNumber", "productSerialnumber", "captcha", "logisticsNumber"}) {
            number.addProperty(key, str(trace, key));
        }
        number.addProperty("nanogridSerialNumber", StubStore.globalSerial(product));
        number.add("batch", batch);
        number.addProperty("batchId", lng(batch, "id", 0));
        number.addProperty("batchName", str(batch, "name"));
        number.addProperty("productId", lng(traceProduct, "id", 0));
        number.addProperty("productName", str(traceProduct, "name"));
        JsonArray records = new JsonArray();
        long recordId = 1;
        for (JsonElement e : trace.getAsJsonArray("records")) {
            JsonObject seeded = e.getAsJsonObject();
            records.add(traceRecord(recordId++, lng(seeded, "createTime", 0), str(seeded, "province"), str(seeded, "city"),
                    obj(seeded, "status").deepCopy()));
        }
        for (JsonObject r : history) {
            JsonObject status = new JsonObject();
            status.addProperty("id", 6);
            status.addProperty("name", "Scanned");
            records.add(traceRecord(recordId++, lng(r, "createTime", 0), str(r, "province"), str(r, "city"), status));
        }
        number.add("traceNumberRecords", records);
        addJsogIds(number, new long[]{1});

        JsonObject answer = new JsonObject();
        answer.add("traceNumber", number);
        answer.add("traceTransregionalModel", obj(trace, "transregional").deepCopy());
        return answer;
    }

    private static JsonObject traceRecord(long id, long time, String province, String city, JsonObject status) {
        JsonObject record = new JsonObject();
        record.addProperty("id", id);
        record.addProperty("createTime", time);
        record.addProperty("province", province);
        record.addProperty("city", city);
        record.add("traceNumberStatus", status);
        return record;
    }

    static void addJsogIds(JsonElement e, long[] next) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            List<JsonElement> children = new ArrayList<>();
            for (java.util.Map.Entry<String, JsonElement> entry : o.entrySet()) {
                children.add(entry.getValue());
            }
            o.addProperty("@id", String.valueOf(next[0]++));
            for (JsonElement child : children) {
                addJsogIds(child, next);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement child : e.getAsJsonArray()) {
                addJsogIds(child, next);
            }
        }
    }

    /**
     * POST /datagriddecoders: as the nanogrid decoder, but a picture without a readable code is
     * answered with HTTP 525. The product's "datagrid" gives dataText and contentType (default: its
     * data, type 1); a code naming no product comes back as resultCode 0 with the code's text.
     */
    JsonObject datagrid(JsonObject body) {
        Object[] d = decode(body);
        JsonObject record = (JsonObject) d[0];
        JsonObject product = (JsonObject) d[1];
        StubMedia.Code code = (StubMedia.Code) d[2];
        if (code == null) {
            throw new HttpError(525, "no readable code in the picture");
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("id", lng(record, "id", 0));
        answer.addProperty("createTime", lng(record, "createTime", 0));
        answer.addProperty("province", str(record, "province"));
        answer.addProperty("city", str(record, "city"));
        answer.addProperty("resultCode", lng(record, "resultCode", 0));
        answer.addProperty("imageQuality", code.quality);
        answer.addProperty("nanoCount", code.darkModules);
        JsonObject datagrid = new JsonObject();
        if (product == null) {
            datagrid.addProperty("dataText", code.text);
            datagrid.addProperty("contentType", 1);
            datagrid.addProperty("timestamp", lng(record, "createTime", 0));
        } else {
            JsonObject spec = obj(product, "datagrid");
            datagrid.addProperty("dataText", spec != null && str(spec, "dataText") != null ? str(spec, "dataText") : str(product, "data"));
            datagrid.addProperty("contentType", lng(spec, "contentType", 1));
            datagrid.addProperty("clientId", lng(product, "clientId", 0));
            datagrid.addProperty("serialNumber", lng(product, "serialNumber", 0));
            datagrid.addProperty("productId", lng(product, "productId", 0));
            datagrid.addProperty("brandOwnerName", str(product, "brandOwnerName"));
            datagrid.addProperty("timestamp", lng(product, "timestamp", 0));
            if (obj(product, "guoMiCertificate") != null) {
                answer.add("guoMiCertificate", obj(product, "guoMiCertificate").deepCopy());
            }
            if (obj(product, "ldBlockchain") != null) {
                answer.add("ldBlockchain", obj(product, "ldBlockchain").deepCopy());
            }
        }
        answer.add("datagrid", datagrid);
        return answer;
    }

    /**
     * POST /nanogriddecoders/record: the recorded decodes of a global serial number, newest first,
     * since activationTime (epoch ms, optional), by page (from 1) and pageSize (default 20).
     */
    JsonObject history(JsonObject body) {
        String serial = str(body, "serialNumber");
        long since = 0;
        try {
            since = str(body, "activationTime") == null ? 0 : Long.parseLong(str(body, "activationTime"));
        } catch (NumberFormatException e) {
            throw new HttpError(400, "activationTime must be epoch milliseconds");
        }
        int page = (int) Math.max(1, lng(body, "page", 1));
        int pageSize = (int) lng(body, "pageSize", 20);
        pageSize = pageSize <= 0 ? 20 : pageSize;
        JsonObject product = serial == null ? null : store.productForCode(serial);
        List<JsonObject> matching = new ArrayList<>();
        if (product != null && serial.trim().equals(StubStore.globalSerial(product))) {
            for (JsonObject r : store.recordsOf(lng(product, "serialNumber", 0))) {
                if (lng(r, "createTime", 0) >= since) {
                    matching.add(r);
                }
            }
        }
        Collections.reverse(matching);
        JsonArray list = new JsonArray();
        for (int i = (page - 1) * pageSize; i < matching.size() && i < page * pageSize; i++) {
            JsonObject item = new JsonObject();
            item.addProperty("createTime", lng(matching.get(i), "createTime", 0));
            item.addProperty("province", str(matching.get(i), "province"));
            item.addProperty("city", str(matching.get(i), "city"));
            list.add(item);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("total", matching.size());
        answer.add("dataList", list);
        return answer;
    }
}
