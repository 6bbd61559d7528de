/*
 * Robolectric tests for the Socials facade, which routes auth and pay to per-platform providers.
 * QQ login starts an activity for result, and the test replays that result through
 * handleActivityResult with the same request code. Alipay payments go through the PayTask stub,
 * whose answerNext sets the next result. A platform with no provider must still answer both
 * callbacks.
 */
package cdp.platform.core.socials

import ai.tc.material.idleUntil
import android.app.Activity
import android.content.Intent
import android.os.Looper
import cdp.modules.alipay.AlipaySocialsProvider
import cdp.modules.tencent.TencentProvider
import cdp.platform.core.socials.model.AuthResult
import cdp.platform.core.socials.model.PayResult
import com.alipay.sdk.app.PayTask
import com.tencent.tauth.Tencent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SocialsTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * The result is read with !! right after handleActivityResult, so the callback must fire
     * during that call.
     */
    private fun qqLogin(resultCode: Int, answer: Intent?): AuthResult {
        var result: AuthResult? = null
        Socials.auth(activity, SocialsPlatform.QQ) { result = it }
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Tencent.ACTION_LOGIN, started.intent.action)
        Socials.handleActivityResult(activity, started.requestCode, resultCode, answer)
        return result!!
    }

    @Test
    fun qqLoginAnswersTokenCancelOrError() {
        TencentProvider().register(RuntimeEnvironment.getApplication(), true)
        // RESULT_OK with access_token and openid gives success. RESULT_CANCELED gives -2.
        // RESULT_OK with no extras gives -3.
        val ok = qqLogin(Activity.RESULT_OK, Intent().putExtra("access_token", "t1").putExtra("openid", "o1"))
        assertTrue(ok.isSuccess)
        assertEquals("t1" to "o1", ok.accessToken to ok.openId)
        assertEquals(-2, qqLogin(Activity.RESULT_CANCELED, null).code)
        assertEquals(-3, qqLogin(Activity.RESULT_OK, Intent()).code)
    }

    private fun alipay(): PayResult {
        var result: PayResult? = null
        Socials.pay(activity, SocialsPlatform.Alipay, "order") {
            // The callback must run on the main looper, so the test waits with idleUntil rather
            // than expecting an immediate result.
            assertEquals(Looper.getMainLooper(), Looper.myLooper())
            result = it
        }
        idleUntil { result != null }
        return result!!
    }

    @Test
    fun alipayAnswersSuccessCancelOrFailure() {
        Socials.addProvider(SocialsPlatform.Alipay, AlipaySocialsProvider())
        // With no answerNext queued, the stub's default "6001" answer maps to -2.
        assertEquals(-2, alipay().code)
        // "9000" maps to success; "4000" maps to -3, with the memo passed through as the message.
        PayTask.answerNext("9000", "ok")
        assertTrue(alipay().isSuccess)
        PayTask.answerNext("4000", "订单支付失败")
        val failed = alipay()
        assertEquals(-3 to "订单支付失败", failed.code to failed.message())
    }

    @Test
    fun platformWithoutProviderAnswersFailure() {
        var auth: AuthResult? = null
        var pay: PayResult? = null
        // WechatCircle gets no provider in this class; both callbacks must have fired by the time
        // the calls return, and both must report failure.
        Socials.auth(activity, SocialsPlatform.WechatCircle) { auth = it }
        Socials.pay(activity, SocialsPlatform.WechatCircle, "x") { pay = it }
        assertFalse(auth!!.isSuccess)
        assertFalse(pay!!.isSuccess)
    }
}
