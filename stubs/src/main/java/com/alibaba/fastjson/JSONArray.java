/*
 * Stand-in for the JSON library's JSONArray, written for the SPAS SDK build: a JSON array over a
 * List with the getters the SDK calls.
 */
package com.alibaba.fastjson;

import com.fasterxml.jackson.annotation.JsonValue;

import java.util.List;

/**
 * Unlike the library's JSONArray, this one does not implement List.
 */
public class JSONArray extends JSON {

    private final List<Object> list;

    JSONArray(List<Object> list) {
        this.list = list;
    }

    @JsonValue
    List<Object> list() {
        return list;
    }

    public int size() {
        return list.size();
    }

    public boolean isEmpty() {
        return list.isEmpty();
    }

    public String getString(int index) {
        return toText(list.get(index));
    }

    public JSONObject getJSONObject(int index) {
        Object value = list.get(index);
        return value == null ? null : JSONObject.of(value);
    }
}
