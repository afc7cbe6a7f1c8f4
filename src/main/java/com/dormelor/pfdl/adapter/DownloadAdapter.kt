/*
 * List adapter over DownloadManager.queue; it reads the size and each entry live, and it redraws
 * all rows on each state change.
 */
package com.dormelor.pfdl.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormelor.pfdl.R
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.download.StateListener
import com.dormelor.pfdl.viewholder.DownloadItemViewHolder

/**
 * Rows of DownloadManager's queue.
 */
class DownloadAdapter : RecyclerView.Adapter<DownloadItemViewHolder>(), StateListener {

    override fun onStateChanged() {
        notifyDataSetChanged()
    }

    /**
     * The count is read from the queue itself, so the rows follow it as entries are added or
     * removed.
     */
    override fun getItemCount(): Int = DownloadManager.queue.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DownloadItemViewHolder =
        DownloadItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.download_list_item, parent, false))

    override fun onBindViewHolder(holder: DownloadItemViewHolder, position: Int) {
        // No click listener is passed, so no whole-row tap handler is set here.
        holder.bind(DownloadManager.queue[position], position, null)
    }

    override fun onViewRecycled(holder: DownloadItemViewHolder) {
        holder.recycle()
    }
}
