/*
 * Rewrites requests by HTTP method before forwarding them. POST requests whose Content-Type header
 * starts with application/json are sent with a new body typed "application/json;versions=1". GET
 * requests keep their URL, rebuilt with no changes, and all other requests pass through as they
 * came.
 */
package app.network.interceptors

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject
import java.io.IOException
import java.util.Locale

class RequestParamsInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        var newRequest: Request

        // Lowercasing with Locale.ROOT makes the match on "get" and "post" independent of the
        // device's language settings.
        when (request.method.toLowerCase(Locale.ROOT)) {
            "get" -> {
                val url = request.url.newBuilder()
                        .build()
                newRequest = request.newBuilder()
                        .url(url)
                        .build()
            }
            "post" -> {
                val oldBody = request.body
                val buffer = Buffer()
                // A POST with no body fails here with a NullPointerException before anything is
                // sent.
                oldBody!!.writeTo(buffer)
                val oldParamsStr = buffer.readUtf8()
                // 此处根据需要设计修改问题 POST 请求的参数
                if (request.headers.get("Content-Type")?.toLowerCase(Locale.ROOT)?.startsWith("application/json", false) == true) {
                    var jsonParams: Any
                    try {
                        // A parsed object is written out again by toString below, so the
                        // whitespace of the original text is not kept.
                        jsonParams = JSONObject(oldParamsStr)
                    } catch (e: Exception) {
                        // not a JSON object (an array, say): the body is sent as it came
                        jsonParams = oldParamsStr
                    }
                    //接口API版本号
                    val mediaTypeJson = "application/json;versions=1".toMediaTypeOrNull()
                    val requestParamsBody = RequestBody.create(mediaTypeJson, jsonParams.toString())
                    newRequest = request.newBuilder().post(requestParamsBody).build()
                } else {
                    newRequest = request.newBuilder().build()
                }
            }
            else -> {
                newRequest = request.newBuilder().build()
            }
        }
        return chain.proceed(newRequest)
    }
}
