/*
 * Gives a one-call factory for an empty HashMap whose key and value types are inferred from the
 * assignment target.
 */
package com.evbenia.oa.cloud.helper;

import java.util.HashMap;

/**
 * 集合帮助类
 */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    public static <K, V> HashMap<K, V> newHashMap() {
        return new HashMap<>();
    }
}
