/*
 * A single shared instance holds at most one ReceivePayResult. setReceiver stores it and replaces
 * any receiver that was not yet answered. Each callMerchant method takes and clears the receiver
 * before calling it, so a stored receiver hears at most one result or error, and calls made with
 * none stored are dropped.
 */
package com.bramelio.plugin.manager.route;

import com.bramelio.plugin.manager.route.dto.ResponseParams;
import com.bramelio.plugin.manager.route.impl.ReceivePayResult;

/**
 * Holds the merchant's receiver; a payment answers it once, with a result or an error.
 */
public final class MerchantRouteManager {

	private static final MerchantRouteManager instance = new MerchantRouteManager();

	private ReceivePayResult receiver;

	public static MerchantRouteManager getInstance() {
		return instance;
	}

	public synchronized void setReceiver(ReceivePayResult receiver) {
		this.receiver = receiver;
	}

	/**
	 * Reading and clearing under one lock keeps two concurrent answers from both reaching the
	 * receiver.
	 */
	private synchronized ReceivePayResult takeReceiver() {
		ReceivePayResult current = receiver;
		receiver = null;
		return current;
	}

	public void callMerchantThrowable(Throwable e) {
		ReceivePayResult current = takeReceiver();
		if (current != null) {
			current.onPluginError(e);
		}
	}

	public void callMerchantResult(ResponseParams params) {
		ReceivePayResult current = takeReceiver();
		if (current != null) {
			current.onBramelioTransResult(params);
		}
	}
}
