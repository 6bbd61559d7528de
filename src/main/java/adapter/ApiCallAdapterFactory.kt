package adapter

import com.mt.net.helper.ApiError
import com.mt.net.helper.ApiResponse
import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.CallAdapter
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * For calls whose result is ApiResponse<T>: a failed exchange (IOException, non-2xx) answers
 * ApiError's response instead of throwing. Other types are left to Retrofit.
 */
class ApiCallAdapterFactory : CallAdapter.Factory() {

    override fun get(returnType: Type, annotations: Array<out Annotation>, retrofit: Retrofit): CallAdapter<*, *>? {
        if (getRawType(returnType) != Call::class.java || returnType !is ParameterizedType) {
            return null
        }
        val resultType = getParameterUpperBound(0, returnType)
        if (getRawType(resultType) != ApiResponse::class.java) {
            return null
        }
        return object : CallAdapter<ApiResponse<Any?>, Call<ApiResponse<Any?>>> {
            override fun responseType(): Type = resultType

            override fun adapt(call: Call<ApiResponse<Any?>>): Call<ApiResponse<Any?>> = ApiResponseCall(call)
        }
    }

    private class ApiResponseCall(private val delegate: Call<ApiResponse<Any?>>) : Call<ApiResponse<Any?>> {

        private fun answer(response: Response<ApiResponse<Any?>>): Response<ApiResponse<Any?>> {
            if (response.isSuccessful) {
                return response
            }
            return Response.success(ApiError.of(HttpException(response)).toResponse())
        }

        override fun enqueue(callback: Callback<ApiResponse<Any?>>) {
            delegate.enqueue(object : Callback<ApiResponse<Any?>> {
                override fun onResponse(call: Call<ApiResponse<Any?>>, response: Response<ApiResponse<Any?>>) {
                    callback.onResponse(this@ApiResponseCall, answer(response))
                }

                override fun onFailure(call: Call<ApiResponse<Any?>>, t: Throwable) {
                    callback.onResponse(this@ApiResponseCall, Response.success(ApiError.of(t).toResponse()))
                }
            })
        }

        override fun execute(): Response<ApiResponse<Any?>> {
            return try {
                answer(delegate.execute())
            } catch (e: java.io.IOException) {
                Response.success(ApiError.of(e).toResponse())
            }
        }

        override fun clone(): Call<ApiResponse<Any?>> = ApiResponseCall(delegate.clone())

        override fun isExecuted(): Boolean = delegate.isExecuted

        override fun cancel() = delegate.cancel()

        override fun isCanceled(): Boolean = delegate.isCanceled

        override fun request(): Request = delegate.request()

        override fun timeout(): Timeout = delegate.timeout()
    }

    companion object {
        fun create(): ApiCallAdapterFactory = ApiCallAdapterFactory()
    }
}
