/*
 * Stand-in for the JSON library's JSON class, written for the SPAS SDK build: the parse methods
 * the SDK calls, handed on to jackson-databind. "null" parses to null; typed results keep the
 * requested concrete classes.
 */
package com.alibaba.fastjson;

import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class JSON {

    static final ObjectMapper MAPPER = new ObjectMapper();

    public static JSONObject parseObject(String text) {
        Object value = parse(text, MAPPER.constructType(Object.class));
        return value == null ? null : JSONObject.of(value);
    }

    public static <T> T parseObject(String text, TypeReference<T> type) {
        return parse(text, MAPPER.getTypeFactory().constructType(type.getType()));
    }

    public static JSONArray parseArray(String text) {
        List<Object> list = parse(text, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, Object.class));
        return list == null ? null : new JSONArray(list);
    }

    public static <T> List<T> parseArray(String text, Class<T> clazz) {
        return parse(text, MAPPER.getTypeFactory().constructCollectionType(ArrayList.class, clazz));
    }

    public String toJSONString() {
        try {
            return MAPPER.writeValueAsString(this);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return toJSONString();
    }

    private static <T> T parse(String text, JavaType type) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return MAPPER.readValue(text, type);
        } catch (Exception e) {
            // fastjson throws its own JSONException on bad text, whereas this stub throws
            // IllegalArgumentException.
            throw new IllegalArgumentException("JSON parse error: " + e.getMessage(), e);
        }
    }

    static String toText(Object value) {
        if (value == null || value instanceof String) {
            return (String) value;
        }
        if (value instanceof Map || value instanceof List || value instanceof JSON) {
            try {
                return MAPPER.writeValueAsString(value);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return value.toString();
    }
}
