package com.tencent.tauth

/**
 * Part of the QQ SDK stand-in (a sign-in service that can't be had here): a failed login.
 */
class UiError(val errorCode: Int, val errorMessage: String?, val errorDetail: String?)
