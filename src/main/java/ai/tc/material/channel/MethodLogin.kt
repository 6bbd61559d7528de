/*
 * Starts a WeChat or QQ sign-in chosen by the call's "type" argument and reports the outcome to
 * Flutter through onResult as JSON. handleMethodActivity validates the type and passes the
 * activity to Socials.auth, whose callback runs login; login turns the AuthResult into either a
 * bare error code or the package name, auth code, token, open id and login channel.
 */
package ai.tc.material.channel

import ai.tc.material.MainActivity
import ai.tc.material.channel.FlutterChannel.Companion.FLUTTER_ERR
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.model.AuthResult
import com.alibaba.fastjson.JSONObject
import com.cs.core.base.BaseApp
import io.flutter.plugin.common.MethodCall

/**
 * 登录方法
 */
class MethodLogin: BaseMethod() {


    /**
     * 将授权结果返回给 Flutter
     */
    private fun login(authResult: AuthResult?,loginWay:String) {
        // A null result is handled like a failed one, so the reply carries only the error code.
        if(authResult==null||!authResult.isSuccess){
            val result = JSONObject()
            result["code"] = FLUTTER_ERR
            onResult(result.toString())
            return
        }
        val result = JSONObject()
        result["Bundle"] = BaseApp.instance().packageName
        result["AuthCode"]=authResult.authCode
        result["AccessToken"]=authResult.accessToken
        result["OpenId"]=authResult.openId
        result["loginWay"]=loginWay
        result["code"] = FlutterChannel.FLUTTER_SUCCESS
        onResult(result.toString())
    }


    override fun handleMethodActivity(activity: MainActivity, call: MethodCall) {

        val type = call.argument<String>("type")
        if (type.isNullOrEmpty()) {
            val result = JSONObject()
            result["code"] = FlutterChannel.FLUTTER_ERR
            onResult(result)
            return
        }
        // Only "weixin" and "qq" start a sign-in, and "weixin" is reported back with loginWay
        // "wechat"; any other non-empty type gets the error code.
        if (type == "weixin") {
            Socials.auth(activity,SocialsPlatform.Wechat){login(it,"wechat")}
        } else if (type == "qq") {
            Socials.auth(activity,SocialsPlatform.QQ){login(it,"qq")}
        } else {
            val result = JSONObject()
            result["code"] = FLUTTER_ERR
            onResult(result.toString())
        }
    }
}
