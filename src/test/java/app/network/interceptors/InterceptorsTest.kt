/*
 * Robolectric tests that run OkHttp clients built with the app's interceptors against a
 * MockWebServer, then check both what the server received and what the caller got back. The cookie
 * test chains an attach interceptor and a store interceptor over three calls, so each request
 * carries cookies set by the answers before it. The JSON tests check the rewritten Content-Type,
 * the bodies and the cache headers. The offline test fills a disk cache, shuts the server down and
 * clears the active network, so the second call can only be answered from the cache.
 */
package app.network.interceptors

import android.net.ConnectivityManager
import com.tencent.mmkv.MMKV
import okhttp3.Cache
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class InterceptorsTest {
    /**
     * Responses are queued before the calls that use them; MockWebServer serves them in enqueue
     * order, and takeRequest hands back the recorded requests in arrival order.
     */
    private val server = MockWebServer()
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = server.shutdown()

    /**
     * The response is closed at once because callers only inspect the request the server recorded.
     */
    private fun get(client: OkHttpClient) = client.newCall(Request.Builder().url(server.url("/")).build()).execute().close()

    /**
     * Splits the next recorded request's Cookie header on ";" and drops empty pieces, so an empty
     * header gives an empty set; the !! fails the test if the header is missing altogether.
     */
    private fun cookies() = server.takeRequest().getHeader("Cookie")!!.split(";").filter { it.isNotEmpty() }.toSet()

    @Test
    fun setCookieIsStoredMergedAndSentBack() {
        MMKV.initialize(app)
        val client = OkHttpClient.Builder()
            .addInterceptor(CookieAttachInterceptor(app))
            .addInterceptor(SetCookieInterceptor(app))
            .build()
        server.enqueue(MockResponse().addHeader("Set-Cookie", "a=1; Path=/").addHeader("Set-Cookie", "b=2=="))
        server.enqueue(MockResponse().addHeader("Set-Cookie", "a=3").addHeader("Set-Cookie", "c"))
        server.enqueue(MockResponse())
        // Traced: call one carries no cookies and stores a=1 (the Path attribute is dropped) and
        // b=2== (a value with "=" is kept whole). Call two sends both; its answer replaces a with
        // 3 and adds the bare name c. Call three sends the merged set.
        repeat(3) { get(client) }
        assertEquals(emptySet<String>(), cookies())
        assertEquals(setOf("a=1", "b=2=="), cookies())
        assertEquals(setOf("a=3", "b=2==", "c"), cookies())
    }

    /**
     * OfflineCacheInterceptor is a network interceptor, so it handles the server's raw response
     * before the two application interceptors see it.
     */
    private fun postJson(body: String): okhttp3.Response {
        val client = OkHttpClient.Builder()
            .addInterceptor(RequestParamsInterceptor())
            .addInterceptor(ResponseCharsetInterceptor())
            .addNetworkInterceptor(OfflineCacheInterceptor(app))
            .build()
        val request = Request.Builder().url(server.url("/"))
            .header("Content-Type", "application/json")
            .post(body.toRequestBody("application/json".toMediaType()))
            .build()
        return client.newCall(request).execute()
    }

    @Test
    fun jsonPostIsVersionedAndResponseCachedAndReadable() {
        server.enqueue(MockResponse().addHeader("Pragma", "no-cache").setBody("héllo"))
        val response = postJson("{\"k\":1}")
        assertEquals("héllo", response.body!!.string())
        assertNull(response.header("Pragma"))
        assertEquals("public, max-stale=2419200", response.header("Cache-Control"))
        val sent = server.takeRequest()
        // Only the Content-Type header gains the versions parameter; the JSON object body must
        // arrive byte for byte.
        assertTrue(sent.getHeader("Content-Type")!!.startsWith("application/json;versions=1"))
        assertEquals("{\"k\":1}", sent.body.readUtf8())
    }

    @Test
    fun jsonArrayPostIsSentUnchanged() {
        server.enqueue(MockResponse())
        postJson("[1,2]").close()
        // A JSON array body must also pass through unchanged.
        assertEquals("[1,2]", server.takeRequest().body.readUtf8())
    }

    @Test
    fun offlineRequestIsServedFromCache() {
        // The cache holds 1L shl 20 = 1,048,576 bytes under cacheDir/http; here
        // OfflineCacheInterceptor is an application interceptor.
        val client = OkHttpClient.Builder().cache(Cache(File(app.cacheDir, "http"), 1L shl 20))
            .addInterceptor(OfflineCacheInterceptor(app)).build()
        server.enqueue(MockResponse().setBody("kept"))
        val request = Request.Builder().url(server.url("/")).build()
        client.newCall(request).execute().close()
        // With the server down and no active network info, the second call can only succeed if the
        // first response was cached.
        server.shutdown()
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        assertEquals("kept", client.newCall(request).execute().body!!.string())
    }
}
