package com.lxj.xpopup.impl

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Stand-in for the popup library's full-screen popup (the library isn't served): a FrameLayout
 * shown in a full-screen Dialog. I() runs when the dialog is made, before the first show; r()
 * dismisses; l() runs after each dismissal.
 */
open class FullScreenPopupView(context: Context) : FrameLayout(context) {
    var destroyOnDismiss = false
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true

    // the Dialog that shows this popup
    var n: Dialog? = null

    open fun I() {}

    open fun l() {}

    // shows the popup
    fun L() {
        val dialog = n ?: object : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun dismiss() {
                super.dismiss()
                l()
                if (destroyOnDismiss) {
                    (parent as? ViewGroup)?.removeView(this@FullScreenPopupView)
                    n = null
                }
            }
        }.also {
            it.setContentView(this, ViewGroup.LayoutParams(-1, -1))
            it.setCancelable(dismissOnBackPressed)
            it.setCanceledOnTouchOutside(dismissOnTouchOutside)
            n = it
            I()
        }
        dialog.show()
    }

    // dismisses the popup
    fun r() {
        n?.dismiss()
    }
}
