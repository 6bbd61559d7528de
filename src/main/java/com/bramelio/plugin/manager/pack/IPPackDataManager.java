package com.bramelio.plugin.manager.pack;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Packs requests for the gateway and unpacks its answers; both are k=v pairs joined by '&', with
 * URL-encoded values.
 */
public final class IPPackDataManager {

	/**
	 * Eager singleton; the static helpers below work without it.
	 */
	private static final IPPackDataManager instance = new IPPackDataManager();

	public static IPPackDataManager getInstance() {
		return instance;
	}

	public HashMap<String, String> unpackBramelioResp(String text) {
		return unpackAlipayisvResp(text);
	}

	public static HashMap<String, String> unpackAlipayisvResp(String text) {
		HashMap<String, String> fields = new HashMap<String, String>();
		// Pairs without '=' or with an empty key are skipped, and a repeated key keeps its last
		// value. Only the first '=' splits, so "a=1&b&=x&a=%20" gives {a=" "}, and an empty text
		// gives an empty map.
		for (String pair : text.split("&")) {
			int index = pair.indexOf('=');
			if (index > 0) {
				// A malformed escape such as a lone '%' surfaces as IllegalStateException; '+'
				// decodes to a space.
				fields.put(pair.substring(0, index), decode(pair.substring(index + 1)));
			}
		}
		return fields;
	}

	/**
	 * The init request: funcode WP001, then every field of the order JSON.
	 */
	public static String packToWP001InitPlugin(String json) throws Exception {
		JSONObject order = new JSONObject(json);
		// TreeMap sorts the order's keys; funcode is put ahead of them, outside that sort.
		TreeMap<String, String> fields = new TreeMap<String, String>();
		Iterator<String> keys = order.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			fields.put(key, order.getString(key));
		}
		return "funcode=WP001&" + pack(fields);
	}

	/**
	 * The text that the signature covers: every field but the signature, sorted by key.
	 */
	public static String packToCheckSign(HashMap<String, String> fields) {
		// Keys sort in String order, so uppercase letters come before lowercase ones.
		TreeMap<String, String> sorted = new TreeMap<String, String>(fields);
		sorted.remove("signature");
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (builder.length() > 0) builder.append('&');
			// Values go in raw, not URL-encoded as in pack: {b=2, a=1, signature=s} gives
			// "a=1&b=2".
			builder.append(entry.getKey()).append('=').append(entry.getValue());
		}
		return builder.toString();
	}

	public static String pack(Map<String, String> fields) {
		StringBuilder builder = new StringBuilder();
		for (Map.Entry<String, String> entry : fields.entrySet()) {
			if (builder.length() > 0) builder.append('&');
			// {a="x y", b="&"} gives "a=x+y&b=%26" and an empty map gives "". The order is the
			// map's own.
			builder.append(entry.getKey()).append('=').append(encode(entry.getValue()));
		}
		return builder.toString();
	}

	private static String encode(String value) {
		try {
			// UTF-8 is always supported; the catch also wraps the NullPointerException that a null
			// value raises.
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
