/*
 * Builds the StatsService on first access, under a lock, from a factory-made OkHttp client with
 * three interceptors and a Retrofit instance.
 */
package ai.tc.material.net

import ai.tc.material.util.OnlineParams
import app.network.interceptors.PassThroughInterceptor
import app.network.interceptors.RequestParamsInterceptor
import app.network.interceptors.ResponseCharsetInterceptor
import com.mt.net.factory.OkHttpFactory

val apiService: StatsService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // ok http client
    val okClient = OkHttpFactory.instance.createClientBuilder().apply {
        addInterceptor(RequestParamsInterceptor())
        addInterceptor(ResponseCharsetInterceptor())
        addNetworkInterceptor(PassThroughInterceptor())
    }
    // The base URL is read once, when the lazy block first runs; !! throws if the lookup yields
    // null.
    OkHttpFactory.instance.createRetrofitBuilder(OnlineParams.getString("api_url", "https://api.example/")!!)
        .client(okClient.build())
        .build()
        .create(StatsService::class.java)
}

/**
 * Holds an unbuilt builder, created when the file loads.
 */
val okhttpClient = OkHttpFactory.instance.createClientBuilder()
