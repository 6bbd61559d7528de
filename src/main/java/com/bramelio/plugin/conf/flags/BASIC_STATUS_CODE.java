package com.bramelio.plugin.conf.flags;

/**
 * How a task ended.
 */
public enum BASIC_STATUS_CODE {
	HANDLE_SUCCESS("0000"),
	HANDLE_NET_TIME_OUT("0001"),
	HANDLE_ERROR("0002");

	private final String code;

	BASIC_STATUS_CODE(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
