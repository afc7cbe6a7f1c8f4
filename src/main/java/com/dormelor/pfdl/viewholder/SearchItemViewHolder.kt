/*
 * Shows one FileEntry as icon, name and readable size, and sets the given listener for a tap on
 * the whole row.
 */
package com.dormelor.pfdl.viewholder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.a.b.search.FileEntry
import com.app.core.util.ByteFormat
import com.dormelor.pfdl.R
import com.dormelor.pfdl.icons.FileIconMapper
import com.library.base.listener.DebouncedClickListener

class SearchItemViewHolder(itemView: View) : BaseViewHolder(itemView) {
    private val iconView = itemView.findViewById(R.id.icon) as ImageView
    private val nameView = itemView.findViewById(R.id.name) as TextView
    private val sizeView = itemView.findViewById(R.id.size) as TextView

    override fun bind(item: Any, position: Int, listener: DebouncedClickListener?) {
        // An item of any other type leaves the row as it was.
        if (item is FileEntry) {
            // A null MIME type is passed as an empty string, so the mapper always gets a String.
            iconView.setImageResource(FileIconMapper.iconForMimeType(item.mimeType ?: ""))
            nameView.text = item.name
            // For example, 1572864 bytes shows as "1.50 MB".
            sizeView.text = ByteFormat.format(item.size)
            // A null listener clears any click handler left from an earlier bind.
            itemView.setOnClickListener(listener)
        }
    }
}
