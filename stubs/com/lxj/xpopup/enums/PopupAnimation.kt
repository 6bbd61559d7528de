package com.lxj.xpopup.enums

/**
 * Stand-in for the popup library's animation kinds (the library isn't served): the popup shows
 * without animation.
 */
enum class PopupAnimation {
    /**
     * XPopup has more kinds; this stub has only this one.
     */
    NoAnimation
}
