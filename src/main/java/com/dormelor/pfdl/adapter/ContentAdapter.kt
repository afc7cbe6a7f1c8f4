/*
 * Abstract list adapter that reads its count and rows straight from ContentsManager on each call,
 * so it keeps no list of its own. As a StateListener it redraws every row on any change.
 * Subclasses decide what a row tap and a tap on "more" do.
 */
package com.dormelor.pfdl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dormelor.pfdl.R
import com.dormelor.pfdl.contents.ContentModel
import com.dormelor.pfdl.contents.ContentsManager
import com.dormelor.pfdl.download.StateListener
import com.dormelor.pfdl.viewholder.FileItemViewHolder
import com.library.base.listener.DebouncedClickListener

/**
 * Rows of the downloaded files that ContentsManager holds. The "more" button selects a row, a tap
 * on the row clicks it.
 */
abstract class ContentAdapter : RecyclerView.Adapter<FileItemViewHolder>(), StateListener {

    abstract fun onItemSelected(item: ContentModel)

    abstract fun onItemClick(item: ContentModel, position: Int)

    /**
     * There is no per-row diff, so every visible row is bound again.
     */
    override fun onStateChanged() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = ContentsManager.getCount()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FileItemViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.file_list_item, parent, false)
        // This listener is fixed when the holder is created; the holder supplies the item it
        // currently shows.
        return FileItemViewHolder(view, object : FileItemViewHolder.OnMoreClickListener {
            override fun onMoreClick(item: ContentModel) {
                onItemSelected(item)
            }
        })
    }

    override fun onBindViewHolder(holder: FileItemViewHolder, position: Int) {
        val item = ContentsManager.getItem(position)
        // The item and position are captured at bind time, and notifyDataSetChanged in
        // onStateChanged binds every row again, which renews them.
        holder.bind(item, position, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onItemClick(item, position)
            }
        })
    }

    /**
     * Lets the holder release what it holds before the view is reused.
     */
    override fun onViewRecycled(holder: FileItemViewHolder) {
        holder.recycle()
    }
}
