/*
 * Forwards each request unchanged and returns its response, and holds a private helper that
 * renders a request body as UTF-8 text.
 */
package app.network.interceptors

import okhttp3.Interceptor
import okhttp3.RequestBody
import okhttp3.Response
import okio.buffer
import okio.sink
import java.io.ByteArrayOutputStream
import java.io.IOException

class RequestBodyInterceptor : Interceptor {



    /**
     * Writes the body through an okio buffered sink into an in-memory byte stream and decodes
     * those bytes as UTF-8. A null body gives "", and any exception while writing or decoding also
     * leaves "".
     */
    private fun bodyToString(body: RequestBody?): String? {
        if (body == null) return ""
        val buffer = ByteArrayOutputStream()
        var contents = ""
        try {
            val sink = buffer.sink().buffer()
            body.writeTo(sink)
            // Flushing moves the sink's buffered bytes into the stream before the stream is
            // decoded.
            sink.flush()
            sink.close()
            contents =  buffer.toString("UTF-8")
        } catch (e: Exception) {
            // forget it
        }finally {
            try {
                buffer.close()
            }catch (e: IOException) {

            }
        }

        return contents
    }

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()

        var response = chain.proceed(request)
        return response
    }
}
