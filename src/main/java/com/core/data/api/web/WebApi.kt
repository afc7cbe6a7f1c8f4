package com.core.data.api.web

import okhttp3.OkHttpClient
import okhttp3.Request

object WebApi {
    private val client = OkHttpClient()
    private val audioMeta = Regex("""<meta[^>]*property="og:audio"[^>]*content="([^"]*)"""")

    /**
     * GETs the download page and returns the audio link its og:audio meta tag declares, or an
     * empty string when it declares none. Network work: call it off the main thread.
     */
    @JvmStatic
    fun getPreviewLink(downloadPage: String): String {
        client.newCall(Request.Builder().url(downloadPage).build()).execute().use { response ->
            val html = response.body?.string() ?: ""
            return audioMeta.find(html)?.groupValues?.get(1) ?: ""
        }
    }
}
