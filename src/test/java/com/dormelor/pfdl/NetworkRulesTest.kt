/*
 * Follows one queued download through three network states. With no active network the request
 * stays QUEUE and the no-network toast appears. On mobile data with wifi-only turned on, it stays
 * QUEUE and the wifi toast appears. Once wifi is active and a connectivity broadcast is sent, the
 * request reaches SUCCESS with a 99-byte file.
 */
package com.dormelor.pfdl

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.a.b.search.Category
import com.a.b.search.SearchParams
import com.a.b.search.Searcher
import com.dormelor.pfdl.dialog.SearchItemDialog
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.download2.DownloadState.Status
import com.dormelor.pfdl.prefs.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast

class NetworkRulesTest : AppTest() {
    @Test
    fun noNetworkOrNoWifiStopsTheWorkerAndWifiStartsItAgain() {
        val app = RuntimeEnvironment.getApplication()
        val connectivity = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // Every state built here is CONNECTED and available, so the mobile and wifi steps differ
        // only in the network type.
        fun connect(type: Int) = connectivity.setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
        val activity = startMain().get()
        connectivity.setActiveNetworkInfo(null)
        // The dialog is built directly on the first search result, not through the result list.
        // Its download button puts the request into DownloadManager.queue, and single() requires
        // that request to be the only one there.
        SearchItemDialog(activity, Searcher().search(SearchParams().setQuery("Blue Square").setCategory(Category.ALL), 0)[0])
            .apply { show() }.findViewById<View>(R.id.btn_download).performClick()
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.abort_download_available_network_not_found) }
        val request = DownloadManager.queue.single()
        assertEquals(Status.QUEUE, request.status)

        connect(ConnectivityManager.TYPE_MOBILE)
        AppPrefs.isDownloadOverWifiOnly = true // the setting's change alone starts the worker again
        waitUntil { ShadowToast.getTextOfLatestToast() == app.getString(R.string.abort_download_available_wifi_network_not_found) }
        assertEquals(Status.QUEUE, request.status)

        connect(ConnectivityManager.TYPE_WIFI)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitUntil { request.status == Status.SUCCESS }
        assertEquals(99L, request.file!!.length())
    }
}
