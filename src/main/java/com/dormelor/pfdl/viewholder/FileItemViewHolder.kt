/*
 * Binds one file row to a ContentModel. A MIME-based icon and the file name appear at once, then a
 * thumbnail is loaded on a shared single-thread executor and swapped in if one is produced. Each
 * bind cancels the previous load, and recycle cancels it and detaches the holder as the item's
 * change listener. The more button reports the currently bound item to the supplied
 * OnMoreClickListener.
 */
package com.dormelor.pfdl.viewholder

import android.graphics.Bitmap
import android.os.AsyncTask
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.a.a.b.BaseApplication
import com.app.core.util.DensityUtils
import com.app.core.util.FileNames
import com.app.core.util.ThumbnailHelper
import com.library.base.listener.DebouncedClickListener
import com.dormelor.pfdl.R
import com.dormelor.pfdl.icons.FileIconMapper
import com.dormelor.pfdl.contents.ContentModel
import com.dormelor.pfdl.contents.ContentModel.ChangeListener
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class FileItemViewHolder(itemView: View, moreClickListener: OnMoreClickListener) : BaseViewHolder(itemView),
        ChangeListener {
    private val iconView: ImageView
    private val nameView: TextView
    private val sizeView: TextView
    private val moreView: ImageView
    private var item: ContentModel? = null
    /**
     * Last started thumbnail load; reset to null once it delivers a result.
     */
    private var loadTask: ThumbnailTask? = null

    interface OnMoreClickListener {
        fun onMoreClick(item: ContentModel)
    }

    init {
        iconView = itemView.findViewById(R.id.icon) as ImageView
        nameView = itemView.findViewById(R.id.name) as TextView
        sizeView = itemView.findViewById(R.id.size) as TextView
        moreView = itemView.findViewById(R.id.more) as ImageView

        moreView.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                // Does nothing after recycle, when item is null.
                item?.let {
                    moreClickListener.onMoreClick(it)
                }
            }
        })
    }

    override fun bind(item: Any, position: Int, listener: DebouncedClickListener?) {
        if (item is ContentModel) {
            iconView.setImageResource(FileIconMapper.iconForMimeType(item.mimeType))
            nameView.text = FileNames.getFileName(item.filepath)
            item.onChangeListener = this
            this.item = item

            // A cancelled AsyncTask skips onPostExecute, so an older load cannot overwrite this
            // row's icon.
            loadTask?.cancel(true)
            loadTask = ThumbnailTask()
            loadTask?.executeOnExecutor(executor)
            itemView.setOnClickListener(listener)
        }
    }

    override fun recycle() {
        super.recycle()
        loadTask?.cancel(true)
        clearItem()
    }

    private fun clearItem() {
        val item = item
        if (item != null && item.onChangeListener == this) {
            item.onChangeListener = null
        }
        this.item = null
    }

    inner class ThumbnailTask : AsyncTask<Void, Void, Bitmap?>() {

        override fun doInBackground(vararg params: Void): Bitmap? {
            // Reads item when the task runs, not when it was created, so a task queued before
            // recycle finds null and returns no bitmap.
            val item = item
            if (item != null) {
                val context = BaseApplication.getInstance()
                    return ThumbnailHelper.getThumbnail(
                        context.contentResolver,
                        item.filepath,
                        item.mimeType,
                        thumbnailSize,
                        thumbnailSize
                    )
            }
            return null
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            // Without a thumbnail, the MIME icon set in bind stays.
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap)
            }
            loadTask = null
        }
    }

    companion object {
        private val executor: Executor = Executors.newSingleThreadExecutor()
        /**
         * 60 dp converted once to pixels and used for both thumbnail width and height.
         */
        private val thumbnailSize = DensityUtils.dpToPx(60f, BaseApplication.getInstance()).toInt()
    }
}
