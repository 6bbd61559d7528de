package io.flutter.plugin.common

/**
 * Part of the Flutter engine stand-in (a host that can't be had here): carries method calls
 * between the Dart side and the channels' handlers.
 */
interface BinaryMessenger {
    fun setMessageHandler(channel: String, handler: MethodChannel.MethodCallHandler?)

    // the Dart side's part: sends a call on a channel; the reply comes to result
    fun send(channel: String, call: MethodCall, result: MethodChannel.Result)
}
