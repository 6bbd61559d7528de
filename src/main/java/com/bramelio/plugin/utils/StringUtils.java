/*
 * Null-tolerant checks: null counts as blank, and two nulls count as equal.
 */
package com.bramelio.plugin.utils;

public final class StringUtils {

	public static boolean isBlank(String text) {
		return text == null || text.trim().isEmpty();
	}

	public static boolean isEquals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}
}
