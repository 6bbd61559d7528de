package com.mt.net.factory

import retrofit2.Converter
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Converts request bodies and responses with the factory's Gson.
 */
object ApiInterceptors {
    fun create(): Converter.Factory {
        return GsonConverterFactory.create(OkHttpFactory.instance.getGson()!!)
    }
}
