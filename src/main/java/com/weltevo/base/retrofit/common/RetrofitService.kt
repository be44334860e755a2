/*
 * Builds a Retrofit implementation of a service interface. Each call creates a new OkHttpClient,
 * adds the interceptors in array order, and parses bodies as JSON with Gson.
 */
package com.weltevo.base.retrofit.common

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit 接口实例创建
 */
object RetrofitService {
    fun <T> create(baseUrl: String, service: Class<T>, interceptor: Interceptor): T =
        create(baseUrl, service, arrayOf(interceptor))

    /**
     * Retrofit's builder throws if baseUrl does not end in a slash.
     */
    fun <T> create(baseUrl: String, service: Class<T>, interceptors: Array<out Interceptor>): T {
        val client = OkHttpClient.Builder().apply { interceptors.forEach { addInterceptor(it) } }.build()
        return Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(service)
    }
}
