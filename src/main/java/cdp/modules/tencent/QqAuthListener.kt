/*
 * Turns the QQ SDK's listener events into one AuthResult callback: cancel gives code -2, error
 * gives -3, and success gives 0 with the token and openid.
 */
package cdp.modules.tencent

import cdp.platform.core.socials.model.AuthResult
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError
import org.json.JSONObject

class QqAuthListener(private val callback: (AuthResult)->Unit) : IUiListener {
    override fun onCancel() {
        callback(AuthResult(false, -2, message = "授权取消"))
    }

    /**
     * A response that is not a JSONObject triggers no callback at all. Missing keys come back from
     * optString as empty strings.
     */
    override fun onComplete(response: Any?) {
        if (response is JSONObject) {
            val accessToken = response.optString("access_token")
            val openId = response.optString("openid")
            callback(AuthResult(true, 0, accessToken = accessToken, openId = openId, message = "授权成功"))
        }
    }

    override fun onWarning(num: Int) { }

    override fun onError(error: UiError?) {
        callback(AuthResult(false, -3, message = "授权失败"))
    }
}
