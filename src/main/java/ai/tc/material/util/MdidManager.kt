package ai.tc.material.util

import com.cs.core.base.BaseApp
import com.device.oaid.OaidService

/**
 * Keeps the OAID that the device's OAID service reports.
 */
class MdidManager private constructor() {
    var oaid: String = ""
        private set

    fun init(isDebug: Boolean, cert: String?) {
        OaidService.requestOaid(BaseApp.getApp(), cert, isDebug) { oaid = it ?: "" }
    }

    companion object {
        private val instance = MdidManager()

        fun getInstance(): MdidManager = instance
    }
}
