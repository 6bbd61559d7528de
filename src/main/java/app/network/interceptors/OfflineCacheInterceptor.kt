package app.network.interceptors

import android.content.Context
import okhttp3.CacheControl
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

class OfflineCacheInterceptor(private val context: Context?) : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        // This value is built but never attached to the request or the response.
        val cacheControl = CacheControl.Builder()
                .maxAge(0, TimeUnit.SECONDS)
                .maxStale(365, TimeUnit.DAYS)
                .build();


        val originalResponse = chain.proceed(request);

        // Rewrites the response headers so the stored copy may be served from cache; 4 * 7 * 24 *
        // 60 * 60 = 2419200 seconds, which is four weeks.
        return originalResponse.newBuilder()
                .removeHeader("Pragma")
                .header("Cache-Control", "public, only-if-cached, max-stale=" + 4 * 7 * 24 * 60 * 60)
                .build();
    }
}
