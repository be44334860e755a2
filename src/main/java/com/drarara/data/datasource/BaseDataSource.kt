/*
 * Exposes two lazily created OkHttp interceptors: one logs full request and response bodies, and
 * the other stamps each outgoing request with the user token, the app version code and the client
 * type. It also adds a test cookie when DraraRaSDK reports pre mode.
 */
package com.drarara.data.datasource

import android.content.Context
import android.os.Build

import com.drarara.data.DraraRaSDK

import okhttp3.Interceptor
import okhttp3.logging.HttpLoggingInterceptor

open class BaseDataSource(private val context: Context) {
    /**
     * 日志拦截器实例化利用委托做到延迟加载。
     * 在类实例化时，不会一起加载进来。
     */
    val loggingInterceptor: HttpLoggingInterceptor by lazy {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * Header拦截器通过okhttp拦截器启动。
     * 固化Header固定参数。
     */
    val headersInterceptor: Interceptor by lazy {
        // Runs on every request, so the version and the current DraraRaSDK.token are read fresh
        // each time.
        Interceptor { chain ->
            val version = context.packageManager
                .getPackageInfo(context.packageName, 0).let {
                    // API 28 (P) added longVersionCode, while older releases only have the int
                    // versionCode, so the header carries whichever one the device supports.
                    return@let if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                        it.longVersionCode.toString()
                    } else {
                        it.versionCode.toString()
                    }
                }
            /**
             * 在原请求的基础上复制其Header。
             * 全局化的Header内容的替换或添加。
             */
            val builder = chain.request().newBuilder()
                .header("x-ycore-auth-user-token", DraraRaSDK.token)
                .header("x-ycore-client-version", version)
                .header("x-ycore-client-type", "Android")
            // header() replaces instead of appending, so any Cookie already on the request is
            // overwritten in pre mode, as are the other three headers.
            if (DraraRaSDK.isPre()) {
                builder.header("Cookie", "isPjaxTest=1")
            }
            /**
             * Header消费掉，End。
             */
            val request = builder.build()
            return@Interceptor chain.proceed(request)
        }
    }
}
