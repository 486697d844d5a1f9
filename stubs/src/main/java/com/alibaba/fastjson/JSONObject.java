/*
 * Stand-in for the JSON library's JSONObject, written for the SPAS SDK build: a JSON object
 * over a LinkedHashMap with the getters the SDK calls; jackson-databind writes it.
 */
package com.alibaba.fastjson;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JSONObject extends JSON {

    private final Map<String, Object> map;

    public JSONObject() {
        this(new LinkedHashMap<String, Object>());
    }

    private JSONObject(Map<String, Object> map) {
        this.map = map;
    }

    @SuppressWarnings("unchecked")
    static JSONObject of(Object value) {
        if (value instanceof JSONObject) {
            return (JSONObject) value;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<String, Object>) value);
        }
        throw new IllegalArgumentException("not a JSON object: " + value);
    }

    @JsonValue
    Map<String, Object> map() {
        return map;
    }

    public Object put(String key, Object value) {
        return map.put(key, value);
    }

    public boolean containsKey(Object key) {
        return map.containsKey(key);
    }

    public String getString(String key) {
        return toText(map.get(key));
    }

    public boolean getBooleanValue(String key) {
        Object value = map.get(key);
        // The number 1 and the text "1" give false here, whereas fastjson's getBooleanValue gives
        // true.
        return value instanceof Boolean ? (Boolean) value : value != null && Boolean.parseBoolean(value.toString());
    }

    public long getLongValue(String key) {
        Object value = map.get(key);
        if (value == null) {
            return 0;
        }
        // Empty text throws NumberFormatException here, whereas fastjson gives 0.
        return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString().trim());
    }

    public JSONObject getJSONObject(String key) {
        Object value = map.get(key);
        return value == null ? null : value instanceof String ? parseObject((String) value) : of(value);
    }

    @SuppressWarnings("unchecked")
    public JSONArray getJSONArray(String key) {
        Object value = map.get(key);
        if (value == null || value instanceof JSONArray) {
            return (JSONArray) value;
        }
        return value instanceof String ? parseArray((String) value) : new JSONArray((List<Object>) value);
    }
}
