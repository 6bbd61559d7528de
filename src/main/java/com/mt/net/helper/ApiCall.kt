package com.mt.net.helper

import com.alibaba.fastjson.JSONObject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Runs the call on the IO dispatcher; any failure is logged and turned into null.
suspend inline fun <T> apiCall(crossinline call: suspend CoroutineScope.() -> T?): T? {
    return withContext(Dispatchers.IO) {
        return@withContext try {
            call()
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }
}

// Runs the call on the IO dispatcher; any failure is logged and turned into an error JSON.
suspend inline fun apiCallToJson(crossinline call: suspend CoroutineScope.() -> JSONObject?): JSONObject? {
    return withContext(Dispatchers.IO) {
        return@withContext try {
            call()
        } catch (e: Throwable) {
            e.printStackTrace()
            // Failures come back as error JSON rather than null, so callers can tell them apart
            // from a null success.
            ApiError.of(e).toJson()
        }
    }
}

// Runs the call on the IO dispatcher; a failure becomes an error response, a null result an empty one.
suspend inline fun <T> apiCallToResponse(crossinline call: suspend CoroutineScope.() -> ApiResponse<T>?): ApiResponse<T> {
    return withContext(Dispatchers.IO) {
        // runCatching catches every Throwable from the call, so a failure never escapes this
        // function.
        val result = runCatching { call() }
        val response: ApiResponse<T>? = if (result.isSuccess) {
            result.getOrNull()
        } else {
            // This branch runs only on failure, so exceptionOrNull here always holds the thrown
            // error.
            ApiError.of(result.exceptionOrNull()).toResponse()
        }
        // Both a null result and a null error response fall back to an empty ApiResponse, so
        // callers always get a non-null value.
        return@withContext response ?: ApiResponse()
    }
}
