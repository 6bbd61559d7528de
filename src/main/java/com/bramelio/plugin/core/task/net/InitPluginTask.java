/*
 * Runs the plugin-initialisation request on its own path instead of the base flow built on send.
 * It packs the JSON argument, encrypts it with the configured key and posts it through
 * postWithRetry. When a reply arrives, it unpacks the fields, checks their signature, and only
 * then reads the response code. A blank reply, a failed signature and any thrown Throwable each
 * map to a fixed result, so execute always returns a TaskMessage.
 */
package com.bramelio.plugin.core.task.net;

import com.bramelio.plugin.conf.ErrorReporter;
import com.bramelio.plugin.conf.KeyConfig;
import com.bramelio.plugin.conf.UrlConfig;
import com.bramelio.plugin.conf.flags.BRAMELIO_ERROR_CODE;
import com.bramelio.plugin.conf.flags.BRAMELIO_STATUS_CODE;
import com.bramelio.plugin.core.crypto.RequestEncryptor;
import com.bramelio.plugin.core.crypto.SignVerifier;
import com.bramelio.plugin.core.task.TaskContext;
import com.bramelio.plugin.core.task.dto.TaskMessage;
import com.bramelio.plugin.log.LogUtils;
import com.bramelio.plugin.manager.pack.IPPackDataManager;
import com.bramelio.plugin.manager.route.MerchantRouteManager;
import com.bramelio.plugin.utils.StringUtils;

import java.util.HashMap;

public final class InitPluginTask extends BaseResponseTask {

	public InitPluginTask(TaskContext taskContext) {
		super(taskContext);
	}

	/**
	 * Unlike the base execute, this shows no progress text and never calls send.
	 */
	@Override
	public final TaskMessage execute(String... params) {
			
		try{
            // params needs at least one element. An empty array throws here and is caught below,
            // giving a timeout result.
            String paramJsonStr = params[0];
            LogUtils.i("调用了SK001接口");
            String rawtext = IPPackDataManager.packToWP001InitPlugin(paramJsonStr);
            LogUtils.i(rawtext);
            String enData = RequestEncryptor.encrypt(KeyConfig.getKey(), rawtext.getBytes());
            LogUtils.i("请求的原始报文 = " + enData);
            String responseText = postWithRetry(UrlConfig.getInitUrl(), enData);
            TaskMessage taskMessage = null;
            // Blank counts the same as null, and postWithRetry has already turned the failure text
            // into null.
            if(StringUtils.isBlank(responseText))
            {
            	taskMessage=buildTimeoutMessage();
            }
            else
            {
                HashMap<String, String> responseData =
                		IPPackDataManager.unpackAlipayisvResp(responseText);
                taskMessage =verifySign(responseData, responseText);
            }
            return taskMessage;   
		}catch (Throwable e) {
			//商户接入入口
			MerchantRouteManager.getInstance().callMerchantThrowable(e);
			// Any failure, including encryption or unpacking errors, goes to the merchant callback
			// and the error reporter. The caller then gets a timeout result.
			e.printStackTrace();
			ErrorReporter.report(e);
			return buildTimeoutMessage();
		}
	}
	
	private TaskMessage verifySign(HashMap<String, String> responseData, String responseText) {

        // The signature is checked over a string rebuilt from the unpacked fields, not over the
        // raw reply text.
        String responseDataStr = IPPackDataManager.packToCheckSign(responseData);
        LogUtils.i("验签的报文 = "+ responseDataStr);
        String sign = responseData.get("signature");
        if (SignVerifier.verify(responseDataStr, sign, 
        		KeyConfig.getKey())){
            LogUtils.i("收到的报文 = " + responseText);
            String responseCode = responseData.get("responseCode");
            // This is reached only after the signature passes. A non-success code then goes to
            // buildErrorMessage.
            if (!StringUtils.isEquals(BRAMELIO_STATUS_CODE.SUCCESS.getCode(), responseCode)) {
                return buildErrorMessage(responseData);
            }
            return buildSuccessMessage(responseData);
        }
        // A signature mismatch gives PE011 with its enum message, whatever the response code was.
        return buildCodedError(BRAMELIO_ERROR_CODE.PE011.name(), BRAMELIO_ERROR_CODE.PE011.getErrorMsg());
    }
	
	@Override
	public final String send(String... params) {
		// Returns null only to satisfy the abstract method, because the overridden execute never
		// calls it.
		return null;
	}
}
