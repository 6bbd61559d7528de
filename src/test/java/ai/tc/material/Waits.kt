package ai.tc.material

import android.os.Looper
import org.robolectric.Shadows.shadowOf

// Runs the main looper until done() holds; work on other threads posts back to it.
fun idleUntil(timeoutMs: Long = 10000, done: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

// FileProvider keeps its roots per authority across tests, while each test has new folders.
fun clearFileProviderRoots() {
    val cache = androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
    cache.isAccessible = true
    (cache.get(null) as MutableMap<*, *>).clear()
}

// The stats client is built once per run, so every test that reaches it serves on this one port.
fun startStatsServer(): okhttp3.mockwebserver.MockWebServer {
    val server = okhttp3.mockwebserver.MockWebServer()
    server.start(java.net.InetAddress.getByName("127.0.0.1"), 18089)
    ai.tc.material.util.OnlineParams.putValue("api_url", server.url("/").toString())
    return server
}
