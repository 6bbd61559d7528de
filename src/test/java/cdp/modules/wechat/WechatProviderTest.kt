package cdp.modules.wechat

import ai.tc.material.idleUntil
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.os.Bundle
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
    private val payJson = listOf("appid", "partnerid", "prepayid", "noncestr", "timestamp", "package", "sign")
        .joinToString(",", "{", "}") { "\"$it\":\"v\"" }
    private var auth: AuthResult? = null
    private var pay: PayResult? = null
    private var share: ShareResult? = null

    // WeChat's settings, as the WeChat app answers them to the SDK: every key has one text value
    class WechatSettings : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, p: Array<out String>?, s: String?, args: Array<out String>?, o: String?) =
            MatrixCursor(arrayOf("_id", "key", "type", "value")).apply { addRow(arrayOf(1, args!![0], 3, "PayEntry")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<out String>?) = 0
    }

    // WeChat as Android would report it, with the signature the SDK itself checks for
    private fun installWechat() {
        val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
            .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(app.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"
            signatures = arrayOf(Signature(signature))
            applicationInfo = ApplicationInfo().apply {
                packageName = "com.tencent.mm"
                metaData = Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000900) }
            }
        })
        val settings = Class.forName("com.tencent.mm.opensdk.utils.c\$b").getField("CONTENT_URI").get(null) as Uri
        Robolectric.buildContentProvider(WechatSettings::class.java).create(settings.authority)
    }

    private fun share(provider: WechatProvider, data: ShareData) {
        share = null
        while (shadowOf(app).nextStartedActivity != null) continue
        provider.share(activity, data, SocialsPlatform.Wechat) { share = it }
        idleUntil { share != null || shadowOf(app).peekNextStartedActivity() != null }
    }

    private fun assertSent() = assertEquals("com.tencent.mm", shadowOf(app).nextStartedActivity.component!!.packageName)

    private fun answer(provider: WechatProvider, resp: BaseResp, code: Int) {
        resp.errCode = code
        provider.onResp(resp)
    }

    @Test
    fun withoutWechatAppCallersGetFailures() {
        val provider = WechatProvider().apply { register(app, true) }
        provider.login(activity) { auth = it }
        provider.pay(activity, payJson) { pay = it }
        share(provider, ShareData(0, text = "t"))
        assertEquals(-3, auth!!.code)
        assertEquals("参数不完整", pay!!.message())
        assertEquals("分享失败", share!!.message)
    }

    @Test
    fun wechatAnswersMapToResults() {
        installWechat()
        val provider = WechatProvider().apply { register(app, true) }
        for ((code, expected) in listOf(ErrCode.ERR_USER_CANCEL to -2, ErrCode.ERR_AUTH_DENIED to -3, ErrCode.ERR_OK to 0)) {
            provider.login(activity) { auth = it }
            assertSent()
            answer(provider, SendAuth.Resp().apply { this.code = "c1" }, code)
            assertEquals(expected, auth!!.code)
            provider.pay(activity, payJson) { pay = it }
            answer(provider, PayResp(), code)
            assertEquals(expected, pay!!.code)
        }
        assertEquals("c1", auth!!.authCode)
        share(provider, ShareData(0, text = "t"))
        answer(provider, SendMessageToWX.Resp(), ErrCode.ERR_OK)
        assertTrue(share!!.success)
        share(provider, ShareData(2, url = "https://x.example/"))
        answer(provider, SendMessageToWX.Resp(), ErrCode.ERR_SENT_FAILED)
        assertEquals(-3, share!!.code)
        share(provider, ShareData(5))
        assertEquals("不支持的消息类型", share!!.message)

        provider.login(activity) { auth = it }
        provider.pay(activity, payJson) { pay = it }
        provider.release()
        assertEquals(-2 to -2, auth!!.code to pay!!.code)
        assertFalse(provider.handleIntentData(activity, "corp-without-url"))
        assertTrue(provider.handleIntentData(activity, "corp@https://x.example/"))
    }
}
