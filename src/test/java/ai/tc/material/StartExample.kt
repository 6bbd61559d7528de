package ai.tc.material

import ai.tc.material.channel.FlutterChannel
import android.os.Looper
import com.bramelio.gateway.PayGateway
import com.bramelio.plugin.conf.UrlConfig
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The start: Android (here Robolectric) launches App and MainActivity, the payment gateway
 * stand-in serves the pay plugin, and this plays the Dart side and no more: it sends each call of
 * the file named by -Dcalls (a method name, then its arguments as JSON) and prints the reply.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        val gateway = PayGateway().start()
        UrlConfig.setBaseUrl(gateway.baseUrl())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val messenger = activity.flutterEngine!!.dartExecutor.binaryMessenger
        // -Dcalls must name a readable file; blank lines are skipped.
        for (line in File(System.getProperty("calls")).readLines().filter { it.isNotBlank() }) {
            var reply: Any? = null
            // Text up to the first space is the method and the rest is JSON, or "{}" when there is
            // none. For example, pay {"payWay":"alipay"}.
            val call = MethodCall(line.substringBefore(' '), JSONObject(line.substringAfter(' ', "{}")))
            messenger.send(FlutterChannel.CHANNEL, call, object : MethodChannel.Result {
                override fun success(result: Any?) { reply = result }
                override fun error(errorCode: String, errorMessage: String?, errorDetails: Any?) { reply = "error $errorMessage" }
                override fun notImplemented() { reply = "not implemented" }
            })
            // Each call gets up to 10 seconds of main-looper idling before "no reply" is printed.
            val end = System.currentTimeMillis() + 10000
            while (reply == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(5)
            }
            println("$line\n  -> ${reply ?: "no reply"}")
        }
        gateway.stop()
    }
}
