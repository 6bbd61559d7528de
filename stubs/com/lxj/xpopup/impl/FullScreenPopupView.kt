package com.lxj.xpopup.impl

import android.app.Dialog
import android.content.Context
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * Stand-in for the popup library's full-screen popup (the library isn't served): a FrameLayout
 * shown in a full-screen Dialog. onCreate() runs when the dialog is made, before the first show;
 * dismiss() dismisses; onDismiss() runs after each dismissal.
 */
open class FullScreenPopupView(context: Context) : FrameLayout(context) {
    var destroyOnDismiss = false
    var dismissOnBackPressed = true
    var dismissOnTouchOutside = true

    // the Dialog that shows this popup
    var dialog: Dialog? = null

    open fun onCreate() {}

    open fun onDismiss() {}

    // shows the popup
    fun show() {
        val shown = dialog ?: object : Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen) {
            override fun dismiss() {
                super.dismiss()
                onDismiss()
                if (destroyOnDismiss) {
                    (parent as? ViewGroup)?.removeView(this@FullScreenPopupView)
                    dialog = null
                }
            }
        }.also {
            it.setContentView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
            it.setCancelable(dismissOnBackPressed)
            it.setCanceledOnTouchOutside(dismissOnTouchOutside)
            dialog = it
            onCreate()
        }
        shown.show()
    }

    // dismisses the popup
    fun dismiss() {
        dialog?.dismiss()
    }
}
