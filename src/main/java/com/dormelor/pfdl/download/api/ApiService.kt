package com.dormelor.pfdl.download.api

import com.dormelor.pfdl.download.OAuthInfo
import e.b.f_2
import retrofit2.Call

interface ApiService {

    /**
     * Relative path, resolved against the base URL that ApiClient supplies.
     */
    @f_2(a = "4Shared/get_oauth_token.php")
    fun getOauthToken(): Call<OAuthInfo>
}
