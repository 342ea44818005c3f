/*
 * Pins down how JsonBuilder treats bad input. Its builder factories fall back to an empty object
 * or array, while the parse and convert methods throw JSONException on malformed text. It runs
 * under Robolectric without the app's base test case, so no sign-in or server is involved. The
 * checks also fix an identity rule: a JSONObject or JSONArray passed in is returned as the same
 * instance.
 */
package com.evbenia.oa.cloud.helper;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class JsonBuilderTest {

    @Test
    public void buildersFallBackToEmptyOnBadInput() {
        JSONObject given = new JSONObject();
        // create(JSONObject) wraps the given object, so put writes into it and build returns that
        // same instance.
        assertSame(given, JsonBuilder.create(given).put("a", 1).build());
        assertEquals(1, given.get("a"));
        assertEquals("{}", JsonBuilder.create((JSONObject) null).build().toJSONString());
        // Empty text and non-JSON text both give an empty object instead of an exception.
        assertEquals("{}", JsonBuilder.create("").build().toJSONString());
        assertEquals("{}", JsonBuilder.create("不是 JSON").build().toJSONString());
        JsonBuilder parsed = JsonBuilder.create("{\"id\":\"7\",\"n\":2}");
        assertEquals("7", parsed.get("id"));
        // getObject converts the stored value to the requested type, here the number 2 to Integer.
        assertEquals(Integer.valueOf(2), parsed.getObject("n", Integer.class));

        // 数组构建器：错误文本得到空数组，不含对象
        assertTrue(JsonBuilder.createArray("[1,").jsonArray.isEmpty());
        // Malformed array text above gives an empty array, while well-formed text keeps its two
        // elements.
        assertEquals(2, JsonBuilder.createArray("[1,2]").jsonArray.size());
        assertTrue(JsonBuilder.createArray((JSONArray) null).jsonArray.isEmpty());
        // With no arguments, build() returns null rather than an empty array.
        assertNull(JsonBuilder.createArray().build());
    }

    @Test
    public void parseAndConvertRules() {
        JSONObject json = new JSONObject();
        // Unlike the builders, parseJsonObject returns an existing JSONObject as is, gives {} for
        // null and parses CharSequence text such as a StringBuilder, but throws on bad text.
        assertSame(json, JsonBuilder.parseJsonObject(json));
        assertEquals("{}", JsonBuilder.parseJsonObject(null).toJSONString());
        assertEquals("b", JsonBuilder.parseJsonObject("{\"a\":\"b\"}").getString("a"));
        assertEquals("b", JsonBuilder.parseJsonObject(new StringBuilder("{\"a\":\"b\"}")).getString("a"));
        assertThrows(JSONException.class, () -> JsonBuilder.parseJsonObject("{a"));

        JSONArray array = new JSONArray();
        assertSame(array, JsonBuilder.parseJsonArray(array));
        assertTrue(JsonBuilder.parseJsonArray(null).isEmpty());
        // A plain Java list is converted into a two-element JSON array.
        assertEquals(2, JsonBuilder.parseJsonArray(Arrays.asList(1, 2)).size());
        assertThrows(JSONException.class, () -> JsonBuilder.parseJsonArray("[1,"));

        // 文件选择结果等 JSON 文本转为列表；解析错误抛给调用方
        List<String> files = JsonBuilder.convertToList("[\"/a.doc\",\"/b.png\"]", String.class);
        assertEquals(Arrays.asList("/a.doc", "/b.png"), files);
        List<String> none = JsonBuilder.convertToList((JSONArray) null, String.class);
        // The list returned for null input accepts add, so callers may fill it.
        none.add("可修改");
        assertEquals(1, none.size());
        assertThrows(JSONException.class, () -> JsonBuilder.convertToList("[\"a\"", String.class));
    }
}
