package com.bramelio.plugin.manager.route.dto;

/**
 * The pay result for the merchant: 00 paid, 01 failed (with the reason), 02 not paid, 03 unknown.
 */
public class ResponseParams {
	public String respCode;
	public String respMsg;

	public ResponseParams(String respCode, String respMsg) {
		this.respCode = respCode;
		this.respMsg = respMsg;
	}
}
