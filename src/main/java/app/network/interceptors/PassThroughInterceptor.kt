/*
 * Forwards each request unchanged, rebuilt through its builder with no edits, and returns the
 * response as received.
 */
package app.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class PassThroughInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder().build()
        return chain.proceed(request)
    }
}
