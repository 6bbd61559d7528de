package com.bramelio.plugin.conf;

/**
 * The merchant's key, shared with the gateway: it encrypts requests and signs answers.
 */
public final class KeyConfig {

	private static final String KEY = "MERCHANT_KEY_001";

	public static String getKey() {
		return KEY;
	}
}
