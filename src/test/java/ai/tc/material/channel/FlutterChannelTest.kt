/*
 * Drives the native side of FlutterChannel the way Dart would: it sends MethodCalls through
 * MainActivity's engine messenger and idles the main looper until a reply arrives. Replies are
 * JSON text whose code is FLUTTER_SUCCESS or FLUTTER_ERR. An unknown event name answers a channel
 * error, and an unknown method answers notImplemented. The tests cover events, file download and
 * share with the permission reminder, QQ and WeChat login, and Alipay, i-card and WeChat pay,
 * using installWechat and a local PayGateway.
 */
package ai.tc.material.channel

import ai.tc.material.MainActivity
import ai.tc.material.R
import ai.tc.material.channel.FlutterChannel.Companion.FLUTTER_ERR
import ai.tc.material.channel.FlutterChannel.Companion.FLUTTER_SUCCESS
import ai.tc.material.clearFileProviderRoots
import ai.tc.material.idleUntil
import ai.tc.material.installWechat
import ai.tc.material.pay.WXPayEntryActivity
import ai.tc.material.wechatPayJson
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.Manifest.permission.READ_MEDIA_VIDEO
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import com.alibaba.fastjson.JSONObject
import com.alipay.sdk.app.PayTask
import com.bramelio.gateway.PayGateway
import com.bramelio.plugin.conf.UrlConfig
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelpay.PayResp
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FlutterChannelTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    // the Dart side's part: sends a call; the getter answers the reply once it came
    private fun send(method: String, vararg args: Pair<String, Any?>): () -> Any? {
        // Stays null until a reply arrives. Error and notImplemented store their own markers so a
        // test can tell them from success.
        var reply: Any? = null
        activity.flutterEngine!!.dartExecutor.binaryMessenger.send(FlutterChannel.CHANNEL, MethodCall(method, mapOf(*args)),
            object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error" }
                override fun notImplemented() { reply = "notImplemented" }
            })
        // Returning a getter lets a test start a call, act on the UI or deliver a result, and read
        // the reply afterwards.
        return { reply }
    }

    private fun json(reply: () -> Any?): JSONObject {
        // Replies may come from work that posts back to the main looper, so the looper is idled
        // until one exists; the reply is then parsed as JSON text.
        idleUntil { reply() != null }
        return JSONObject.parseObject(reply().toString())
    }

    private fun call(method: String, vararg args: Pair<String, Any?>) = json(send(method, *args))

    private fun code(method: String, vararg args: Pair<String, Any?>) = call(method, *args).getIntValue("code")

    /**
     * NO_WRAP keeps the encoded payString on a single line.
     */
    private fun base64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    @Test
    fun eventAnswersByName() {
        assertEquals(FLUTTER_SUCCESS, code("event", "name" to "user_change"))
        // A missing name is still a successful channel reply, carrying FLUTTER_ERR in its code.
        assertEquals(FLUTTER_ERR, code("event"))
        // These replies are read at once, without idling, so they come back synchronously.
        assertEquals("error", send("event", "name" to "other")())
        assertEquals("notImplemented", send("other")())
        // init registers the social plugins, QQ among them.
        assertEquals(FLUTTER_SUCCESS, code("event", "name" to "init"))
        assertNotNull(Socials.getPlugin(SocialsPlatform.QQ))
    }

    @Test
    fun fileDownloadsSharesOrAnswersError() {
        // Roots cached by an earlier test would still point at that test's old cache folder.
        clearFileProviderRoots()
        // With both media permissions granted, download and share skip the permission reminder
        // that the refusal test goes through.
        shadowOf(app).grantPermissions(READ_MEDIA_IMAGES, READ_MEDIA_VIDEO)
        val report = File(app.cacheDir, "report.pdf").apply { writeText("pdf") }
        assertEquals(FLUTTER_SUCCESS, code("file", "type" to "download", "path" to report.path))
        // The download is checked as a Downloads row named after the source file.
        app.contentResolver.query(MediaStore.Downloads.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            it.moveToFirst()
            assertEquals("report.pdf", it.getString(it.getColumnIndexOrThrow(MediaStore.Downloads.DISPLAY_NAME)))
        }
        val file = File(app.cacheDir, "clip.mp4").apply { writeText("video") }
        assertEquals(FLUTTER_SUCCESS, code("file", "type" to "share", "path" to file.path, "format" to "video"))
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals("video/*", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.type)
        // A missing path, or a path to a file that does not exist, answers FLUTTER_ERR.
        assertEquals(FLUTTER_ERR, code("file", "type" to "share"))
        assertEquals(FLUTTER_ERR, code("file", "type" to "share", "path" to file.path + ".gone"))
    }

    @Test
    fun refusedPermissionAnswersErrorAfterReminder() {
        // No permission is granted here, so share first shows the reminder dialog.
        val file = File(app.cacheDir, "a.txt").apply { writeText("a") }
        val reply = send("file", "type" to "share", "path" to file.path)
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the reminder moves on to the system permission request.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tips_confirm).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val asked = shadowOf(activity).lastRequestedPermission
        // Both requested permissions come back denied (-1), so the pending share answers
        // FLUTTER_ERR.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(2) { -1 })
        assertEquals(FLUTTER_ERR, json(reply).getIntValue("code"))
    }

    @Test
    fun loginAnswersAuthResultOrError() {
        // WeChat must look installed with the expected signature; init then registers the plugins
        // that login uses.
        installWechat(app)
        code("event", "name" to "init")
        val qq = send("login", "type" to "qq")
        val started = shadowOf(activity).nextStartedActivityForResult
        // QQ login runs through an activity for result, and returning a token and openid completes
        // the pending call.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("access_token", "t").putExtra("openid", "o"))
        val answer = json(qq)
        // The answer carries the token, the openid, the way "qq" and the package name as Bundle.
        assertEquals(listOf("t", "o", "qq", app.packageName), listOf("AccessToken", "OpenId", "loginWay", "Bundle").map { answer.getString(it) })
        val wechat = send("login", "type" to "weixin")
        // WeChat login completes through WXPayEntryActivity.onResp with a SendAuth response, whose
        // code becomes AuthCode.
        Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
            .onResp(SendAuth.Resp().apply { code = "c" })
        assertEquals("c" to "wechat", json(wechat).let { it.getString("AuthCode") to it.getString("loginWay") })
        // A missing type or an unsupported type answers an error.
        assertEquals(FLUTTER_ERR, code("login"))
        assertEquals(FLUTTER_ERR, code("login", "type" to "sms"))
    }

    @Test
    fun payAnswersPerWay() {
        installWechat(app)
        code("event", "name" to "init")
        // Without payString the Alipay way answers an error.
        assertEquals(FLUTTER_ERR, code("pay", "payWay" to "alipay", "orderId" to "1"))
        PayTask.answerNext("9000", "ok")
        // After answerNext with "9000" the call succeeds. The next call, with no new answer set,
        // reports the message asserted below.
        assertEquals(FLUTTER_SUCCESS, code("pay", "payWay" to "alipay", "orderId" to "1", "payString" to base64("o")))
        assertEquals("用户中途取消", call("pay", "payWay" to "alipay", "orderId" to "1", "payString" to base64("o")).getString("msg"))

        // The i-card way runs the pay plugin against the local gateway, whose base URL replaces
        // the plugin's.
        val gateway = PayGateway().start()
        UrlConfig.setBaseUrl(gateway.baseUrl())
        gateway.markPaid("o9")
        // payString is the base64 of the plugin's order JSON, while orderId stays fixed.
        fun plugin(order: String) = call("pay", "payWay" to "i-card", "orderId" to "o", "payString" to base64(order))
        // o9 was marked paid, so it succeeds; o8 was not, and an order without mhtOrderNo reports
        // a failure message instead.
        assertEquals(FLUTTER_SUCCESS, plugin("{\"mhtOrderNo\":\"o9\"}").getIntValue("code"))
        assertEquals("放弃支付", plugin("{\"mhtOrderNo\":\"o8\"}").getString("msg"))
        assertEquals("交易失败,失败原因订单号缺失", plugin("{}").getString("msg"))
        gateway.stop()

        val wechat = send("pay", "payWay" to "wechat", "orderId" to "2", "payString" to base64(wechatPayJson))
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java).create().get()
        // With this flag set, onResp is handled for the pay plugin and not for this Flutter call,
        // so the reply stays null even after idling.
        WXPayEntryActivity.setBramelioPay(true)
        entry.onResp(PayResp())
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(wechat())
        // With the flag cleared, the same empty PayResp completes the WeChat pay call.
        WXPayEntryActivity.setBramelioPay(false)
        entry.onResp(PayResp())
        assertEquals(FLUTTER_SUCCESS, json(wechat).getIntValue("code"))
    }
}
