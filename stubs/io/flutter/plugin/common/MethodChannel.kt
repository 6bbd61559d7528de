package io.flutter.plugin.common

/**
 * Part of the Flutter engine stand-in: a named channel whose handler answers the Dart side's
 * calls. As in the engine, a handler that throws answers an error.
 */
class MethodChannel(private val messenger: BinaryMessenger, private val name: String) {

    interface Result {
        fun success(result: Any?)

        fun error(errorCode: String, errorMessage: String?, errorDetails: Any?)

        fun notImplemented()
    }

    interface MethodCallHandler {
        fun onMethodCall(call: MethodCall, result: Result)
    }

    fun setMethodCallHandler(handler: MethodCallHandler?) {
        messenger.setMessageHandler(name, handler?.let {
            object : MethodCallHandler {
                override fun onMethodCall(call: MethodCall, result: Result) {
                    try {
                        it.onMethodCall(call, result)
                    } catch (e: RuntimeException) {
                        result.error("error", e.message, null)
                    }
                }
            }
        })
    }
}
