package com.tencent.tauth

/**
 * Part of the QQ SDK stand-in (a sign-in service that can't be had here): the login's answer.
 */
interface IUiListener {
    fun onComplete(response: Any?)

    fun onError(error: UiError?)

    fun onCancel()

    fun onWarning(num: Int)
}
