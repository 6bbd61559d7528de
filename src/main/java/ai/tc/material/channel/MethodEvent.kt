/*
 * Handles event notifications sent from Flutter, chosen by the "name" argument. Each reply goes
 * through onResult as a JSON object with a code. "init" passes the user's privacy consent to
 * AppInitializer and runs the deferred startup before replying success. "user_change" replies
 * success with no other action. A missing or empty name replies with the error code, and any other
 * name throws IllegalStateException.
 */
package ai.tc.material.channel

import ai.tc.material.AppInitializer
import ai.tc.material.MainActivity
import com.alibaba.fastjson.JSONObject
import io.flutter.plugin.common.MethodCall

/**
 * 处理 Flutter 端的事件通知
 */
class MethodEvent : BaseMethod() {

    override fun handleMethodActivity(activity: MainActivity, call: MethodCall) {
        val name = call.argument<String>("name")

        if (name.isNullOrEmpty()) {
            JSONObject().apply {
                put("code", FlutterChannel.FLUTTER_ERR)
                onResult(this.toString())
            }
            return
        }
        when (name) {
            "init" -> {
                // This is the point where consent given on the Flutter side unlocks the gated
                // steps in AppInitializer.
                AppInitializer.agreePrivacy(activity)
                JSONObject().apply {
                    put("code", FlutterChannel.FLUTTER_SUCCESS)
                    onResult(this.toString())
                }
            }
            "user_change" -> {
                JSONObject().apply {
                    put("code", FlutterChannel.FLUTTER_SUCCESS)
                    onResult(this.toString())
                }
            }
            else -> {
                throw IllegalStateException("没有参数")
            }
        }
    }
}
