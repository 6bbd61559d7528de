package ai.tc.material.channel

import ai.tc.material.MainActivity
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * One channel method; each call gets one reply.
 */
abstract class BaseMethod {
    private var result: MethodChannel.Result? = null

    fun handle(activity: MainActivity, call: MethodCall, result: MethodChannel.Result) {
        this.result = result
        handleMethodActivity(activity, call)
    }

    abstract fun handleMethodActivity(activity: MainActivity, call: MethodCall)

    /**
     * Replies to the call in hand on the main thread, as the engine needs; results come from
     * callbacks and coroutines on other threads.
     */
    fun onResult(result: Any?) {
        val reply = this.result ?: return
        this.result = null
        Handler(Looper.getMainLooper()).post { reply.success(result) }
    }
}
