/*
 * Checks apiService.uploadStats against a local MockWebServer. The JSON body is posted to
 * /stats/batch and a 200 answer is parsed into the response. An HTTP 503 comes back as a response
 * whose code is that status, not as a thrown error.
 */
package ai.tc.material.net

import ai.tc.material.startStatsServer
import com.alibaba.fastjson.JSONObject
import com.tencent.mmkv.MMKV
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class StatsServiceTest {

    @Test
    fun uploadStatsPostsBodyAndAnswersServerOrError() = runBlocking {
        // MMKV must be initialised before startStatsServer writes api_url into OnlineParams.
        MMKV.initialize(RuntimeEnvironment.getApplication())
        val server = startStatsServer()
        server.enqueue(MockResponse().setBody("{\"code\":0,\"msg\":\"ok\"}"))
        server.enqueue(MockResponse().setResponseCode(503))
        val answer = apiService.uploadStats(JSONObject().fluentPut("event", "open"))
        assertEquals("ok", answer.msg)
        val request = server.takeRequest()
        assertEquals("/stats/batch", request.path)
        assertEquals("open", JSONObject.parseObject(request.body.readUtf8()).getString("event"))
        // The 503 is returned as a response rather than thrown, so the test reads its code
        // directly.
        assertEquals(503, apiService.uploadStats(JSONObject()).code)
        server.shutdown()
    }
}
