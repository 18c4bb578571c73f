/*
 * Builds one shared Retrofit service for RestApi, using RxJava2 call adapters and Gson conversion
 * over an OkHttp client that logs traffic and adds a user agent. The three lazy properties form a
 * chain: reading apiService builds retrofitBuilder, which in turn builds okHttpClient, so nothing
 * is created until first use. ShareGApplication.context must be set before that first access, or
 * the !! throws.
 */
package co.quadano.sdk.retrofit

import co.quadano.sdk.ShareGApplication
import co.quadano.sdk.network.backendUrl
import co.quadano.sdk.retrofit.interface_.RestApi
import co.quadano.sdk.utils.UserAgentInterceptor

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object MyRetrofitBuilder {

    private val httpLoggingInterceptor: HttpLoggingInterceptor = HttpLoggingInterceptor()

    /**
     * Connect, read and write each time out after 60 seconds.
     */
    private val okHttpClient: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .addInterceptor(httpLoggingInterceptor)
            .addInterceptor(UserAgentInterceptor(ShareGApplication.context!!))
            .build()
    }

    private val retrofitBuilder: Retrofit.Builder by lazy {
        Retrofit.Builder()
            .baseUrl(backendUrl("https://api.mainnet.example/"))
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
    }

    val apiService: RestApi by lazy {
        retrofitBuilder.build()
            .create<RestApi>(RestApi::class.java)
    }

    /**
     * The JvmName is needed because the apiService property's getter already has the JVM name
     * getApiService. Java callers call this method as apiServiceOf.
     */
    @JvmName("apiServiceOf")
    fun getApiService(): RestApi = apiService

}
