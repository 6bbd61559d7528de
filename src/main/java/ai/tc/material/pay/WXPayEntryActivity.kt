package ai.tc.material.pay

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import cdp.modules.wechat.WechatProvider
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * Where WeChat returns its login and pay answers (the manifest's wxapi aliases point here); they
 * go on to the WeChat plugin, but a pay answer for the pay plugin's payment is left to that plugin.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {

    private fun wechat() = Socials.getPlugin(SocialsPlatform.Wechat) as? WechatProvider

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        wechat()?.handleIntent(this, intent)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
        wechat()?.handleIntent(this, intent)
    }

    override fun onReq(req: BaseReq?) {
        wechat()?.onReq(req)
    }

    override fun onResp(resp: BaseResp?) {
        if (!(resp is PayResp && bramelioPay)) {
            wechat()?.onResp(resp)
        }
        finish()
    }

    companion object {
        @Volatile
        private var bramelioPay = false

        @JvmStatic
        fun setBramelioPay(bramelioPay: Boolean) {
            this.bramelioPay = bramelioPay
        }
    }
}
