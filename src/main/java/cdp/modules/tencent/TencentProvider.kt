package cdp.modules.tencent

import android.app.Activity
import android.app.Application
import android.content.Intent
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.SocialsPlugin
import cdp.platform.core.socials.model.AuthResult
import com.tencent.tauth.Tencent

class TencentProvider : SocialsPlugin() {
    private var tencent: Tencent? = null
    private var authListener: QqAuthListener? = null

    override val platform: SocialsPlatform
        get() = SocialsPlatform.QQ

    override fun register(app: Application, agree: Boolean) {
        super.register(app, agree)
        if (agree) {
            tencent = Tencent.createInstance("YOUR_QQ_APP_ID", app)
        }
    }

    override fun login(activity: Activity?, callback: (AuthResult) -> Unit) {
        val qq = tencent
        if (qq == null || activity == null) {
            callback(AuthResult(success = false, code = -3, message = "授权失败"))
            return
        }
        val listener = QqAuthListener(callback)
        authListener = listener
        qq.login(activity, "all", listener)
    }

    override fun handleActivityResult(activity: Activity?, requestCode: Int, responseCode: Int, data: Intent?): Boolean {
        val listener = authListener ?: return false
        val handled = Tencent.onActivityResultData(requestCode, responseCode, data, listener)
        if (handled) {
            authListener = null
        }
        return handled
    }
}
