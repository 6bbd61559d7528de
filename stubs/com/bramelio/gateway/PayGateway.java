package com.bramelio.gateway;

import com.bramelio.plugin.conf.KeyConfig;
import com.bramelio.plugin.core.crypto.RequestEncryptor;
import com.bramelio.plugin.core.crypto.SignVerifier;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the payment gateway (a billing service that can't be had here): a loopback HTTP
 * server for the plugin's init and query paths. It reads requests and signs answers with the
 * plugin's own pack and crypto classes. Every order is unpaid unless markPaid is called.
 */
public class PayGateway {

	private final Set<String> orders = ConcurrentHashMap.newKeySet();

	private final Set<String> paid = ConcurrentHashMap.newKeySet();

	private HttpServer server;

	public PayGateway start() throws Exception {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/plugin/init", exchange -> handle(exchange, true));
		server.createContext("/plugin/query", exchange -> handle(exchange, false));
		server.start();
		return this;
	}

	public String baseUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	public void markPaid(String orderNo) {
		paid.add(orderNo);
	}

	private void handle(HttpExchange exchange, boolean isInit) throws java.io.IOException {
		Map<String, String> fields;
		try {
			String body = read(exchange);
			fields = isInit ? init(body) : query(body);
		} catch (Exception e) {
			fields = error("PE001#报文解析失败");
		}
		answer(exchange, fields);
	}

	private Map<String, String> init(String body) throws Exception {
		String request = new String(RequestEncryptor.decrypt(KeyConfig.getKey(), body), StandardCharsets.UTF_8);
		HashMap<String, String> fields = IPPackDataManager.unpackAlipayisvResp(request);
		String orderNo = fields.get("mhtOrderNo");
		if (!"WP001".equals(fields.get("funcode")) || orderNo == null || orderNo.isEmpty()) {
			return error("PE004#订单号缺失");
		}
		orders.add(orderNo);
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("responseCode", "A001");
		answer.put("mhtOrderNo", orderNo);
		return answer;
	}

	private Map<String, String> query(String body) {
		String orderNo = IPPackDataManager.unpackAlipayisvResp(body).get("mhtOrderNo");
		if (orderNo == null || !orders.contains(orderNo)) {
			return error("PE005#订单不存在");
		}
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("responseCode", "A001");
		answer.put("mhtOrderNo", orderNo);
		answer.put("tradeStatus", paid.contains(orderNo) ? "A001" : "A003");
		return answer;
	}

	private static Map<String, String> error(String message) {
		HashMap<String, String> answer = new HashMap<String, String>();
		answer.put("responseCode", "A002");
		answer.put("responseMsg", message);
		return answer;
	}

	private static String read(HttpExchange exchange) throws java.io.IOException {
		return new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange exchange, Map<String, String> fields) throws java.io.IOException {
		HashMap<String, String> signed = new HashMap<String, String>(fields);
		signed.put("signature", SignVerifier.sign(IPPackDataManager.packToCheckSign(signed), KeyConfig.getKey()));
		byte[] bytes = IPPackDataManager.pack(signed).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
