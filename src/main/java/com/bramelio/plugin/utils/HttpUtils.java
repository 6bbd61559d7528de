/*
 * Posts a text body as UTF-8 to a URL with 15-second connect and read timeouts and returns the
 * reply body decoded as UTF-8. A non-200 status or any exception returns the FAILURE string
 * instead of throwing, so callers compare the result against that constant.
 */
package com.bramelio.plugin.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {

	/**
	 * What post answers when the exchange fails; BaseResponseTask.postWithRetry tests for it.
	 */
	public static final String FAILURE = "中小开发者HTTPS服务通讯失败";

	public static String post(String url, String data) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/plain;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(data.getBytes(StandardCharsets.UTF_8));
			out.close();
			// Only exactly 200 counts, so another 2xx such as 204 also answers FAILURE.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return FAILURE;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[2048];
			int read;
			while ((read = in.read(buffer)) != -1) {
				body.write(buffer, 0, read);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			return FAILURE;
		} finally {
			// This runs on every return, including the FAILURE ones; connection stays null only
			// when the URL cannot be opened.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
