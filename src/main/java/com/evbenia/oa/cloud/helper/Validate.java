/*
 * Null and emptiness checks: isEmpty treats null and an empty String, List or Map as empty, and
 * for any other object compares its toString() result with the empty string.
 */
package com.evbenia.oa.cloud.helper;

import java.util.List;
import java.util.Map;

public final class Validate {

	public final static boolean notNull(Object object) {
		return null != object;
	}

	public final static boolean isEmpty(Object val) {
		if (val == null)
			return true;
		if (val instanceof String)
			return "".equals(val.toString());
		if (val instanceof List)
			return ((List<?>) val).isEmpty();
		if (val instanceof Map<?, ?>)
			return ((Map<?, ?>) val).isEmpty();
		return "".equals(val.toString());
	}
}
