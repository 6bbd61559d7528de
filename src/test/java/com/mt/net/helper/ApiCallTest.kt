/*
 * Plain JUnit tests for the apiCall helpers, which turn a thrown IOException into null, an error
 * JSON or an error ApiResponse. They also test the Retrofit builder from OkHttpFactory, whose
 * suspend calls answer HTTP errors and connection failures as ApiResponse values rather than
 * exceptions.
 */
package com.mt.net.helper

import com.alibaba.fastjson.JSONObject
import com.mt.net.factory.OkHttpFactory
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import retrofit2.http.GET
import java.io.IOException

class ApiCallTest {

    interface Service {
        @GET("r")
        suspend fun get(): ApiResponse<JSONObject?>
    }

    @Test
    fun apiCallAnswersResultOrNull() = runBlocking {
        // The block's value is returned as is; an IOException gives null.
        assertEquals("x", apiCall { "x" })
        assertNull(apiCall<String> { throw IOException("down") })
    }

    @Test
    fun apiCallToJsonAnswersErrorJsonOnThrow() = runBlocking {
        val ok = JSONObject()
        assertEquals(ok, apiCallToJson { ok })
        // On a throw, the JSON carries ApiError.ERROR_CODE under "code" and the exception message
        // under "msg".
        val error = apiCallToJson { throw IOException("down") }!!
        assertEquals(ApiError.ERROR_CODE, error.getIntValue("code"))
        assertEquals("down", error.getString("msg"))
    }

    @Test
    fun apiCallToResponseAnswersErrorOrEmptyResponse() = runBlocking {
        val error = apiCallToResponse<String> { throw IOException("down") }
        assertEquals(ApiError.ERROR_CODE, error.code)
        assertEquals("down", error.msg)
        // A block that returns null gives an ApiResponse with code 0 and no data, not an error.
        val empty = apiCallToResponse<String> { null }
        assertEquals(0, empty.code)
        assertNull(empty.data)
    }

    @Test
    fun retrofitCallsAnswerFailuresAsApiResponse() = runBlocking {
        val server = MockWebServer()
        server.enqueue(MockResponse().setBody("{\"code\":7,\"msg\":\"ok\",\"data\":{\"a\":\"b\"}}"))
        server.enqueue(MockResponse().setResponseCode(500))
        val service = OkHttpFactory.instance.createRetrofitBuilder(server.url("/").toString())
            .build().create(Service::class.java)
        // The first response is a 200 with JSON, so code and data come from the body.
        val ok = service.get()
        assertEquals(7, ok.code)
        assertEquals("b", ok.data!!["a"])
        // The second response is an HTTP 500, whose status becomes the code. Once the server is
        // shut down, the connection failure gives ApiError.ERROR_CODE.
        assertEquals(500, service.get().code)
        server.shutdown()
        assertEquals(ApiError.ERROR_CODE, service.get().code)
    }
}
