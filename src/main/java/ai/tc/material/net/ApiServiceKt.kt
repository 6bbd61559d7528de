package ai.tc.material.net

import com.mt.net.factory.OkHttpFactory
import interceptor.NetworkInterceptor
import interceptor.RequestInterceptor
import interceptor.ResponseInterceptor

/**
 * Built once, on first access, under a lock, so all callers share one client and one service
 * instance.
 */
val apiService: StatsService by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
    // ok http client
    val okClient = OkHttpFactory.getInstance().createClientBuilder().apply {
        c(RequestInterceptor())
        c(ResponseInterceptor())
        d(NetworkInterceptor())
    }
    OkHttpFactory.getInstance().createRetrofitBuilder("https://api.example/")
        .j(okClient.f())
        .f()
        .g(StatsService::class.java)
}

/**
 * This is a separate builder from the one configured above, so it carries none of those
 * interceptors.
 */
val okhttpClient = OkHttpFactory.getInstance().createClientBuilder()
