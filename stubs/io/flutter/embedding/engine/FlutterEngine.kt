package io.flutter.embedding.engine

import android.content.Context
import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Flutter engine stand-in (a host that can't be had here): no Dart code runs; its messenger hands
 * each call that the Dart side's part sends to the channel's handler.
 */
class FlutterEngine(val context: Context) {
    val dartExecutor = DartExecutor()

    class DartExecutor {
        private val handlers = mutableMapOf<String, MethodChannel.MethodCallHandler>()

        val binaryMessenger: BinaryMessenger = object : BinaryMessenger {
            override fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?) {
                if (handler == null) handlers.remove(channel) else handlers[channel] = handler
            }

            override fun send(channel: String, call: MethodCall, result: MethodChannel.Result) {
                handlers[channel]?.onMethodCall(call, result) ?: result.notImplemented()
            }
        }
    }
}
