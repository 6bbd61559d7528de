package com.alipay.sdk.app

import android.app.Activity

/**
 * Alipay SDK stand-in (a billing service that can't be had here): every payment answers
 * unpaid ("6001", the user left) unless a test's own call to answerNext sets the next answer.
 */
class PayTask(private val activity: Activity) {

    /**
     * orderInfo is ignored here, unlike Alipay's PayTask.
     */
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> {
        val answer = next ?: mapOf("resultStatus" to "6001", "result" to "", "memo" to "用户中途取消")
        next = null
        return answer
    }

    companion object {
        @Volatile
        private var next: Map<String, String>? = null

        fun answerNext(resultStatus: String, memo: String, result: String = "") {
            next = mapOf("resultStatus" to resultStatus, "result" to result, "memo" to memo)
        }
    }
}
