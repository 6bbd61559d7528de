/*
 * Buffers each response body in memory and decodes a copy of it as UTF-8, then returns the
 * response unchanged.
 */
package app.network.interceptors

import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.nio.charset.Charset

class ResponseCharsetInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val charset = Charset.forName("UTF-8")
        var response = chain.proceed(chain.request())

        var source = response.body?.source()
        source?.request(Long.MAX_VALUE)
        var buffer = source?.buffer
        // Reading a clone leaves the source's own buffer full, so the caller still receives the
        // whole body.
        var bufferCloned = buffer?.clone()
        bufferCloned?.readString(charset)

        return response
    }
}
