/*
 * Merges the cookies from a response's Set-Cookie headers into the cookie string stored in MMKV
 * under "cookie", in a store named after the app's process. CookieAttachInterceptor sends that
 * string on later requests. The stored string is parsed into a name-to-value map, and the
 * name=value part of each new header overwrites its entry. The map is then written back as
 * "name=value;" pairs.
 */
package app.network.interceptors

import android.content.Context
import android.text.TextUtils
import com.tencent.mmkv.MMKV
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

class SetCookieInterceptor(private val context: Context?) : Interceptor {


    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val keyCookie = "cookie"
        val sKey = "Set-Cookie"
        val request = chain.request()
        val response = chain.proceed(request)
        // A response with no Set-Cookie header leaves the store untouched.
        if (response.headers(sKey).isNotEmpty()) {
            val headersList = response.headers(sKey)
            if (!TextUtils.isEmpty(headersList.toString())) {
                var processName = context?.applicationInfo?.processName
                val mmkv = MMKV.mmkvWithID(processName)
                val cookieBuffer = mmkv.decodeString(keyCookie, "")
                /**
                 * convenient logic to storage cookies
                 */
                val cookieMap = HashMap<String, String>()
                if (!TextUtils.isEmpty(cookieBuffer)) {
                    // The stored form is the "name=value;" pairs built below. An item without '='
                    // keeps its name with an empty value.
                    for (item in cookieBuffer!!.split(";".toRegex()).toTypedArray()) {
                        if (item.contains("=")) {
                            // Split at the first '=' only, so "a=b=c" keeps the value "b=c".
                            val cookieKV = item.split("=".toRegex(), 2).toTypedArray()
                            cookieMap[cookieKV[0]] = cookieKV[1]
                        } else {
                            cookieMap[item] = ""
                        }
                    }
                }
                // For example, a stored "sid=1;theme=dark;" plus the header "sid=2; Path=/" gives
                // sid=2 and theme=dark, because a later put replaces the value of an existing
                // name.
                for (itemHeader in headersList) {
                    // attributes such as Path or Expires follow the first ';'
                    val cookieKV = itemHeader.substringBefore(";").split("=".toRegex(), 2).toTypedArray()
                    // A header with no '=' is stored as a name with an empty value.
                    if (cookieKV.size == 2) {
                        cookieMap[cookieKV[0]] = cookieKV[1]
                    } else {
                        cookieMap[cookieKV[0]] = ""
                    }
                }
                val stringBuilder = StringBuilder()
                // HashMap iteration order is not defined, so the cookies may be saved in a
                // different order from the one they arrived in.
                if (cookieMap.size > 0) {
                    for (key in cookieMap.keys) {
                        stringBuilder.append(key)
                        val value = cookieMap.get(key)
                        // An empty value is written as the bare name followed by ';', and the
                        // parser above reads it back as an empty value.
                        if (!TextUtils.isEmpty(value)) {
                            stringBuilder.append("=")
                            stringBuilder.append(value)
                        }

                        stringBuilder.append(";")
                    }
                }
                // Attributes such as Expires were dropped above, so each cookie stays stored until
                // a later header with the same name replaces it.
                mmkv.putString(keyCookie, stringBuilder.toString()).apply()
            }
        }
        return response
    }

}
