package ai.tc.material.channel

import ai.tc.material.MainActivity
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * The channel the Dart side calls: event, file, login and pay.
 */
class FlutterChannel(private val activity: MainActivity, messenger: BinaryMessenger) :
    MethodChannel.MethodCallHandler {

    init {
        MethodChannel(messenger, CHANNEL).setMethodCallHandler(this)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val method = when (call.method) {
            "event" -> MethodEvent()
            "file" -> MethodFile()
            "login" -> MethodLogin()
            "pay" -> MethodPay()
            else -> return result.notImplemented()
        }
        method.handle(activity, call, result)
    }

    companion object {
        const val CHANNEL = "ai.tc.material/channel"
        const val FLUTTER_SUCCESS = 0
        const val FLUTTER_ERR = -1
    }
}
