/*
 * Runs queued file downloads one at a time on a single background worker thread, and resumes
 * partial files with HTTP Range requests where the server allows it. Callers enqueue, remove,
 * pause, resume and cancel DownloadState requests. Each request goes into the visible queue and
 * into pendingQueue, and the worker takes requests from the front of pendingQueue. For each
 * request the worker fetches OAuth credentials, checks the existing file against the server's
 * headers, then streams the body to disk and records the final status on the request. The worker
 * exits when paused, when nothing is pending or when the network check fails; enqueue, resume,
 * connectivity broadcasts and changes to the Wi-Fi-only setting start it again.
 */
package com.dormelor.pfdl.download

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.widget.Toast
import com.a.a.b.BaseApplication
import com.a.a.c.Logger
import com.app.core.util.MediaScanner
import com.app.core.util.NetworkUtil
import com.app.core.util.StreamUtil
import com.a.b.api.FileDeleteRequest
import com.a.b.api.FileDownloadRequest
import com.dormelor.pfdl.MainApplication
import com.dormelor.pfdl.R
import com.dormelor.pfdl.download.api.ApiClient
import com.dormelor.pfdl.contents.ContentsManager
import com.dormelor.pfdl.download2.DownloadState
import com.dormelor.pfdl.prefs.AppPrefs
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.util.Deque
import java.util.LinkedList
import javax.net.ssl.SSLException

object DownloadManager {

    private const val TAG = "DownloadManager"

    /**
     * Guards the creation and clearing of workerThread, so startDownloadThreadIfNeeded starts at
     * most one worker at a time.
     */
    private val lock = Object()
    private var workerThread: Thread? = null
    /**
     * This flag covers all requests: while it is true the worker takes no new request, and
     * shouldAbort stops the current one as PAUSED.
     */
    private var paused = false

    var stateListener: StateListener? = null
    var queueListener: QueueListener? = null

    /**
     * An enqueued request stays here until remove, whatever its status. pendingQueue holds only
     * the requests still waiting, so a request can be in both lists.
     */
    val queue = arrayListOf<DownloadState>()
    /**
     * Every access goes through this deque's own monitor. The worker polls from the front and puts
     * paused requests back at the front.
     */
    private val pendingQueue: Deque<DownloadState> = LinkedList<DownloadState>()

