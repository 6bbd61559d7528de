/*
 * Runs a payment for Flutter from three required arguments and reports one JSON result through
 * onResult. The Base64 payload is decoded to UTF-8 text and then routed by payWay. An "i-" prefix
 * sends it through the activity's plugin, with a receiver that maps response codes to success or
 * error messages. Any other value goes to Socials.pay for WeChat or Alipay. The WXPayEntryActivity
 * flag is set on every call to record which route is in use.
 */
package ai.tc.material.channel

import ai.tc.material.MainActivity
import ai.tc.material.channel.FlutterChannel.Companion.FLUTTER_ERR
import ai.tc.material.channel.FlutterChannel.Companion.FLUTTER_SUCCESS
import ai.tc.material.pay.WXPayEntryActivity
import android.util.Base64
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import com.alibaba.fastjson.JSONObject
import com.bramelio.plugin.manager.route.dto.ResponseParams
import com.bramelio.plugin.manager.route.impl.ReceivePayResult
import io.flutter.plugin.common.MethodCall

/**
 * 支付方法
 */
class MethodPay: BaseMethod() {

    override fun handleMethodActivity(activity: MainActivity, call: MethodCall) {
        val payWay = call.argument<String>("payWay")
        val orderId = call.argument<String>("orderId")
        val payString = call.argument<String>("payString")
        // If any argument is missing or empty, the call ends with just the error code and no
        // payment is started.
        if(payWay.isNullOrEmpty() || orderId.isNullOrEmpty() || payString.isNullOrEmpty()){
            val result = JSONObject()
            result["code"] = FLUTTER_ERR
            onResult(result.toString())
            return
        }
        // Decoding happens before routing, so both branches receive the same decoded text; input
        // that is not valid Base64 makes Base64.decode throw before any result is sent.
        val byte = Base64.decode(payString,Base64.DEFAULT)
        val answer = String(byte, charset("utf-8"))

        // The flag is cleared on every call so that a value left true by an earlier plugin payment
        // does not carry over to a WeChat or Alipay payment.
        WXPayEntryActivity.setBramelioPay(false)
        // "i-" 前缀的支付方式走现在支付插件
        if (payWay.startsWith("i-")){
            WXPayEntryActivity.setBramelioPay(true)
            activity.bramelioPlugin().setCallResultReceiver(object : ReceivePayResult {
                override fun onBramelioTransResult(args: ResponseParams) {
                    val respCode = args.respCode
                    val respMsg = args.respMsg
                    // Only "00" yields success. "01" adds respMsg to its message, and "03" and any
                    // unlisted code share the same message.
                    when (respCode) {
                        "00" -> {
                            val result = JSONObject()
                            result["code"] = FLUTTER_SUCCESS
                            onResult(result.toString())
                        }
                        "01" -> {
                            val result = JSONObject()
                            result["code"] = FLUTTER_ERR
                            result["msg"] = "交易失败,失败原因$respMsg"
                            onResult(result.toString())
                        }
                        "02" -> {
                            val result = JSONObject()
                            result["code"] = FLUTTER_ERR
                            result["msg"] = "放弃支付"
                            onResult(result.toString())
                        }
                        "03" -> {
                            val result = JSONObject()
                            result["code"] = FLUTTER_ERR
                            result["msg"] = "未知交易行为"
                            onResult(result.toString())
                        }
                        else -> {
                            val result = JSONObject()
                            result["code"] = FLUTTER_ERR
                            result["msg"] = "未知交易行为"
                            onResult(result.toString())
                        }
                    }
                }

                // A plugin failure reports a fixed message, and the throwable is not passed on.
                override fun onPluginError(e: Throwable?) {
                    val result = JSONObject()
                    result["code"] = FLUTTER_ERR
                    result["msg"] = "交易异常"
                    onResult(result.toString())
                }

            }).pay(answer)
        }
        else{
            // The match ignores case, so "WeChat" selects WeChat, while every other value, for
            // example "alipay" or "card", falls through to Alipay.
            val p = if(payWay.equals("wechat",true)) SocialsPlatform.Wechat else SocialsPlatform.Alipay
            Socials.pay(activity,p,answer) {
                if (it.isSuccess) {
                    val result = JSONObject()
                    result["code"] = FLUTTER_SUCCESS
                    onResult(result.toString())
                } else {
                    val result = JSONObject()
                    result["code"] = FLUTTER_ERR
                    // Falls back to a fixed text when the result's message is empty, so the error
                    // reply always carries a message.
                    result["msg"] = if(it.message().isEmpty())"支付失败" else it.message()
                    onResult(result.toString())
                }
            }
        }
    }
}
