package com.device.oaid

import android.content.Context

/**
 * Stand-in for the device's OAID service (part of the device, not to be had here): it takes the
 * app's certificate and reports the device's OAID, which is none unless a test's own call to
 * setDeviceOaid gives one.
 */
object OaidService {
    @Volatile
    private var deviceOaid: String? = null

    fun setDeviceOaid(oaid: String?) {
        deviceOaid = oaid
    }

    fun requestOaid(context: Context, cert: String?, isDebug: Boolean, listener: (String?) -> Unit) {
        listener(deviceOaid)
    }
}
