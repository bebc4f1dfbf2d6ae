// Stand-in for the code registry the app's IDcode clients call (not the real service).
package com.selvara.stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.selvara.stub.server.StubServer.HttpError;
import com.selvara.stub.server.StubServer.Part;
import com.selvara.stub.server.StubServer.Req;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.regex.Pattern;

import static com.selvara.stub.server.StubStore.lng;
import static com.selvara.stub.server.StubStore.str;

/**
 * Stand-in for the code registry at {IDCODE_HOST} (the stand-in's /idcode). Every call is signed as
 * IDcodeBaseHttpClient signs it: access_token must be the seeded key, hash must be
 * md5(path?sortedParams + authCode) over the query and the multipart fields (all but hash), and time
 * must be within ten minutes; a bad call is rejected with ResultCode/ResultMsg. Business errors
 * come back as result_code/result_msg (1 = success). Covers SMS codes, company registration and
 * verification, the lookup lists of the data file's idcode section, and code generation: an upload
 * (code file, list, prefix range or fixed length) is pending until /uploadcode generates its codes.
 */
final class StubIdcode {

    private static final long SMS_TTL_MS = 300000L;
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");
    private static final Pattern ORGANIZATION_CODE = Pattern.compile("[0-9A-Z]{18}");
    private static final Pattern CODE = Pattern.compile("[0-9A-Za-z]{1,40}");
    /** The company fields registration, modify and base take and show. */
    private static final String[] COMPANY_FIELDS = {"login_name", "email", "organunit_name", "organunit_name_en",
            "area_id", "city_id", "province_id", "code", "linkman", "linkman_en", "linkphone", "trade_id",
            "organunit_address", "organunit_address_en", "fax", "unit_workaddress", "unit_workaddress_en",
            "unit_size_type", "registered_capital", "unittype_id", "gotourl"};

    private final StubStore store;
    private final JsonObject seed;
    private final Map<String, JsonObject> companies = new LinkedHashMap<>();
    /** Per phone: {code, time sent}. */
    private final Map<String, long[]> smsSent = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private long nextCompany = 100002L;

