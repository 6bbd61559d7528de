package com.tencent.tauth

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import org.json.JSONObject

/**
 * QQ SDK stand-in (a sign-in service that can't be had here). login starts the QQ app's login
 * activity for a result; onActivityResultData turns that activity's answer into the listener's
 * call: RESULT_OK with access_token and openid completes, RESULT_CANCELED cancels, anything else
 * is an error. The QQ app's part is played by a test or the start example.
 */
class Tencent private constructor(val appId: String, val context: Context) {

    fun login(activity: Activity, scope: String, listener: IUiListener): Int {
        val intent = Intent(ACTION_LOGIN).setPackage(QQ_PACKAGE)
            .putExtra("app_id", appId)
            .putExtra("scope", scope)
        return try {
            activity.startActivityForResult(intent, REQUEST_LOGIN)
            0
        } catch (e: ActivityNotFoundException) {
            listener.onError(UiError(-1, "QQ is not installed", null))
            -1
        }
    }

    companion object {
        const val REQUEST_LOGIN = 11101
        const val ACTION_LOGIN = "com.tencent.tauth.action.LOGIN"
        const val QQ_PACKAGE = "com.tencent.mobileqq"

        @JvmStatic
        fun createInstance(appId: String, context: Context): Tencent = Tencent(appId, context.applicationContext)

        @JvmStatic
        fun onActivityResultData(requestCode: Int, resultCode: Int, data: Intent?, listener: IUiListener): Boolean {
            if (requestCode != REQUEST_LOGIN) {
                return false
            }
            val token = data?.getStringExtra("access_token")
            when {
                resultCode == Activity.RESULT_CANCELED -> listener.onCancel()
                resultCode == Activity.RESULT_OK && token != null -> listener.onComplete(
                    JSONObject().put("access_token", token).put("openid", data.getStringExtra("openid"))
                )
                else -> listener.onError(UiError(resultCode, data?.getStringExtra("error"), null))
            }
            return true
        }
    }
}
