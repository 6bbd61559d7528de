package ai.tc.material.util

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import android.provider.Settings
import android.telephony.TelephonyManager
import android.webkit.WebSettings
import com.cs.core.base.BaseApp
import java.net.Inet6Address
import java.net.NetworkInterface
import java.util.UUID

/**
 * Device information for the stats; a value the system refuses is "".
 */
@SuppressLint("MissingPermission", "HardwareIds")
object DeviceIdStore {
    private var app: Application? = null

    fun init(app: Application) {
        this.app = app
    }

    private val context: Context
        get() = app ?: BaseApp.getApp()

    fun getScreen(): String {
        val metrics = context.resources.displayMetrics
        return "${metrics.widthPixels}x${metrics.heightPixels}"
    }

    fun getChannel(): String {
        val metaData = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
        return metaData?.getString("CHANNEL") ?: "default_channel"
    }

    // made once and kept in the store
    fun getDeviceId(): String {
        OnlineParams.getString("device_id")?.let { return it }
        val id = UUID.randomUUID().toString()
        OnlineParams.putValue("device_id", id)
        return id
    }

    fun getOaid(): String = MdidManager.getInstance().oaid

    fun getAndroidId(context: Context): String {
        return Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
    }

    private fun telephony(read: TelephonyManager.() -> String?): String {
        return try {
            (context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).read() ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    fun getImei(): String = telephony { imei }

    fun getImsi(): String = telephony { subscriberId }

    fun getMac(): String {
        return try {
            NetworkInterface.getByName("wlan0")?.hardwareAddress
                ?.joinToString(":") { "%02x".format(it) } ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    // the first global IPv6 address of the device
    fun getIpv6(): String {
        return try {
            NetworkInterface.getNetworkInterfaces().toList()
                .flatMap { it.inetAddresses.toList() }
                .firstOrNull {
                    it is Inet6Address && !it.isLoopbackAddress && !it.isLinkLocalAddress &&
                        !it.isSiteLocalAddress && !it.isMulticastAddress
                }
                ?.hostAddress?.substringBefore('%') ?: ""
        } catch (e: Throwable) {
            ""
        }
    }

    fun getUserAgent(): String {
        return try {
            WebSettings.getDefaultUserAgent(context)
        } catch (e: Throwable) {
            System.getProperty("http.agent") ?: ""
        }
    }
}