    StubIdcode(StubStore store) {
        this.store = store;
        seed = store.seed("idcode").getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("companies")) {
            JsonObject c = e.getAsJsonObject();
            c.add("uploads", new JsonArray());
            companies.put(str(c, "company_idcode"), c);
        }
    }

    synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    synchronized JsonObject company(String companyIdcode) {
        JsonObject c = companies.get(companyIdcode);
        return c == null ? null : c.deepCopy();
    }

    private static JsonObject result(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("result_code", code);
        answer.addProperty("result_msg", message);
        return answer;
    }

    private static JsonObject ok() {
        return result(1, "成功");
    }

    /** A call refused before its route: bad key, hash or time. */
    private static JsonObject rejected(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("ResultCode", code);
        answer.addProperty("ResultMsg", message);
        return answer;
    }

    /** URL-decodes a query value, keeping '+' (the client sends values unencoded). */
    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Checks the signature, then answers the route. */
    synchronized JsonObject handle(Req req, String path) {
        TreeMap<String, String> signed = new TreeMap<>();
        if (req.rawQuery != null) {
            for (String pair : req.rawQuery.split("&")) {
                int n = pair.indexOf('=');
                signed.put(decode(n < 0 ? pair : pair.substring(0, n)), n < 0 ? "" : decode(pair.substring(n + 1)));
            }
        }
        Map<String, byte[]> files = new HashMap<>();
        if (req.contentType != null && req.contentType.startsWith("multipart/")) {
            for (Part part : req.parts()) {
                if (part.filename != null) {
                    files.put(part.name, part.data);
                    continue;
                }
                signed.put(part.name, part.text());
            }
        }
        String hash = signed.remove("hash");
        if (!str(seed, "accessKey").equals(signed.get("access_token"))) {
            return rejected(10001, "授权失败，授权 Key 不存在");
        }
        StringBuilder text = new StringBuilder(path);
        for (Map.Entry<String, String> entry : signed.entrySet()) {
            text.append(text.length() == path.length() ? "?" : "&").append(entry.getKey()).append('=').append(entry.getValue());
        }
        if (hash == null || !hash.equalsIgnoreCase(md5(text + str(seed, "authCode")))) {
            return rejected(10010, "hash 校验失败");
        }
        long time;
        try {
            time = Long.parseLong(signed.get("time"));
        } catch (NumberFormatException e) {
            return rejected(10011, "time 无效");
        }
        if (Math.abs(System.currentTimeMillis() - time) > 600000L) {
            return rejected(10011, "time 已过期");
        }
        // A JSON body adds its fields, unsigned.
        Map<String, String> params = new HashMap<>(signed);
        if (req.body.length > 0 && req.contentType != null && req.contentType.startsWith("application/json")) {
            for (Map.Entry<String, JsonElement> e : req.json().entrySet()) {
                params.put(e.getKey(), e.getValue().isJsonNull() ? null : e.getValue().getAsString());
            }
        }
        try {
            return route(path, params, files);
        } catch (Failure f) {
            return result(f.code, f.getMessage());
        }
    }

    private JsonObject route(String path, Map<String, String> q, Map<String, byte[]> files) {
        switch (path) {
            case "/sp/idcode/verifycode/send": {
                return sendCode(q.get("phone_code"));
            }
            case "/sp/idcode/verifycode": {
                long[] sent = smsSent.get(String.valueOf(q.get("phone_code")));
                if (sent == null || sent[1] + SMS_TTL_MS < System.currentTimeMillis()) {
                    throw new Failure(10006, "未查到相匹配的数据");
                }
                JsonObject answer = ok();
                answer.addProperty("phone_code", q.get("phone_code"));
                answer.addProperty("expire_time", sent[1] + SMS_TTL_MS);
                return answer;
            }
            case "/sp/idcode/companyinfo/reg": {
                return register(q);
            }
            case "/sp/idcode/companyinfo/verify": {
                JsonObject company = company(q);
                if (q.get("organization_code") == null || !ORGANIZATION_CODE.matcher(q.get("organization_code")).matches()) {
                    throw new Failure(0, "统一社会信用代码格式错误");
                }
                company.addProperty("organization_code", q.get("organization_code"));
                company.addProperty("code_pay_type", q.get("code_pay_type"));
                if (files.containsKey("file1")) {
                    company.addProperty("licence_bytes", files.get("file1").length);
                }
                company.addProperty("status", 2);
                return ok();
            }
            case "/sp/idcode/companyinfo/modify": {
                JsonObject company = company(q);
                for (String key : COMPANY_FIELDS) {
                    if (q.get(key) != null && !"login_name".equals(key)) {
                        company.addProperty(key, q.get(key));
                    }
                }
                if (files.containsKey("unit_logo")) {
                    company.addProperty("logo_bytes", files.get("unit_logo").length);
                }
                return ok();
            }
            case "/sp/idcode/companyinfo/base": {
                JsonObject company = company(q);
                JsonObject answer = ok();
                answer.addProperty("company_idcode", str(company, "company_idcode"));
                for (String key : COMPANY_FIELDS) {
                    if (company.has(key)) {
                        answer.add(key, company.get(key).deepCopy());
                    }
                }
                answer.addProperty("status", lng(company, "status", 0));
                return answer;
            }
            case "/sp/idcode/companyinfo/search": {
                String name = String.valueOf(q.get("company_name"));
                JsonArray list = new JsonArray();
                for (JsonObject c : companies.values()) {
                    String n = str(c, "organunit_name");
                    // search_type 1: the exact name, otherwise a part of it.
                    if (n == null || !("1".equals(q.get("search_type")) ? n.equals(name) : n.contains(name))) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("company_idcode", str(c, "company_idcode"));
                    item.addProperty("organunit_name", n);
                    list.add(item);
                }
                if (list.size() == 0) {
                    throw new Failure(10006, "未查到相匹配的数据");
                }
                JsonObject answer = ok();
                answer.add("organunit_list", list);
                return answer;
            }
            case "/sp/idcode/companyinfo/status": {
                JsonObject answer = ok();
                answer.addProperty("status", lng(company(q), "status", 0));
                return answer;
            }
            case "/sp/idcode/companyidcode/gotourl": {
                JsonObject company = company(q);
                String url = q.get("gotourl");
                if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
                    throw new Failure(0, "gotourl 必须是 http(s) 地址");
                }
                company.addProperty("gotourl", url);
                return ok();
            }
            case "/sp/idcode/codeuse": {
                return listed("codeUses", null, null);
            }
            case "/sp/idcode/industrycategory": {
                return listed("industryCategories", "parent_id", "0");
            }
            case "/sp/idcode/industrycategory/product": {
                return listed("industryCategories", "product", "true");
            }
            case "/sp/idcode/industrycategory/parent/id": {
                return listed("industryCategories", "parent_id", q.get("industrycategory_id_parent"));
            }
            case "/sp/idcode/trades": {
                return listed("trades", "parent_id", "0");
            }
            case "/sp/idcode/trades/parent/id": {
                return listed("trades", "parent_id", q.get("trade_id_parent"));
            }
            case "/sp/idcode/addresses": {
                return listed("addresses", "level", "1");
            }
            case "/sp/idcode/addresses/parent/id": {
                return listed("addresses", "parent_id", q.get("address_id_parent"));
            }
            case "/sp/idcode/unittypes": {
                return listed("unitTypes", null, null);
            }
            case "/sp/idcode/upload/codefile": {
                byte[] file = files.get("code_file");
                if (file == null) {
                    throw new Failure(40002, "上传文件格式错误");
                }
                List<String> codes = new ArrayList<>();
                for (String line : new String(file, StandardCharsets.UTF_8).split("\\r?\\n")) {
                    if (!line.trim().isEmpty()) {
                        codes.add(line.trim());
                    }
                }
                return newUpload(q, codes);
            }
            case "/sp/idcode/upload/codelist": {
                List<String> codes = new ArrayList<>();
                for (String c : String.valueOf(q.get("code_list_str")).split(",")) {
                    codes.add(c.trim());
                }
                return newUpload(q, codes);
            }
            case "/sp/idcode/upload/codeprefix":
            case "/sp/idcode/upload/fixedlength": {
                // prefix + start..end; fixedlength pads the number with zeros to the total length.
                long start = number(q.get("start_num"));
                long end = number(q.get("end_num"));
                int length = path.endsWith("fixedlength") ? (int) number(q.get("length")) : 0;
                String prefix = q.get("prefix_str") == null ? "" : q.get("prefix_str");
                if (start < 0 || end < start || end - start >= 100000) {
                    throw new Failure(0, "起止号无效");
                }
                if (length > 0 && prefix.length() + String.valueOf(end).length() > length) {
                    throw new Failure(0, "长度不足以容纳前缀和号码");
                }
                List<String> codes = new ArrayList<>();
                for (long n = start; n <= end; n++) {
                    StringBuilder digits = new StringBuilder(String.valueOf(n));
                    while (prefix.length() + digits.length() < length) {
                        digits.insert(0, '0');
                    }
                    codes.add(prefix + digits);
                }
                return newUpload(q, codes);
            }
            case "/sp/idcode/uploadcode": {
                // Generates the upload's codes: companyIdcode.category.code.
                JsonObject company = company(q);
                JsonObject upload = upload(company, q.get("uploadcode_id"));
                if (q.containsKey("password") && !String.valueOf(q.get("password")).equals(str(company, "login_password"))) {
                    throw new Failure(0, "密码错误");
                }
                JsonArray idcodes = new JsonArray();
                for (JsonElement c : upload.getAsJsonArray("codes")) {
                    idcodes.add(str(company, "company_idcode") + "." + str(upload, "category_reg_id") + "." + c.getAsString());
                }
                upload.add("idcodes", idcodes);
                upload.addProperty("code_type", q.get("code_type"));
                upload.addProperty("status", "generated");
                JsonObject answer = ok();
                answer.addProperty("uploadcode_id", str(upload, "uploadcode_id"));
                answer.addProperty("count", idcodes.size());
                return answer;
            }
            case "/sp/idcode/upload/codeinfo": {
                JsonObject upload = upload(company(q), q.get("uploadcode_id"));
                JsonObject answer = ok();
                for (String key : new String[]{"uploadcode_id", "category_reg_id", "generate_type", "status"}) {
                    answer.add(key, upload.get(key));
                }
                answer.addProperty("count", upload.getAsJsonArray("codes").size());
                return answer;
            }
            case "/sp/idcode/upload/coderecord": {
                JsonObject company = company(q);
                String category = q.get("idcode_of_category");
                JsonArray list = new JsonArray();
                for (JsonElement e : company.getAsJsonArray("uploads")) {
                    JsonObject u = e.getAsJsonObject();
                    if (category != null && !category.isEmpty() && !category.equals(str(u, "category_reg_id"))) {
                        continue;
                    }
                    JsonObject item = new JsonObject();
                    item.add("uploadcode_id", u.get("uploadcode_id"));
                    item.add("category_reg_id", u.get("category_reg_id"));
                    item.add("status", u.get("status"));
                    item.addProperty("count", u.getAsJsonArray("codes").size());
                    list.add(item);
                }
                JsonObject answer = ok();
                answer.add("coderecord_list", list);
                return answer;
            }
        }
        throw new HttpError(404, "no route " + path);
    }

    private static long number(String text) {
        try {
            return Long.parseLong(String.valueOf(text).trim());
        } catch (NumberFormatException e) {
            throw new Failure(0, "不是数字: " + text);
        }
    }

    private JsonObject sendCode(String phone) {
        if (phone == null || !PHONE.matcher(phone).matches()) {
            throw new Failure(0, "手机号格式错误");
        }
        // This stub sends no text message. The six-digit code (100000..999999) is only kept in
        // memory with its send time, and smsCode hands it back, whereas the registry's send route
        // delivers the code to the phone.
        long code = 100000 + ThreadLocalRandom.current().nextInt(900000);
        smsSent.put(phone, new long[]{code, System.currentTimeMillis()});
        smsCodes.put(phone, String.valueOf(code));
        return ok();
    }

    private JsonObject register(Map<String, String> q) {
        for (String key : new String[]{"login_name", "login_password", "organunit_name", "linkphone", "sms_verify_code"}) {
            if (q.get(key) == null || q.get(key).isEmpty() || "null".equals(q.get(key))) {
                throw new Failure(10004, "单位信息不完整，请先完善资料");
            }
        }
        long[] sent = smsSent.get(q.get("linkphone"));
        if (sent == null || !String.valueOf(sent[0]).equals(q.get("sms_verify_code"))) {
            throw new Failure(20002, "验证码错误");
        }
        if (sent[1] + SMS_TTL_MS < System.currentTimeMillis()) {
            throw new Failure(20001, "验证码过期");
        }
        for (JsonObject c : companies.values()) {
            if (q.get("login_name").equals(str(c, "login_name"))) {
                throw new Failure(10008, "已存在该用户名，不可再添加!");
            }
            if (q.get("organunit_name").equals(str(c, "organunit_name"))) {
                throw new Failure(10009, "单位名称已存在");
            }
        }
        smsSent.remove(q.get("linkphone"));
        JsonObject company = new JsonObject();
        String idcode = "MA.156.M0." + nextCompany++;
        company.addProperty("company_idcode", idcode);
        company.addProperty("login_password", q.get("login_password"));
        for (String key : COMPANY_FIELDS) {
            if (q.get(key) != null) {
                company.addProperty(key, q.get(key));
            }
        }
        company.addProperty("status", 0);
        company.add("uploads", new JsonArray());
        companies.put(idcode, company);
        JsonObject answer = ok();
        answer.addProperty("company_idcode", idcode);
        return answer;
    }

    private JsonObject company(Map<String, String> q) {
        JsonObject company = companies.get(String.valueOf(q.get("company_idcode")));
        if (company == null) {
            throw new Failure(10003, "单位信息不存在");
        }
        return company;
    }

    private static JsonObject upload(JsonObject company, String id) {
        for (JsonElement e : company.getAsJsonArray("uploads")) {
            if (String.valueOf(id).equals(str(e.getAsJsonObject(), "uploadcode_id"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(10006, "未查到相匹配的数据");
    }

    /** A pending upload of the codes, for a verified company (status 2) and a category. */
    private JsonObject newUpload(Map<String, String> q, List<String> codes) {
        JsonObject company = company(q);
        if (lng(company, "status", 0) != 2) {
            throw new Failure(10004, "单位信息不完整，请先完善资料");
        }
        String category = q.get("category_reg_id");
        if (category == null || category.isEmpty() || "null".equals(category)) {
            throw new Failure(0, "缺少 category_reg_id");
        }
        JsonArray list = new JsonArray();
        for (String c : codes) {
            if (!CODE.matcher(c).matches()) {
                throw new Failure(40002, "上传文件格式错误");
            }
            list.add(c);
        }
        if (list.size() == 0) {
            throw new Failure(0, "没有码");
        }
        JsonObject upload = new JsonObject();
        upload.addProperty("uploadcode_id", String.valueOf(store.nextId()));
        upload.addProperty("category_reg_id", category);
        upload.addProperty("generate_type", q.get("generate_type"));
        upload.addProperty("status", "pending");
        upload.add("codes", list);
        company.getAsJsonArray("uploads").add(upload);
        JsonObject answer = ok();
        answer.addProperty("uploadcode_id", str(upload, "uploadcode_id"));
        answer.addProperty("count", list.size());
        return answer;
    }

    /** The entries of a seeded list whose key has the value (all without a key). */
    private JsonObject listed(String section, String key, String value) {
        JsonArray list = new JsonArray();
        for (JsonElement e : seed.getAsJsonArray(section)) {
            JsonObject o = e.getAsJsonObject();
            if (key == null || o.has(key) && o.get(key).getAsString().equals(value)) {
                list.add(o.deepCopy());
            }
        }
        if (list.size() == 0) {
            throw new Failure(10006, "未查到相匹配的数据");
        }
        JsonObject answer = ok();
        answer.add("list", list);
        return answer;
    }

    /** A business error, answered as result_code/result_msg. */
    private static final class Failure extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
