package com.lxj.xpopup

import android.content.Context
import com.lxj.xpopup.enums.PopupAnimation
import com.lxj.xpopup.impl.FullScreenPopupView

/**
 * Stand-in for the popup library's builder (the library isn't served), with the members that its
 * callers use.
 */
object XPopup {

    /**
     * popupAnimation ignores its argument in this stub, unlike XPopup, which uses it.
     */
    class Builder(private val context: Context) {
        private var destroyOnDismiss = false
        private var dismissOnBackPressed = true
        private var dismissOnTouchOutside = true

        // destroy on dismiss
        fun isDestroyOnDismiss(destroy: Boolean) = apply { destroyOnDismiss = destroy }

        // the back key closes the popup
        fun dismissOnBackPressed(close: Boolean) = apply { dismissOnBackPressed = close }

        // a touch outside closes the popup
        fun dismissOnTouchOutside(close: Boolean) = apply { dismissOnTouchOutside = close }

        // the show animation
        fun popupAnimation(animation: PopupAnimation) = apply { }

        // applies the options to the popup and answers it
        fun asCustom(popupView: FullScreenPopupView): FullScreenPopupView {
            popupView.destroyOnDismiss = destroyOnDismiss
            popupView.dismissOnBackPressed = dismissOnBackPressed
            popupView.dismissOnTouchOutside = dismissOnTouchOutside
            return popupView
        }
    }
}
