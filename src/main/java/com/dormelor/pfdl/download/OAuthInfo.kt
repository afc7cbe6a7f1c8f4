/*
 * Gson maps the oauth_token and oauth_secret fields into this nullable pair.
 */
package com.dormelor.pfdl.download

import com.google.gson.annotations.SerializedName

data class OAuthInfo(
    @SerializedName("oauth_token")
    val token: String?,
    @SerializedName("oauth_secret")
    val secret: String?,
)
