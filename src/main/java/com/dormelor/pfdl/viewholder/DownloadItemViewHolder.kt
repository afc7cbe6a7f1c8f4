/*
 * Binds one download row to a DownloadState. It shows the name, status, progress and byte counts,
 * and sends cancel and pause/resume clicks to DownloadManager according to the current status. The
 * holder registers itself as the state's listener on bind and detaches on recycle. State-change
 * callbacks are merged under a lock into at most two posted refreshes, and each refresh re-reads
 * the bound state when it runs on the view's thread.
 */
package com.dormelor.pfdl.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.app.core.util.ByteFormat
import com.library.base.listener.DebouncedClickListener
import com.dormelor.pfdl.R
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.download2.DownloadState
import com.dormelor.pfdl.download2.DownloadState.Listener
import com.dormelor.pfdl.download2.DownloadState.Status

class DownloadItemViewHolder(itemView: View) : BaseViewHolder(itemView), Listener {
    private val nameView: TextView
    private val progressBar: ProgressBar
    private val progressText: TextView
    private val statusText: TextView
    private val cancelButton: ImageView
    private val resumeButton: ImageView
    /**
     * Bound state; null before the first bind and after recycle, which makes updateViews and both
     * click handlers do nothing.
     */
    private var request: DownloadState? = null
    private var pendingTask: PendingTask? = null
    private var nextTask: PendingTask? = null
    private val lock = Any()

    init {
        nameView = itemView.findViewById(R.id.name) as TextView
        progressBar = itemView.findViewById(R.id.progressbar) as ProgressBar
        progressText = itemView.findViewById(R.id.tv_progress) as TextView
        statusText = itemView.findViewById(R.id.tv_status) as TextView
        cancelButton = itemView.findViewById(R.id.cancel) as ImageView
        resumeButton = itemView.findViewById(R.id.resume) as ImageView
    }

    override fun bind(item: Any, position: Int, listener: DebouncedClickListener?) {
        if (item is DownloadState) {
            nameView.text = item.searchItem.name
            // Overwrites any earlier listener on this state, so this holder receives its
            // onStateChanged calls until recycle detaches it.
            item.listener = this
            this.request = item
            updateViews()
            cancelButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    val request = request
                    if (request != null) {
                        when (request.status) {
                            // Active downloads are cancelled; any other status, such as SUCCESS,
                            // removes the entry instead.
                            Status.QUEUE, Status.PROGRESS, Status.PAUSED -> DownloadManager.cancel(request)
                            else -> DownloadManager.remove(request)
                        }
                    }
                }
            })
            resumeButton.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    val request = request
                    if (request != null) {
                        when (request.status) {
                            Status.PROGRESS -> DownloadManager.pause(request)
                            Status.PAUSED -> DownloadManager.resume(request)
                            else -> {}
                        }
                    }
                }
            })
        }

    }

    private fun updateViews() {
        val request = request
        if (request != null) {
            // The status name and the message are joined with no separator.
            statusText.text = request.status.name + request.message
            updateProgress(request)
            updateButtons(request)
            progressText.text =
                ByteFormat.format(request.downloadedBytes) + " / " + ByteFormat.format(request.totalBytes)
        }
    }

    private fun updateProgress(request: DownloadState) {
        if (request.status == Status.SUCCESS) {
            // A finished download shows a full bar whatever progress value it reports.
            progressBar.progress = 100
        } else {
            progressBar.progress = request.progress
        }
    }

    private fun updateButtons(request: DownloadState) {
        when (request.status) {
            Status.PAUSED -> {
                resumeButton.visibility = View.VISIBLE
                resumeButton.setImageResource(R.drawable.ic_play_button_black)
            }

            Status.PROGRESS -> {
                resumeButton.visibility = View.VISIBLE
                resumeButton.setImageResource(R.drawable.ic_pause_button_black)
            }

            else -> {
                resumeButton.visibility = View.INVISIBLE
            }
        }
    }

    override fun recycle() {
        super.recycle()
        clearRequest()
    }

    private fun clearRequest() {
        val request = request
        // Only detaches if this holder is still the listener, so a holder that has since bound the
        // same state keeps its callbacks.
        if (request != null && request.listener == this) {
            request.listener = null
        }
        this.request = null
    }

    // Coalesces updates: one refresh is posted, at most one more waits behind it.
    override fun onStateChanged(state: DownloadState) {
        synchronized(lock) {
            // Example: three callbacks arrive before the first refresh runs. The first posts a
            // task, the second fills nextTask and the third is dropped, which loses nothing
            // because the queued refresh reads the latest state.
            if (pendingTask == null) {
                pendingTask = PendingTask()
                itemView.post(pendingTask)
            } else if (nextTask == null) {
                nextTask = PendingTask()
            }
        }
    }

    /**
     * Called with lock held. The waiting task, if any, is promoted to pending and posted.
     */
    private fun runNext() {
        pendingTask = nextTask
        nextTask = null
        pendingTask?.let { itemView.post(it) }
    }

    inner class PendingTask : Runnable {
        override fun run() {
            // Runs outside the lock, and pendingTask is cleared only afterwards, so callbacks
            // during the refresh queue one more run instead of posting another.
            updateViews()
            synchronized(lock) {
                pendingTask = null
                runNext()
            }
        }
    }
}
