/*
 * Connects the app's social plugin framework to the WeChat Open SDK for login, payment, sharing
 * and opening a customer-service chat. register builds and registers the SDK API object only when
 * agree is true, and the actions here check that object and fail when it is absent. Login, pay and
 * share store their callback in one of three fields only after the SDK accepts the request. The
 * result arrives later, when a host component passes intents to handleIntent and forwards SDK
 * responses to onResp, which dispatches by response type to a handler that invokes and clears the
 * matching callback. release flushes pending callbacks with a cancellation result.
 */
package cdp.modules.wechat

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.SocialsPlugin
import cdp.platform.core.socials.model.AuthResult
import cdp.platform.core.socials.model.PayResult
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareResult
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class WechatProvider : SocialsPlugin() {
    /**
     * Null until register runs with agree true; until then setup and initialize return false and
     * login, pay and share report failure.
     */
    private var wxApi: IWXAPI? = null
    /**
     * login, pay and share read this through setup(app), so calling them before register throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var app: Application
    /**
     * One pending slot per kind: a second pay sent before the first response replaces the earlier
     * callback, which is then never invoked.
     */
    private var payCallback: ((PayResult) -> Unit)? = null
    private var authCallback: ((AuthResult) -> Unit)? = null
    private var shareCallback: ((ShareResult) -> Unit)? = null

    override val platform: SocialsPlatform
        get() = SocialsPlatform.Wechat

    /**
     * With agree false the application is kept but no API is created, so later actions fail.
     */
    override fun register(app: Application, agree: Boolean) {
        super.register(app, agree)
        this.app = app
        if (agree) {
            registerWxApi(app)
        }
    }

    /**
     * Each handler treats a null response as a cancellation, so pending callers receive code -2
     * and the slots are cleared.
     */
    override fun release() {
        if (payCallback != null) {
            onPayResponse(null)
        }
        if (authCallback != null) {
            onAuthResponse(null)
        }
        if (shareCallback != null) {
            onShareResponse(null)
        }
    }

    /**
     * True only when the WeChat app is installed; login, pay and share use this as a precondition.
     */
    override fun setup(app: Application): Boolean {
        return wxApi?.isWXAppInstalled ?: false
    }

    override fun initialize(app: Application): Boolean {
        return wxApi?.openWXApp() ?: false
    }

    override fun handleIntentData(activity: Activity?, data: String): Boolean {
        wxApi?.let {
            // Below the SDK's customer-service support level the request is not sent.
            if (it.wxAppSupportAPI >= com.tencent.mm.opensdk.constants.Build.SUPPORT_OPEN_CUSTOMER_SERVICE_CHAT) {
                // data has the form "corpId@url"
                val info = data.split("@")
                // A string with no "@" yields one part and is rejected.
                if (info.size < 2) {
                    return false
                }
                val req = WXOpenCustomerServiceChat.Req()
                req.corpId = info[0]
                req.url = info[1]
                return it.sendReq(req)
            }
        }
        return false
    }

    override fun login(activity: Activity?, callback: (AuthResult) -> Unit) {
        wxApi?.let {
            // Any failure, including a refused send, reports code -3 at once and leaves
            // authCallback unchanged.
            if (setup(app)) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                if (it.sendReq(req)) {
                    // Stored only after sendReq succeeds, so onAuthResponse can invoke it later
                    // with the authorization code.
                    authCallback = callback
                    return
                }
                callback(AuthResult(success = false, code = -3, message = "授权失败"))
                return
            }
        }
        callback(AuthResult(success = false, code = -3, message = "授权失败"))
    }

    /**
     * payString must be JSON with keys appid, prepayid, noncestr, package, partnerid, timestamp
     * and sign.
     */
    override fun pay(activity: Activity?, payString: String, callback: (PayResult) -> Unit) {
        // Malformed JSON becomes null instead of throwing, which leads to the
        // incomplete-parameters result below.
        val payObj: JSONObject? = try {
            JSONObject(payString)
        } catch (ignore: Throwable) {
            null
        }
        // Only appid and sign are required; unlike login and share, a null activity also fails
        // here.
        if (wxApi == null || activity == null || !setup(app) || payObj == null ||
            !payObj.has("appid") || !payObj.has("sign")
        ) {
            callback(PayResult(success = false, code = -3, message = "参数不完整"))
            return
        }
        val req = PayReq()
        // optString returns an empty string for a missing key, so absent optional fields are sent
        // empty.
        req.appId = payObj.optString("appid") ?: ""
        req.prepayId = payObj.optString("prepayid") ?: ""
        req.nonceStr = payObj.optString("noncestr") ?: ""
        req.packageValue = payObj.optString("package") ?: ""
        req.partnerId = payObj.optString("partnerid") ?: ""
        req.timeStamp = payObj.optString("timestamp") ?: ""
        req.sign = payObj.optString("sign") ?: ""
        if (wxApi?.sendReq(req) != true) {
            callback(PayResult(success = false, code = -3, message = "发起支付失败"))
            return
        }
        // Set only after the SDK accepts the request; onPayResponse invokes and clears it.
        payCallback = callback
    }

    override fun share(
        activity: Activity?,
        data: ShareData,
        platform: SocialsPlatform,
        callback: (ShareResult) -> Unit
    ) {
        // The work runs on the main thread after share returns, so the callback is delivered
        // there.
        MainScope().launch(Dispatchers.Main) {
            if (wxApi == null || !setup(app)) {
                callback(ShareResult(success = false, code = -3, message = "分享失败"))
                return@launch
            }
            val req = SendMessageToWX.Req()
            // Only WechatCircle posts to the timeline; every other platform, including Wechat,
            // goes to a chat session.
            req.scene = when (platform) {
                SocialsPlatform.WechatCircle -> SendMessageToWX.Req.WXSceneTimeline
                else -> SendMessageToWX.Req.WXSceneSession
            }
            // Type 0 sends text, 1 an image, 2 a web page; any other value leaves the message
            // null.
            when (data.type) {
                0 -> {
                    val tObj = WXTextObject()
                    tObj.text = data.text ?: ""
                    val tMsg = WXMediaMessage()
                    tMsg.mediaObject = tObj
                    tMsg.description = data.description ?: ""
                    req.message = tMsg
                }

                1 -> {
                    val iObj = WXImageObject(data.getImageBitmap())
                    val iMsg = WXMediaMessage()
                    iMsg.mediaObject = iObj
                    iMsg.description = data.description ?: ""
                    iMsg.title = data.title ?: ""
                    iMsg.setThumbImage(data.getThumbImage())
                    req.message = iMsg
                }

                2 -> {
                    val uObj = WXWebpageObject()
                    uObj.webpageUrl = data.url ?: ""
                    // The media object is passed to the constructor here rather than assigned
                    // afterwards as in the other branches.
                    val uMsg = WXMediaMessage(uObj)
                    uMsg.description = data.description ?: ""
                    uMsg.title = data.title ?: ""
                    uMsg.setThumbImage(data.getThumbImage())
                    req.message = uMsg
                }
            }
            // Catches an unknown share type before any request is sent.
            if (req.message == null) {
                callback(ShareResult(success = false, code = -3, message = "不支持的消息类型"))
                return@launch
            }
            if (wxApi?.sendReq(req) != true) {
                callback(ShareResult(success = false, code = -3, message = "分享失败"))
                return@launch
            }
            shareCallback = callback
        }
    }

    /**
     * Creates the API with the app id, registers it, and subscribes a WxAppRefreshReceiver built
     * from the same API and id to the WeChat refresh broadcast.
     */
    private fun registerWxApi(app: Application) {
        val wxAppId = "YOUR_WECHAT_APP_ID"
        val wxApi = WXAPIFactory.createWXAPI(app, wxAppId)
        wxApi.registerApp(wxAppId)
        // The flags overload exists from API 33; RECEIVER_EXPORTED lets a broadcast sent by
        // another app, here WeChat, reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(
                WxAppRefreshReceiver(wxApi, wxAppId),
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"),
                Context.RECEIVER_EXPORTED
            )
        } else {
            app.registerReceiver(
                WxAppRefreshReceiver(wxApi, wxAppId),
                IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")
            )
        }
        // Assigned last, so the field becomes non-null only after registration has run.
        this.wxApi = wxApi
    }

    /**
     * The SDK parses the intent and reports to eventHandler; pending callbacks complete only if
     * its responses are forwarded to onResp.
     */
    fun handleIntent(eventHandler: IWXAPIEventHandler, intent: Intent?) {
        wxApi?.handleIntent(intent, eventHandler)
    }

    fun onReq(req: BaseReq?) {
    }

    /**
     * A null response, or a type other than auth, pay or share such as a customer-service reply,
     * is dropped and leaves every callback pending.
     */
    fun onResp(resp: BaseResp?) {
        if (resp == null) {
            return
        }
        when (resp) {
            is SendAuth.Resp -> onAuthResponse(resp)
            is PayResp -> onPayResponse(resp)
            is SendMessageToWX.Resp -> onShareResponse(resp)
        }
    }

    /**
     * errCode OK gives code 0 with the authorization code, user cancel -2, anything else -3; null,
     * as sent by release, counts as cancel.
     */
    private fun onAuthResponse(resp: SendAuth.Resp?) {
        if (resp == null) {
            authCallback?.invoke(AuthResult(success = false, code = -2, message = "授权取消"))
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            authCallback?.invoke(AuthResult(success = true, code = 0, resp.code, message = "授权成功"))
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            authCallback?.invoke(AuthResult(success = false, code = -2, message = "授权取消"))
        } else {
            authCallback?.invoke(AuthResult(success = false, code = -3, message = "授权失败"))
        }
        // Cleared after use, so a duplicate response invokes nothing.
        authCallback = null
    }

    /**
     * Same mapping as auth; non-null responses also pass errCode as a string and a map of
     * prepayId, returnKey and extData.
     */
    private fun onPayResponse(resp: PayResp?) {
        if (resp == null) {
            payCallback?.invoke(PayResult(success = false, code = -2, "取消支付"))
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            payCallback?.invoke(
                PayResult(
                    success = true,
                    code = 0,
                    "支付成功",
                    resp.errCode.toString(),
                    mapOf(
                        "prepayId" to resp.prepayId,
                        "returnKey" to resp.returnKey,
                        "extData" to resp.extData
                    )
                )
            )
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            payCallback?.invoke(
                PayResult(
                    success = false,
                    code = -2,
                    "支付取消",
                    resp.errCode.toString(),
                    mapOf(
                        "prepayId" to resp.prepayId,
                        "returnKey" to resp.returnKey,
                        "extData" to resp.extData
                    )
                )
            )
        } else {
            payCallback?.invoke(
                PayResult(
                    success = false,
                    code = -3,
                    "支付失败",
                    resp.errCode.toString(),
                    mapOf(
                        "prepayId" to resp.prepayId,
                        "returnKey" to resp.returnKey,
                        "extData" to resp.extData
                    )
                )
            )
        }
        payCallback = null
    }

    /**
     * Only OK and null are distinguished; a user cancel from WeChat is reported as failure -3,
     * unlike auth and pay.
     */
    private fun onShareResponse(resp: SendMessageToWX.Resp?) {
        if (resp == null) {
            shareCallback?.invoke(ShareResult(false, -2, "分享取消"))
        } else if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            shareCallback?.invoke(ShareResult(true, 0, "分享成功"))
        } else {
            shareCallback?.invoke(ShareResult(false, -3, "分享失败"))
        }
        shareCallback = null
    }

}
