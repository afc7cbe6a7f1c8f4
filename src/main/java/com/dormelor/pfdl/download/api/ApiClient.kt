/*
 * Builds one Retrofit client for the backend and fetches an OAuth token through it.
 */
package com.dormelor.pfdl.download.api

import com.dormelor.pfdl.download.OAuthInfo
import java.io.IOException
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    private val retrofit: Retrofit
    private val service: ApiService

    init {
        val interceptor = HttpLoggingInterceptor()

        // Bodies are not logged: the token response would end up in the log.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client = OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .build()

        // The Gson converter maps the JSON response body onto OAuthInfo.
        retrofit = Retrofit.Builder()
                .baseUrl("https://www.backend.example")
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

        service = retrofit.create(ApiService::class.java)
    }

    @Throws(IOException::class)
    fun fetchOauthToken(): Response<OAuthInfo> {
        // Runs the call synchronously on the calling thread, so it must stay off the Android main
        // thread; a non-2xx reply still returns a Response, and only network failures throw
        // IOException.
        return service.getOauthToken().execute()
    }
}
