/*
 * Ignores any click within 350 ms of the last accepted one and passes the others to
 * onDebouncedClick; the first click always passes because lastClickTime starts at -1.
 */
package com.library.base.listener

import android.view.View

abstract class DebouncedClickListener : View.OnClickListener {

    private var lastClickTime: Long = -1

    final override fun onClick(v: View) {
        val clickTime = System.currentTimeMillis()
        if (clickTime - lastClickTime > CLICK_REJECT_MARGIN_MILLS) {
            this.onDebouncedClick(v)
            lastClickTime = clickTime
        }
    }

    abstract fun onDebouncedClick(v: View)

    companion object {
        private const val CLICK_REJECT_MARGIN_MILLS: Long = 350
    }
}
