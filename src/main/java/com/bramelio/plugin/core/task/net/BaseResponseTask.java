/*
 * Runs one network request and turns its reply into a TaskMessage. execute shows a progress text,
 * gets the raw reply from the subclass's send, unpacks it into a field map through the shared
 * pack-data manager, and returns a timeout, error or success result. Each builder fills and
 * returns the single TaskMessage made in the constructor, so every call on one task instance hands
 * back the same object. postWithRetry is an HTTP helper that subclasses can call from send.
 */
package com.bramelio.plugin.core.task.net;

import android.text.TextUtils;

import com.bramelio.plugin.conf.flags.BASIC_STATUS_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_STATUS_CODE;
import com.bramelio.plugin.core.task.TaskContext;
import com.bramelio.plugin.core.task.net.executor.TaskExecutor;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.utils.HttpUtils;

import java.net.URLDecoder;
import java.util.HashMap;

public abstract class BaseResponseTask implements TaskExecutor {
	
	private TaskMessage message = null;
	
	protected IPPackDataManager packDataManager = null;
	
	protected TaskContext taskContext;
	
	public BaseResponseTask(TaskContext taskContext){
		this.taskContext = taskContext;
		message = new TaskMessage();
		packDataManager = IPPackDataManager.getInstance();
	}
	
	@Override
	public TaskMessage execute(String... params) {
		taskContext.showProgress("订单处理中...");
		String rawResponse = send(params);
		// A null reply from send means nothing arrived, so unpacking is skipped and the timeout
		// result is returned.
		if(rawResponse == null) return buildTimeoutMessage();
		HashMap<String, String> responseData = packDataManager.unpackBramelioResp(rawResponse);
		if(isErrorResponse(responseData)) return buildErrorMessage(responseData);
		return buildSuccessMessage(responseData);
	}

	/**
	 * Sends the request and returns the raw response, or null when no response was received.
	 */
	public abstract String send(String... params);

	
	public final TaskMessage buildSuccessMessage(HashMap<String, String > responseData){
		String responseCode = responseData.get("responseCode");
		message.status = BASIC_STATUS_CODE.HANDLE_SUCCESS;
		message.respCode = responseCode;
		message.mask = responseData;
		return message;
	}
	
	public boolean isErrorResponse(HashMap<String, String> responseData){
		String responseCode = responseData.get("responseCode");
		// Any responseCode other than the success enum's code counts as an error, including an
		// empty string.
		return !responseCode.equals(BRAMELIO_STATUS_CODE.SUCCESS.getCode());
	}
	
	public final TaskMessage buildTimeoutMessage(){
		message.status = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT;
		message.respCode = BASIC_STATUS_CODE.HANDLE_NET_TIME_OUT.getCode();
		message.errorCode = "PE002";
		message.respMsg = "网络通讯超时";
		return message;
	}
	
	/**
	 * Splits a message of the form "code#message" into its two parts.
	 */
	private static String[] parseErrorPair(String responseCode, String responseMsg){
		// When the message has no "#" but a code exists, the code is put in front. For example,
		// code "E1" with message "bad" becomes "E1#bad" and splits to {"E1","bad"}.
		if(!responseMsg.contains("#") && !TextUtils.isEmpty(responseCode)){
			responseMsg = responseCode + "#" + responseMsg;
		}
		String[] strs = responseMsg.split("#");
		// Only an exact two-part split is accepted. "A#b#c", or a bare "oops" with an empty code,
		// falls back to {PE011 name, whole message}.
		if(strs.length == 2) return strs;
		return new String[]{BRAMELIO_ERROR_CODE.PE011.name(), responseMsg};
	}
	
	public String postWithRetry(String url, String data){
		String resp_data = null;
		int retryTimes = 0;
		// With retryTimes at 0 the loop makes one attempt, and this bound alone sets how many
		// attempts are made.
		for(int i = 0; i <= retryTimes; i++){
			LogUtils.i("url = "+url+"     data = "+data);
			resp_data = HttpUtils.post(url, data);
			// The failure text is treated like a null reply, so the loop moves on to logging and
			// the pause.
			if(resp_data != null && !resp_data.equals("中小开发者HTTPS服务通讯失败")) {
				LogUtils.i("接收到原报文: " + resp_data);
				break;
			}
			LogUtils.i("重发消息次数:"+(i+1));
			// A one-second pause follows each failed attempt, even when no further attempt comes.
			// An interruption is passed to the merchant route manager and the loop carries on.
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				//商户接入入口
				MerchantRouteManager.getInstance().callMerchantThrowable(e);
			}
		}
		// After this step callers only see null, both for a missing reply and for the failure
		// text.
		if("中小开发者HTTPS服务通讯失败".equals(resp_data)) resp_data = null;
		
		return resp_data;
	}
	
	public final TaskMessage buildErrorMessage(HashMap<String,String> responseData){
		String responseCode = responseData.get("responseCode");
		String[] responseErrors = null;
		String errorCode = null;
		String errorMessage = null;
		boolean errorCodeExists = responseCode.equals("A002") ?
				responseData.containsKey("responseMsg") :
				responseData.containsKey("responseMsg");
		if(errorCodeExists){
			// responseMsg is URL-decoded before splitting, so an encoded separator (%23) counts as
			// "#".
			responseErrors = parseErrorPair(responseCode,
					URLDecoder.decode(responseData.get("responseMsg")));
			errorCode = responseErrors[0];
			errorMessage = responseErrors[1];
		}else{
			// Without responseMsg the result is PE011 with a fixed unknown-error text.
			errorCode = BRAMELIO_ERROR_CODE.PE011.name();
			errorMessage = "未知错误";
		}
		
		message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
		message.respCode = responseCode;
		message.errorCode = errorCode;
		message.respMsg = errorMessage;
		// mask keeps the whole unpacked map for callers, as in the success case.
		message.mask = responseData;
		return message;
	}
	
	/**
	 * Used for failures found locally rather than sent by the server. respCode is the generic
	 * handle-error code, and mask keeps whatever an earlier builder set.
	 */
	public final TaskMessage buildCodedError(String errorCode, String errorMessage){
		message.status = BASIC_STATUS_CODE.HANDLE_ERROR;
		message.respCode = BASIC_STATUS_CODE.HANDLE_ERROR.getCode();
		message.errorCode = errorCode;
		message.respMsg = errorMessage;
		return message;
	}
	
}
