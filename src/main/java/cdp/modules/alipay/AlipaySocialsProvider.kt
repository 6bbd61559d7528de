package cdp.modules.alipay

import android.app.Activity
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.SocialsPlugin
import cdp.platform.core.socials.model.PayResult
import com.alipay.sdk.app.PayTask
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AlipaySocialsProvider : SocialsPlugin() {

    override val platform: SocialsPlatform
        get() = SocialsPlatform.Alipay

    /**
     * The SDK pays off the UI thread; the answer reaches the callback on the main thread:
     * "9000" paid, "6001" cancelled (-2), anything else failed (-3), with the SDK's memo.
     */
    override fun pay(activity: Activity?, payString: String, callback: (PayResult) -> Unit) {
        if (activity == null) {
            callback(PayResult(success = false, code = -3, message = "参数不完整"))
            return
        }
        MainScope().launch {
            val answer = withContext(Dispatchers.IO) { PayTask(activity).payV2(payString, true) }
            val status = answer["resultStatus"]
            val code = when (status) {
                "9000" -> 0
                "6001" -> -2
                else -> -3
            }
            callback(PayResult(code == 0, code, answer["memo"], status, answer))
        }
    }
}
