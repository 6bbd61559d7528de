/*
 * Forwards each request with its URL rebuilt unchanged, so the server receives the request exactly
 * as the caller built it.
 */
package app.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class TimestampInterceptor : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val original = chain.request()
        val originalHttpUrl = original.url
        // the current time is read but not added to the URL
        System.currentTimeMillis()
        // The builder adds no query parameters here, so the URL stays equal to the original.
        val url = originalHttpUrl.newBuilder()
                .build()
        val request = original.newBuilder()
                .url(url)
                .build()
        return chain.proceed(request)
    }
}
