package ai.tc.material

import android.net.Uri
import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Runs the main looper until done() holds; work on other threads posts back to it.
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    // done() is checked first, so a condition that already holds returns without idling; the
    // timeout throws IllegalStateException.
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The short sleep lets other threads post their results to the looper.
        Thread.sleep(5)
    }
}

// FileProvider keeps its roots per authority across tests, while each test has new folders.
fun clearFileProviderRoots() {
    // sCache is a private static field of FileProvider; if it is renamed, this throws
    // NoSuchFieldException.
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}

// The stats client is built once per run, so every test that reaches it serves on this one port.
fun startStatsServer(): okhttp3.mockwebserver.MockWebServer {
    val server = okhttp3.mockwebserver.MockWebServer()
    // Fails if the port is busy, so each test must shut its server down.
    server.start(java.net.InetAddress.getByName("127.0.0.1"), 18089)
    ai.tc.material.util.OnlineParams.putValue("api_url", server.url("/").toString())
    return server
}

// WeChat's settings, as the WeChat app answers them to the SDK: every key has one text value
class WechatSettings : android.content.ContentProvider() {
    override fun onCreate() = true
    override fun query(uri: Uri, p: Array<out String>?, s: String?, args: Array<out String>?, o: String?) =
        android.database.MatrixCursor(arrayOf("_id", "key", "type", "value")).apply { addRow(arrayOf(1, args!![0], 3, "PayEntry")) }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: android.content.ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: android.content.ContentValues?, s: String?, args: Array<out String>?) = 0
}

// WeChat as Android would report it, with the signature the SDK itself checks for
fun installWechat(app: android.app.Application) {
    val signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
        .getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
    shadowOf(app.packageManager).installPackage(android.content.pm.PackageInfo().apply {
        packageName = "com.tencent.mm"
        signatures = arrayOf(android.content.pm.Signature(signature))
        applicationInfo = android.content.pm.ApplicationInfo().apply {
            packageName = "com.tencent.mm"
            metaData = android.os.Bundle().apply { putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000900) }
        }
    })
    val settings = Class.forName("com.tencent.mm.opensdk.utils.c\$b").getField("CONTENT_URI").get(null) as Uri
    // Registered under the authority of the SDK's own settings URI.
    org.robolectric.Robolectric.buildContentProvider(WechatSettings::class.java).create(settings.authority)
}

// a WeChat pay order with every field the SDK asks for
val wechatPayJson = listOf("appid", "partnerid", "prepayid", "noncestr", "timestamp", "package", "sign")
    .joinToString(",", "{", "}") { "\"$it\":\"v\"" }
