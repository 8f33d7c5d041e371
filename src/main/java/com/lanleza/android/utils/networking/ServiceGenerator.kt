/*
 * Builds Retrofit service instances on a new OkHttpClient each time it is called, with an RxJava 2
 * call adapter and a Gson converter. The two ServiceApi builders read the base URL from PrefHelper
 * at build time and differ only in their timeouts and in whether a bearer token header is added.
 * Each of them attaches an interceptor that rewrites request headers before sending. Logging is
 * added afterwards, and only when PrefHelper.isDevelopment is true, so it records the rewritten
 * headers and full bodies.
 */
package com.lanleza.android.utils.networking

import com.lanleza.android.utils.PrefHelper
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ServiceGenerator {

    /**
     * Uses 60-second read, write and connect timeouts. The auth value is placed after "Bearer "
     * unchecked, so callers pass the raw token.
     */
    fun createService(deviceID : String,auth: String): ServiceApi {
        val builder = Retrofit.Builder()
            .baseUrl(PrefHelper.baseURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        val httpClient = OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(60, TimeUnit.SECONDS).cache(null)
        httpClient.addInterceptor { chain ->
            val original = chain.request()

            // header() replaces any existing value for that name, while addHeader appends
            // Cache-Control beside any existing one. Passing the original method and body keeps
            // multipart uploads unchanged.
            val request = original.newBuilder()
                .header("Authorization", "Bearer $auth")
                .header("X-Parseltruk-App-Key", "YOUR_APP_KEY")
                .header("X-Parseltruk-App-Secret", "YOUR_APP_SECRET")
                .header("X-Parseltruk-Device-Identifier", deviceID)
                .addHeader("Cache-Control", "no-cache")
                .method(original.method(), original.body())
                .build()
            // Passes the rewritten request to the next interceptor, which is the logger when one
            // is present, and then to the network.
            chain.proceed(request)
        }

        // Application interceptors run in the order they are added, so the logger sees the headers
        // set above.
        if (PrefHelper.isDevelopment) {
            addLoggingInterceptor(httpClient)
        }

        val retrofit = builder
                .client(httpClient.build())
                .build()

        return retrofit.create(ServiceApi::class.java)
    }

    /**
     * Adds no Authorization header. Read and connect time out after 30 seconds, while the write
     * timeout stays at 60.
     */
    fun createService(deviceID: String): ServiceApi {
        val builder = Retrofit.Builder()
            .baseUrl(PrefHelper.baseURL)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        val httpClient = OkHttpClient.Builder()
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .connectTimeout(30, TimeUnit.SECONDS).cache(null)
        httpClient.addInterceptor { chain ->
            val original = chain.request()
            val request = original.newBuilder()
                .header("X-Parseltruk-App-Key", "YOUR_APP_KEY")
                .header("X-Parseltruk-App-Secret", "YOUR_APP_SECRET")
                .header("X-Parseltruk-Device-Identifier", deviceID)
                .addHeader("Cache-Control", "no-cache")
                .method(original.method(), original.body())
                .build()
            chain.proceed(request)
        }

        if (PrefHelper.isDevelopment) {
            addLoggingInterceptor(httpClient)
        }

        val retrofit = builder
                .client(httpClient.build())
                .build()

        return retrofit.create(ServiceApi::class.java)
    }

    /**
     * Works for any Retrofit interface but adds no header interceptor, so requests carry only what
     * the interface declares. The base URL is fixed here rather than read from PrefHelper.
     */
    fun<S> createService(serviceClass: Class<S>): S {
        val httpClient = OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS).cache(null)

        val builder = Retrofit.Builder()
                .baseUrl("URL")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())

        if (PrefHelper.isDevelopment) {
            addLoggingInterceptor(httpClient)
        }

        val retrofit = builder
                .client(httpClient.build())
                .build()

        return retrofit.create<S>(serviceClass)
    }

    /**
     * BODY level logs request and response lines, headers and bodies.
     */
    private fun addLoggingInterceptor(httpClient: OkHttpClient.Builder) {
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BODY
        httpClient.addInterceptor(logging)
    }
}
