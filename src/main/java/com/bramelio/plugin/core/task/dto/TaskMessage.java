package com.bramelio.plugin.core.task.dto;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;

import java.util.HashMap;

/**
 * What a task ended with: its status, the gateway's response code, the error code and message,
 * and the answer's fields.
 */
public class TaskMessage {
	public BASIC_STATUS_CODE status;
	public String respCode;
	public String errorCode;
	public String respMsg;
	public HashMap<String, String> mask;
}
