package com.mt.net.helper

import com.alibaba.fastjson.JSONObject
import retrofit2.HttpException

/**
 * A failed call as code and message: the HTTP status for a non-2xx answer, else ERROR_CODE.
 */
class ApiError(val code: Int, val msg: String) {

    fun toJson(): JSONObject {
        val json = JSONObject()
        json["code"] = code
        json["msg"] = msg
        return json
    }

    fun <T> toResponse(): ApiResponse<T> {
        return ApiResponse(code, msg)
    }

    companion object {
        const val ERROR_CODE = -1

        fun of(e: Throwable?): ApiError {
            if (e is HttpException) {
                // HttpException carries the HTTP status and its reason phrase.
                return ApiError(e.code(), e.message())
            }
            // A null throwable gives "unknown error", and a null message falls back to the class
            // name, e.g. java.io.IOException.
            return ApiError(ERROR_CODE, e?.message ?: e?.javaClass?.name ?: "unknown error")
        }
    }
}
