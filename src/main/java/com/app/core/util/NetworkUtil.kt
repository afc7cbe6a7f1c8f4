/*
 * Reads the active network from ConnectivityManager to tell whether any connection, or a Wi-Fi one
 * in particular, is up; with no active network both checks return false.
 */
package com.app.core.util

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo

object NetworkUtil {

    fun getNetworkInfo(context: Context): NetworkInfo? {
        val connectManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectManager.activeNetworkInfo
    }

    fun isNetworkConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info != null && info.isConnected;
    }

    fun isWifiConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI;
    }
}
