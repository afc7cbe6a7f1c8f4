/*
 * Callback that DownloadManager fires after enqueue, and after remove drops a queued request.
 */
package com.dormelor.pfdl.download

interface StateListener {
    fun onStateChanged()
}
