/*
 * Holds the changing progress and outcome of one download of a FileEntry, and reports each real
 * change to one optional listener. The setters for totalBytes, downloadedBytes, status and message
 * notify only when the new value differs from the old one. Assigning a listener notifies at once,
 * so a new listener sees the current state straight away. pauseRequested, file and cancelSignal
 * change with no notification.
 */
package com.dormelor.pfdl.download2

import com.a.b.search.FileEntry
import java.io.File

class DownloadState(val searchItem: FileEntry) {
    /**
     * Starts from the entry's own size and can be replaced once the real length is known.
     */
    var totalBytes: Long = searchItem.size
        set(value) {
            if (value != field) {
                field = value
                notifyChanged()
            }
        }
    var downloadedBytes: Long = 0
        set(value) {
            if (value != field) {
                field = value
                notifyChanged()
            }
        }
    /**
     * Integer percent, rounded down: 512 of 2048 bytes gives 51200 / 2048 = 25. A zero total gives
     * 0 instead of dividing by zero.
     */
    val progress: Int get() = if (totalBytes != 0L) (downloadedBytes * 100 / totalBytes).toInt() else 0
    var status: Status = Status.QUEUE
        set(value) {
            if (value != field) {
                field = value
                notifyChanged()
            }
        }
    var message: String = ""
        set(value) {
            if (value != field) {
                field = value
                notifyChanged()
            }
        }
    var listener: Listener? = null
        set(value) {
            // This setter has no equality check, so assigning the same listener again still pushes
            // the current state to it.
            field = value
            notifyChanged()
        }
    /**
     * These three change without notifying the listener.
     */
    var pauseRequested: Boolean = false
    var file: File? = null
    val cancelSignal = androidx.core.os.CancellationSignal()

    private fun notifyChanged() {
        listener?.onStateChanged(this)
    }

    interface Listener {
        fun onStateChanged(state: DownloadState)
    }

    enum class Status {
        QUEUE, PROGRESS, SUCCESS, ERROR, CANCELED, PAUSED
    }
}
