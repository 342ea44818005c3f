/*
 * Wraps a fastjson JSONObject (or a JSONArray) behind static factories, so callers can chain put
 * calls and then take the object with build. Static helpers also turn any value into a JSONObject
 * or JSONArray, and turn a JSON array into a typed List. The object factories fall back to an
 * empty JSONObject for null, empty or unparsable input. Array builders fill jsonArray and leave
 * json null, so put, get, getObject and build apply to object builders only.
 */
package com.evbenia.oa.cloud.helper;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * json创建帮助类
 */
public final class JsonBuilder {

    /**
     * Target of put, get and getObject, and the value build returns; it stays null for builders
     * made by createArray.
     */
    JSONObject json;

    /**
     * json数组时
     */
    JSONArray jsonArray;

    private JsonBuilder() {
        json = new JSONObject();
    }

    private JsonBuilder(JSONObject json) {
        this.json = json == null ? new JSONObject() : json;
    }

    /**
     * Malformed text is swallowed and gives an empty object instead of an exception.
     */
    private JsonBuilder(String text) {
        try {
            json = TextUtils.isEmpty(text) ? new JSONObject() : JSONObject.parseObject(text);
        } catch (Exception e) {
            json = new JSONObject();
        }
    }

    /**
     * json数组
     */
    private JsonBuilder(JSONArray array) {
        this.jsonArray = array == null ? new JSONArray() : array;
    }

    /**
     * new JsonBuilder
     */
    public final static JsonBuilder create() {
        return new JsonBuilder();
    }

    /**
     * new JsonBuilder
     */
    public final static JsonBuilder create(JSONObject json) {
        return new JsonBuilder(json);
    }

    /**
     * new JsonBuilder
     */
    public final static JsonBuilder create(String text) {
        return new JsonBuilder(text);
    }

    public final static JsonBuilder createArray() {
        return new JsonBuilder(new JSONArray());
    }

    public final static JsonBuilder createArray(JSONArray array) {
        return new JsonBuilder(array);
    }

    public final static JsonBuilder createArray(String text) {
        try {
            // Empty text is parsed as "[]", and any parse failure gives a builder holding a new
            // empty array.
            return new JsonBuilder(JSONArray.parseArray(TextUtils.isEmpty(text) ? "[]" : text));
        } catch (Exception e) {
            return JsonBuilder.createArray();
        }
    }

    /**
     * Unlike the create factories, this parses without catching, so malformed text throws
     * fastjson's exception. Any other non-null value is parsed from its toString output.
     */
    public final static JSONObject parseJsonObject(Object val) {
        if (val == null) {
            return new JSONObject();
        }
        if (val instanceof JSONObject) {
            return (JSONObject) val;
        }
        if (val instanceof String) {
            return JSONObject.parseObject((String) val);
        }
        if (val instanceof Object) {
            return JSONObject.parseObject(val.toString());
        }
        return new JSONObject();
    }

    /**
     * Mirrors parseJsonObject for arrays: null gives an empty array and malformed text throws.
     */
    public final static JSONArray parseJsonArray(Object val) {
        if (val == null) {
            return new JSONArray();
        }
        if (val instanceof JSONArray) {
            return (JSONArray) val;
        }
        if (val instanceof String) {
            return JSONArray.parseArray((String) val);
        }
        if (val instanceof Object) {
            return JSONArray.parseArray(val.toString());
        }
        return new JSONArray();
    }

    public JSONObject build() {
        return json;
    }

    /**
     * 放值
     */
    public JsonBuilder put(String key, Object value) {
        json.put(key, value);
        return this;
    }

    public Object get(String key) {
        return json.get(key);
    }

    public <T> T getObject(String key, Class<T> clazz) {
        return json.getObject(key, clazz);
    }

    /**
     * Each element is converted with getObject(i, clazz). A null or empty array returns a new
     * empty list that the caller may modify.
     */
    public static <T> List<T> convertToList(JSONArray jsonArray, Class<T> clazz) {
        List<T> items = new ArrayList<>();
        if (jsonArray == null || jsonArray.isEmpty()) {
            return items;
        }
        int len = jsonArray.size();
        for (int i = 0; i < len; i++) {
            items.add(jsonArray.getObject(i, clazz));
        }

        return items;
    }

    public static <T> List<T> convertToList(String text, Class<T> clazz) {
        // Parsing is not guarded, so malformed text throws before any conversion happens.
        JSONArray jsonArray = JSONArray.parseArray(text);
        return convertToList(jsonArray, clazz);
    }
}