    init {
        // The worker exits when the Wi-Fi-only check fails, so a change to that setting is one of
        // the triggers that starts it again.
        AppPrefs.preferences.registerOnSharedPreferenceChangeListener { _, key ->
            if (key == AppPrefs.PREF_KEY_DOWNLOAD_OVER_WIFI_ONLY) {
                Logger.debug(TAG, "$key changed")
                startDownloadThreadIfNeeded()
            }
        }

        val networkStateIntentFilter = IntentFilter()
        networkStateIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        // Connectivity broadcasts restart the worker after it stopped because no usable network
        // was found.
        BaseApplication.getInstance().registerReceiver(
            object : BroadcastReceiver() {
                override fun onReceive(context: Context?, intent: Intent?) {
                    Logger.debug(TAG, "[onReceive] intent : $intent")
                    intent ?: return

                    if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
                        startDownloadThreadIfNeeded()
                    }
                }
            },
            networkStateIntentFilter)
    }

    interface QueueListener {
        fun onQueueUpdated()
    }

    internal fun enqueue(request: DownloadState) {
        Logger.debug(TAG, "[enqueue] $request")
        // The request goes into both lists before the worker is started, so a worker that starts
        // right away finds it pending.
        queue.add(request)
        synchronized(pendingQueue) {
            pendingQueue.offer(request)
        }
        startDownloadThreadIfNeeded()
        stateListener?.onStateChanged()
        queueListener?.onQueueUpdated()
    }

    internal fun remove(request: DownloadState) {
        // Listeners are notified only when the request was in queue. Taking a request out of
        // pendingQueue alone keeps it from being downloaded later, but it does not touch a
        // download already in progress.
        val removeFullRequest = queue.remove(request)
        val removeRequestQueue = synchronized(pendingQueue) {
            pendingQueue.remove(request)
        }
        Logger.debug(TAG,
            "[remove] removeFullRequest : $removeFullRequest , removeRequestQueue : $removeRequestQueue  ($request)")
        if (removeFullRequest) {
            stateListener?.onStateChanged()
        }
    }

    internal fun cancel(request: DownloadState) {
        // Only requests still waiting can be removed here; a false result means the worker already
        // polled it, so cancellation goes through its cancel signal, which shouldAbort checks.
        if (synchronized(pendingQueue) { pendingQueue.remove(request) }) {
            Logger.debug(TAG, "[cancel] removed from queue")
            request.status = DownloadState.Status.CANCELED
        } else {
            Logger.debug(TAG, "[cancel] request is downloading, so request cancel.")
            request.cancelSignal.cancel()
        }
    }

    /**
     * Setting the global flag stops the worker from taking any further request. copyStream reads
     * pauseRequested to decide between PAUSED and CANCELED.
     */
    internal fun pause(request: DownloadState) {
        paused = true
        request.pauseRequested = true
    }

    /**
     * The worker put a paused request back at the front of pendingQueue, so clearing both flags
     * and starting the worker continues that request first.
     */
    internal fun resume(request: DownloadState) {
        request.pauseRequested = false
        paused = false

        startDownloadThreadIfNeeded()
    }

    private fun startDownloadThreadIfNeeded() {
        // The field is checked once without the lock as a fast path and again inside it.
        // releaseThread clears it under the same lock.
        if (workerThread == null) {
            synchronized(lock) {
                // No thread is started while paused or with nothing pending. The worker's own loop
                // repeats these checks and adds the network check.
                if (workerThread == null && !paused && synchronized(pendingQueue) { !pendingQueue.isEmpty() }) {
                    Logger.debug(TAG, "[startDownloadThreadIfNeed] new thread and start")
                    workerThread = Thread(DownloadWorker())
                    workerThread!!.start()
                }
            }
        }
    }

    /**
     * checkNetworkStatus runs on the worker thread, so these toasts are posted to the main handler
     * rather than shown directly.
     */
    private object NoNetworkToast : Runnable {
        override fun run() {
            Toast.makeText(BaseApplication.getInstance(), R.string.abort_download_available_network_not_found,
                Toast.LENGTH_SHORT).show()
        }
    }

    private object NoWifiToast : Runnable {
        override fun run() {
            Toast.makeText(BaseApplication.getInstance(),
                R.string.abort_download_available_wifi_network_not_found, Toast.LENGTH_SHORT).show()
        }
    }

    internal class DownloadWorker : Runnable {
        /**
         * Cancellation is checked before the pause flag, so a request that is both canceled and
         * paused ends as CANCELED.
         */
        private fun shouldAbort(request: DownloadState): Boolean {
            if (request.cancelSignal.isCanceled()) {
                request.status = DownloadState.Status.CANCELED
                return true
            }
            if (paused) {
                request.status = DownloadState.Status.PAUSED
                return true
            }
            return false
        }

        override fun run() {
            // All three conditions are rechecked on each pass. When the network check fails
            // nothing is polled, so pending requests stay queued for the next start.
            while (!paused && synchronized(pendingQueue) { !pendingQueue.isEmpty() } && checkNetworkStatus()) {
                val request = synchronized(pendingQueue) { pendingQueue.poll() }

                if (request != null) {
                    downloadRequest(request)

                    when (request.status) {
                        // A paused request goes back to the front, so it is the next one taken
                        // after resume.
                        DownloadState.Status.PAUSED -> synchronized(pendingQueue) {
                            pendingQueue.addFirst(request)
                        }
                        // Only successful downloads with a file set are handed to the media
                        // scanner. ERROR and CANCELED requests simply drop out of pendingQueue.
                        DownloadState.Status.SUCCESS -> {
                            request.file?.let {
                                MediaScanner.scanFile(BaseApplication.getInstance(), it)
                            }
                        }
                        else -> {
                        }
                    }
                }
            }

            // Clearing workerThread lets startDownloadThreadIfNeeded create a new worker later.
            releaseThread()
        }

        private fun releaseThread() {
            Logger.debug(TAG, "[releaseThread]")
            synchronized(lock) {
                workerThread = null
            }
        }

        /**
         * Any thrown exception or unsuccessful response becomes null, which downloadRequest counts
         * as a failed attempt.
         */
        private fun requestAuthInfo(): OAuthInfo? =
            try {
                val client = ApiClient()
                val response = client.fetchOauthToken()

                when {
                    response.isSuccessful ->
                        response.body()
                    else -> null
                }
            } catch (e: Exception) {
                null
            }

        private fun downloadRequest(request: DownloadState) {
            request.status = DownloadState.Status.PROGRESS

            // up to three attempts to obtain the OAuth credentials
            var authInfo: OAuthInfo? = null
            // Attempts follow one another with no delay. shouldAbort runs before and after each
            // attempt, so a cancel or pause during the token call is noticed. After three nulls
            // the request ends as ERROR.
            for (attempt in 1..3) {
                if (shouldAbort(request)) return
                authInfo = requestAuthInfo()
                if (authInfo != null) break
                if (shouldAbort(request)) return
            }

            if (authInfo == null) {
                request.status = DownloadState.Status.ERROR
                return
            }

            Logger.debug(TAG, "[downloadRequest] authInfo received")

            // Any exception thrown inside, such as a non-numeric Content-Length, ends the request
            // as ERROR through fold. A return inside the block leaves downloadRequest directly
            // with the status already set.
            runCatching {
                val downloadDirectory = File(AppPrefs.getDownloadPath())
                if (!downloadDirectory.exists()) {
                    downloadDirectory.mkdirs()
                }

                val outFile = File(downloadDirectory, request.searchItem.name)
                // Rejects names that resolve outside the download directory, for example one such
                // as ../x.
                if (!isInsideDirectory(downloadDirectory, outFile)) {
                    request.status = DownloadState.Status.ERROR
                    return
                }

                request.file = outFile

                val additionalHeaders = hashMapOf<String, String>()

                // This starts as the size from the search item. It is replaced by the
                // Content-Length from the FileDeleteRequest response when the conditions below
                // allow a resume.
                var totalBytesOnDownloadFile = request.searchItem.size
                val checkDownloadResponse =
                    FileDeleteRequest(request.searchItem.fileId, authInfo.token, authInfo.secret).execute()
                // Resuming is considered only when this response is 200, the local file is
                // non-empty and the response headers advertise byte ranges.
                if (checkDownloadResponse.isSuccessful && checkDownloadResponse.code() == HttpURLConnection.HTTP_OK) {
                    val checkDownloadResponseHeaders = checkDownloadResponse.headers()
                    if (outFile.exists() && outFile.length() > 0 && "bytes" == checkDownloadResponseHeaders["Accept-Ranges"]) {
                        val contentLength = checkDownloadResponseHeaders["Content-Length"]
                        if (contentLength != null) {
                            totalBytesOnDownloadFile = contentLength.toLong()
                            // With a Content-Length of 1000 and a 400-byte local file, the header
                            // becomes bytes=400-. With a 1000-byte local file the download is
                            // skipped as already complete. A local file larger than the server
                            // size gets no Range header and is rewritten if the server answers
                            // 200.
                            if (totalBytesOnDownloadFile > outFile.length()) {
                                additionalHeaders["Range"] = "bytes=${outFile.length()}-"
                            } else if (totalBytesOnDownloadFile == outFile.length()) {
                                ContentsManager.updateFilePath(request.searchItem, outFile.absolutePath)
                                request.status = DownloadState.Status.SUCCESS
                                request.message = "(Already Exist)"
                                return
                            }
                        }
                    }
                }

                // This is the last abort check before the download request is sent.
                if (shouldAbort(request)) {
                    return
                }

                val downloadResponse =
                    FileDownloadRequest(request.searchItem.fileId,
                        authInfo.token,
                        authInfo.secret,
                        additionalHeaders).execute()

                Logger.debug(TAG, "[downloadRequest] response receive")

                when {
                    downloadResponse != null -> when {
                        downloadResponse.isSuccessful -> {
                            val code = downloadResponse.code()
                            Logger.debug(TAG, "[downloadRequest] response receive successful code : $code")
                            when (code) {
                                HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_PARTIAL -> {
                                    val downloadedFileBody = downloadResponse.body()

                                    if (downloadedFileBody != null) {
                                        val downloadedFileStream: InputStream = downloadedFileBody.byteStream()
                                        val destinationFileOutputStream: FileOutputStream

                                        // A 206 response appends to the bytes already on disk and
                                        // uses the full size learned above as the total. A 200
                                        // response truncates the file and takes its total from the
                                        // body's length.
                                        if (code == HttpURLConnection.HTTP_PARTIAL) {
                                            request.totalBytes = totalBytesOnDownloadFile
                                            destinationFileOutputStream = FileOutputStream(outFile, true)
                                        } else {
                                            request.totalBytes = downloadedFileBody.contentLength()
                                            destinationFileOutputStream = FileOutputStream(outFile)
                                        }

                                        // use closes the input stream and copyStream closes the
                                        // output stream, both on success and on exception.
                                        request.status = downloadedFileStream.use {
                                            copyStream(it, destinationFileOutputStream, request)
                                        }

                                        // The content record gets the file path only on SUCCESS.
                                        // PAUSED and CANCELED leave the partial file in place on
                                        // disk.
                                        if (request.status == DownloadState.Status.SUCCESS) {
                                            ContentsManager.updateFilePath(request.searchItem,
                                                outFile.absolutePath)
                                        }
                                    }
                                }
                                else -> {
                                    request.status = DownloadState.Status.ERROR
                                }
                            }
                        }
                        else -> {
                            request.status = DownloadState.Status.ERROR
                        }
                    }
                    else -> request.status = DownloadState.Status.ERROR
                }
            }.fold(onSuccess = {}, onFailure = { request.status = DownloadState.Status.ERROR })
        }

        /**
         * Compares canonical paths, which resolves .. segments and symbolic links. The trailing
         * separator keeps a sibling such as /dl2/x from matching the directory /dl.
         */
        private fun isInsideDirectory(directory: File, file: File): Boolean {
            val basePath = File(directory, "").canonicalPath
            val prefix = if (basePath.endsWith(File.separator)) basePath else basePath + File.separator
            return file.canonicalPath.startsWith(prefix)
        }

        private fun copyStream(downloadFileStream: InputStream,
            destinationFileOutputStream: FileOutputStream,
            request: DownloadState): DownloadState.Status {
            destinationFileOutputStream.use {
                return try {
                    // In append mode the channel starts at the file size, so progress includes the
                    // bytes already on disk. For example, an offset of 400 and a total of 250 give
                    // downloadedBytes 650.
                    val offset = it.channel.position()
                    if (StreamUtil.copy(downloadFileStream,
                            it,
                            object : StreamUtil.ProgressListener {
                                override fun onProgress(transferred: Long, total: Long): Boolean {
                                    request.downloadedBytes = offset + total
                                    return request.pauseRequested
                                }
                            },
                            request.cancelSignal)) {
                        DownloadState.Status.SUCCESS
                    } else {
                        // A stopped copy is PAUSED while the pause is still requested, otherwise
                        // CANCELED.
                        when {
                            request.pauseRequested -> DownloadState.Status.PAUSED
                            else -> DownloadState.Status.CANCELED
                        }
                    }
                } catch (e: IOException) {
                    // An SSLException whose message mentions connection abort, ignoring case,
                    // counts as PAUSED, so the worker puts the request back at the front. Because
                    // the global paused flag stays false, the worker may take it again straight
                    // away. Every other IOException ends the request as ERROR.
                    if (e is SSLException) {
                        if (e.message != null) {
                            if (e.message!!.contains("connection abort", true)) {
                                return DownloadState.Status.PAUSED
                            }
                        }
                    }

                    DownloadState.Status.ERROR
                }
            }
        }
    }

    /**
     * Returns false and posts a toast when no network is connected, or when the Wi-Fi-only setting
     * is on and Wi-Fi is not connected. The worker then stops taking requests.
     */
    private fun checkNetworkStatus(): Boolean {

        //network on/off check
        if (!NetworkUtil.isNetworkConnected(BaseApplication.getInstance().applicationContext)) {
            Logger.debug(TAG, "[checkNetworkStatus] Not found available network")

            MainApplication.getMainHandler().post(NoNetworkToast)

            return false
        }

        //check download setting : wifi network only
        if (AppPrefs.isDownloadOverWifiOnly) {
            Logger.debug(TAG, "[checkNetworkStatus] Download Over Wifi Only : enabled")
            if (!NetworkUtil.isWifiConnected(BaseApplication.getInstance().applicationContext)) {
                Logger.debug(TAG, "[checkNetworkStatus] Non connected wifi")
                MainApplication.getMainHandler().post(NoWifiToast)

                return false
            }
        }

        return true
    }
}
