/*
 * Robolectric tests for WechatProvider's login, pay and share flows. Whether installWechat has run
 * decides if requests are launched as activities in package com.tencent.mm or fail at once.
 * WeChat's replies are simulated by handing SDK response objects with a chosen errCode to onResp.
 * Results arrive through callbacks that store them in the auth, pay and share fields, so each
 * request must be made before its answer is fed in.
 */
package cdp.modules.wechat

import ai.tc.material.idleUntil
import ai.tc.material.installWechat
import ai.tc.material.wechatPayJson
import android.app.Activity
import cdp.platform.core.socials.SocialsPlatform
import cdp.platform.core.socials.model.AuthResult
import cdp.platform.core.socials.model.PayResult
import cdp.platform.core.socials.model.ShareData
import cdp.platform.core.socials.model.ShareResult
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelbase.BaseResp.ErrCode
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelpay.PayResp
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
class WechatProviderTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Each field holds the latest result from its callback; tests read it with !! right after the
     * call that should have filled it.
     */
    private var auth: AuthResult? = null
    private var pay: PayResult? = null
    private var share: ShareResult? = null

    /**
     * Clears the last result and drains the activities already recorded as started, so the check
     * below sees only this share's launch. It then idles until the callback has fired or WeChat
     * was launched, because a share can end either way.
     */
    private fun share(provider: WechatProvider, data: ShareData) {
        share = null
        while (shadowOf(app).nextStartedActivity != null) continue
        provider.share(activity, data, SocialsPlatform.Wechat) { share = it }
        idleUntil { share != null || shadowOf(app).peekNextStartedActivity() != null }
    }

    /**
     * Pops the next started activity; it fails if none was started or if the activity is not
     * WeChat.
     */
    private fun assertSent() = assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)

    private fun answer(provider: WechatProvider, resp: BaseResp, code: Int) {
        resp.errCode = code
        provider.onResp(resp)
    }

    @Test
    fun withoutWechatAppCallersGetFailures() {
        val provider = WechatProvider().apply { register(app, true) }
        provider.login(activity) { auth = it }
        provider.pay(activity, wechatPayJson) { pay = it }
        // Without WeChat installed, all three calls must answer through their callbacks without
        // any reply from WeChat.
        share(provider, ShareData(0, text = "t"))
        assertEquals(-3, auth!!.code)
        assertEquals("参数不完整", pay!!.message())
        assertEquals("分享失败", share!!.message)
    }

    @Test
    fun wechatAnswersMapToResults() {
        installWechat(app)
        val provider = WechatProvider().apply { register(app, true) }
        // The same errCode table applies to login and pay: user cancel gives -2, auth denied gives
        // -3 and OK gives 0. ERR_OK is last, so auth still holds "c1" afterwards.
        for ((code, expected) in listOf(ErrCode.ERR_USER_CANCEL to -2, ErrCode.ERR_AUTH_DENIED to -3, ErrCode.ERR_OK to 0)) {
            provider.login(activity) { auth = it }
            assertSent()
            answer(provider, SendAuth.Resp().apply { this.code = "c1" }, code)
            assertEquals(expected, auth!!.code)
            provider.pay(activity, wechatPayJson) { pay = it }
            answer(provider, PayResp(), code)
            assertEquals(expected, pay!!.code)
        }
        assertEquals("c1", auth!!.authCode)
        share(provider, ShareData(0, text = "t"))
        answer(provider, SendMessageToWX.Resp(), ErrCode.ERR_OK)
        assertTrue(share!!.success)
        // A type 2 share with a URL that WeChat reports as ERR_SENT_FAILED gives code -3.
        share(provider, ShareData(2, url = "https://x.example/"))
        answer(provider, SendMessageToWX.Resp(), ErrCode.ERR_SENT_FAILED)
        assertEquals(-3, share!!.code)
        // Type 5 is answered at once with an unsupported-type message, so the helper stops waiting
        // on the callback rather than on a launch.
        share(provider, ShareData(5))
        assertEquals("不支持的消息类型", share!!.message)

        // Login and pay are left without any answer; release must then fail both with the cancel
        // code -2.
        provider.login(activity) { auth = it }
        provider.pay(activity, wechatPayJson) { pay = it }
        provider.release()
        assertEquals(-2 to -2, auth!!.code to pay!!.code)
        assertFalse(provider.handleIntentData(activity, "corp-without-url"))
        assertTrue(provider.handleIntentData(activity, "corp@https://x.example/"))
    }
}
