/*
 * Adds the cookie string kept in an MMKV store, named after the app's process and keyed "cookie",
 * to each outgoing request as its Cookie header; SetCookieInterceptor writes that same store and
 * key.
 */
package app.network.interceptors

import android.content.Context
import com.tencent.mmkv.MMKV
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class CookieAttachInterceptor(private val context: Context?) : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
        var processName = context?.applicationInfo?.processName
        val mmkv = MMKV.mmkvWithID(processName)
        // With no cookie stored yet, the empty default is sent, so the request carries an empty
        // Cookie header.
        request.addHeader("Cookie", mmkv.getString("cookie", "").toString())
        return chain.proceed(request.build())
    }
}
