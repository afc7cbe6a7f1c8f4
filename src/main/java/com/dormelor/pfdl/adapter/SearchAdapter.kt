/*
 * Abstract list adapter over the results held by the ItemListLoader singleton; the count and each
 * row are read from the loader on demand. A row tap is debounced and passed to the subclass.
 */
package com.dormelor.pfdl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.a.b.search.FileEntry
import com.dormelor.pfdl.R
import com.dormelor.pfdl.download.ItemListLoader
import com.dormelor.pfdl.viewholder.SearchItemViewHolder
import com.library.base.listener.DebouncedClickListener

/**
 * Rows of the search results that ItemListLoader holds.
 */
abstract class SearchAdapter : RecyclerView.Adapter<SearchItemViewHolder>() {

    abstract fun onItemClick(item: FileEntry)

    /**
     * Reads the loader's current count, so pages added by the loader show up once the adapter is
     * notified.
     */
    override fun getItemCount(): Int = ItemListLoader.getInstance().count

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchItemViewHolder =
        SearchItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.search_list_item, parent, false))

    override fun onBindViewHolder(holder: SearchItemViewHolder, position: Int) {
        val item = ItemListLoader.getInstance().getItem(position)
        // A debounced listener, so rapid repeat taps on a row do not fire onItemClick again.
        holder.bind(item, position, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                onItemClick(item)
            }
        })
    }

    override fun onViewRecycled(holder: SearchItemViewHolder) {
        holder.recycle()
    }
}
