/*
 * Lets the HTTP cache answer requests while the device is offline, and marks responses as
 * cacheable. When connectivity can be checked and no connected network is found, the request is
 * rewritten to accept a stored copy. Every response, whether from the network or the cache, then
 * gets its own Cache-Control header in place of the server's.
 */
package app.network.interceptors

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class OfflineCacheInterceptor(private val context: Context?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // Offline, a stored copy up to 365 days stale is served.
        val cacheControl = CacheControl.Builder()
                .maxAge(0, TimeUnit.SECONDS)
                .maxStale(365, TimeUnit.DAYS)
                .build();
        // A null context or a missing service leaves manager null, so the request goes out
        // unchanged, as if online.
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        // A null activeNetworkInfo also counts as offline, since null is not true.
        if (manager != null && manager.activeNetworkInfo?.isConnected != true) {
            request = request.newBuilder().cacheControl(cacheControl).build()
        }


        val originalResponse = chain.proceed(request);

        return originalResponse.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, max-stale=" + 4 * 7 * 24 * 60 * 60)
                .build();
    }
}
