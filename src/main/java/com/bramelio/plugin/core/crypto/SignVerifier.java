package com.bramelio.plugin.core.crypto;

import com.bramelio.plugin.utils.StringUtils;

import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA256 of the text with the merchant's key, as lower-case hex.
 */
public final class SignVerifier {

	public static String sign(String data, String key) {
		try {
			Mac mac = Mac.getInstance("HmacSHA256");
			mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
			StringBuilder hex = new StringBuilder();
			for (byte b : mac.doFinal(data.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static boolean verify(String data, String sign, String key) {
		return !StringUtils.isBlank(sign) && StringUtils.isEquals(sign(data, key), sign);
	}
}
