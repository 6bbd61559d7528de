package com.bramelio.plugin.conf;

/**
 * The gateway's addresses: a base URL, which setBaseUrl changes, and a path for each request.
 */
public final class UrlConfig {

	private static String baseUrl = "https://pay.example/";

	public static void setBaseUrl(String url) {
		baseUrl = url.endsWith("/") ? url : url + "/";
	}

	public static String getInitUrl() {
		return baseUrl + "plugin/init";
	}

	public static String getQueryUrl() {
		return baseUrl + "plugin/query";
	}
}
