/*
 * Retrofit declaration of the token endpoint, resolved against the client's base URL.
 */
package com.dormelor.pfdl.download.api

import com.dormelor.pfdl.download.OAuthInfo
import retrofit2.Call
import retrofit2.http.GET

interface ApiService {

    @GET("4Shared/get_oauth_token.php")
    fun getOauthToken(): Call<OAuthInfo>
}
