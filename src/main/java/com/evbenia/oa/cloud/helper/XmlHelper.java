/*
 * Turns a compiled XML resource into a flat key-to-value map by walking its pull-parser events.
 */
package com.evbenia.oa.cloud.helper;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * XML资源帮助类
 */
public final class XmlHelper {

    private XmlHelper() {
    }

    /**
     * 读取 res/xml 中的映射表：每个带 key 属性的元素（如 &lt;item key="doc" value="application/msword"/&gt;）
     * 以 key 为键、value 为值放入结果
     */
    public static Map<String, Object> parseXmlToMap(int xmlRes) {
        Map<String, Object> map = new HashMap<>();
        // Resources come from AppHelper.getContext(), so no Context has to be passed in.
        XmlResourceParser parser = AppHelper.getContext().getResources().getXml(xmlRes);
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Nesting is ignored, and each start tag at any depth counts. A tag without a
                // value attribute stores null, and a repeated key keeps the last value.
                if (event == XmlPullParser.START_TAG) {
                    String key = parser.getAttributeValue(null, "key");
                    if (key != null) {
                        map.put(key, parser.getAttributeValue(null, "value"));
                    }
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error stops the walk and returns the entries read so far rather than
            // failing.
            e.printStackTrace();
        } finally {
            // Closing in finally releases the parser on both the normal path and the error path.
            parser.close();
        }
        return map;
    }
}
