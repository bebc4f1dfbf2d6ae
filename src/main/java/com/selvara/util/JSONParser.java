package com.selvara.util;

import com.google.gson.Gson;

import java.util.Map;

/**
 * JSON 工具
 */
public class JSONParser {

    private JSONParser() {
    }

    /**
     * The map as a JSON object, e.g. {"tel":"","imsi":"","imei":""}. Entries with a null value
     * are left out; a null map gives "{}".
     */
    public static String createJsonString(Map<String, ?> map) {
        if (map == null) {
            return "{}";
        }
        return new Gson().toJson(map);
    }
}
