package io.flutter.plugin.common

import org.json.JSONObject

/**
 * Part of the Flutter engine stand-in: a call's method name and its arguments (a Map or a
 * JSONObject).
 */
class MethodCall(val method: String, val arguments: Any?) {

    @Suppress("UNCHECKED_CAST")
    fun <T> argument(key: String): T? {
        // Other argument types give null here; Flutter throws ClassCastException.
        return when (arguments) {
            is Map<*, *> -> arguments[key]
            is JSONObject -> arguments.opt(key)
            else -> null
        } as T?
    }
}
