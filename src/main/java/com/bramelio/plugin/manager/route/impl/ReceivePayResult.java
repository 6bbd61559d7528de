package com.bramelio.plugin.manager.route.impl;

import com.bramelio.plugin.manager.route.dto.ResponseParams;

/**
 * The merchant's receiver of one payment's answer.
 */
public interface ReceivePayResult {

	void onBramelioTransResult(ResponseParams args);

	void onPluginError(Throwable e);
}
