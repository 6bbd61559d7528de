/*
 * Robolectric tests of App startup. Without a call to agreePrivacy, the phone_info online param
 * holds only channel, bundle, device id and screen, and no social plugin is registered.
 * AppInitializer.agreePrivacy adds oaid and ua, registers WeChat, QQ and Alipay, and uploads the
 * events reported before consent in one batch. showPermissionDialog resolves to the user's choice.
 * Stats uploads go to a local MockWebServer.
 */
package ai.tc.material

import ai.tc.material.util.DeviceIdStore
import ai.tc.material.util.OnlineParams
import android.app.Activity
import android.app.Dialog
import android.content.ContextWrapper
import android.os.Looper
import android.widget.TextView
import cdp.platform.core.socials.Socials
import cdp.platform.core.socials.SocialsPlatform
import com.alibaba.fastjson.JSONObject
import com.device.oaid.OaidService
import com.mt.base.Report
import com.mt.base.ReportInterface
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    /**
     * Robolectric gives each test its own App; a plain Activity is enough to host the consent call
     * and the dialog.
     */
    private val app = RuntimeEnvironment.getApplication() as App
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    /**
     * phone_info is stored as JSON text, so parsing it on each call sees the latest save.
     */
    private fun phoneInfo() = JSONObject.parseObject(OnlineParams.getString("phone_info"))

    @Test
    fun startWithoutConsentSavesBasicInfoOnly() {
        val info = phoneInfo()
        // The pair compares both fields in one assertion: the channel must be "official" and the
        // bundle must be the package name.
        assertEquals("official" to app.packageName, info.getString("channel") to info.getString("bundle"))
        assertEquals(DeviceIdStore.getDeviceId(), info.getString("deviceId"))
        assertEquals(DeviceIdStore.getScreen(), info.getString("screen"))
        // Without consent the oaid key is absent, not present with an empty value.
        assertFalse(info.containsKey("oaid"))
        assertNull(Socials.getPlugin(SocialsPlatform.Wechat))
    }

    /**
     * Records each once-event as name plus key, so "shown" with "p" gives "shownp". This shows
     * that a ReportInterface page receives the call itself.
     */
    class Page(base: android.content.Context) : ContextWrapper(base), ReportInterface {
        val once = mutableListOf<String>()
        override fun reportEventOnce(name: String, onceKey: String, vararg value: Pair<String, String?>?) {
            once += name + onceKey
        }
    }

    @Test
    fun consentSavesFullInfoRegistersProvidersAndSendsHeldEvents() {
        val server = startStatsServer()
        // Two answers are queued: one for the held batch sent at consent and one for the later
        // once-event.
        repeat(2) { server.enqueue(MockResponse().setBody("{\"code\":0}")) }
        Report.reportEvent("open", mapOf("a" to "1", "b" to ""))
        // The repeated once-event is swallowed, so only one "first" appears in the batch.
        Report.reportEventOnce("first", "k")
        Report.reportEventOnce("first", "k")
        OaidService.setDeviceOaid("oaid-1")
        AppInitializer.agreePrivacy(activity)
        // Clearing the oaid after consent checks that phone_info kept the value read at consent
        // time.
        OaidService.setDeviceOaid(null)
        assertEquals("oaid-1", phoneInfo().getString("oaid"))
        assertNotNull(phoneInfo().getString("ua"))
        listOf(SocialsPlatform.Wechat, SocialsPlatform.QQ, SocialsPlatform.Alipay).forEach { assertNotNull(Socials.getPlugin(it)) }

        // takeRequest returns null after 5 seconds without a request, and the !! turns that into a
        // failure.
        val held = JSONObject.parseObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        assertEquals("official", held.getString("channel"))
        val events = held.getJSONArray("events").map { it as JSONObject }
        // Held events go out in report order; the empty "b" value was left out of params.
        assertEquals(listOf("open", "first"), events.map { it.getString("name") })
        assertEquals(mapOf("a" to "1"), events[0].getJSONObject("params"))
        val page = Page(app)
        // The page handles its own once-event, so nothing is sent for it. The null page takes the
        // global path and produces the second request.
        Report.reportEventOnceForPage(page, "shown", "p")
        Report.reportEventOnceForPage(null, "later", "p", "x" to null)
        val later = JSONObject.parseObject(server.takeRequest(5, TimeUnit.SECONDS)!!.body.readUtf8())
        // A null parameter value reaches the server as "".
        assertEquals("", later.getJSONArray("events").getJSONObject(0).getJSONObject("params").getString("x"))
        assertEquals(listOf("shownp"), page.once)
        server.shutdown()
    }

    /**
     * Launches showPermissionDialog on the main scope and idles the looper so the dialog shows. It
     * then applies the choice and idles again so the suspended call resumes and stores its answer;
     * null means it never answered.
     */
    private fun permission(choose: (Dialog) -> Unit): Boolean? {
        var agreed: Boolean? = null
        MainScope().launch { agreed = app.showPermissionDialog(activity, "存储") }
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowDialog.getLatestDialog()
        // The tips text is a fixed header, a blank line, then the permission name passed in.
        assertEquals("权限提醒\n\n存储", dialog.findViewById<TextView>(R.id.tips_content).text)
        choose(dialog)
        shadowOf(Looper.getMainLooper()).idle()
        return agreed
    }

    @Test
    fun permissionDialogAnswersTheChoice() {
        assertEquals(true, permission { it.findViewById<TextView>(R.id.tips_confirm).performClick() })
        assertEquals(false, permission { it.findViewById<TextView>(R.id.tips_cancel).performClick() })
        // Dismissing the dialog without pressing a button counts as refusal.
        assertEquals(false, permission { it.cancel() })
    }
}
