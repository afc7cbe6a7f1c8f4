/*
 * Base of the row holders: untyped bind with position and optional listener, plus a recycle hook.
 */
package com.dormelor.pfdl.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.library.base.listener.DebouncedClickListener

abstract class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    abstract fun bind(item: Any, position: Int, listener: DebouncedClickListener?)

    /**
     * Called by the adapters from onViewRecycled.
     */
    open fun recycle() {
    }
}
