/*
 * Shows a dialog describing one search result: its name and formatted size, plus bitrate, title,
 * artist, album and length when the entry carries ID3 data. onCreate sets the window width to 96%
 * of the screen before inflating the layout, then binds the entry's fields and wires three
 * debounced buttons. Preview hands the entry to PreviewManager, download enqueues a new
 * DownloadState built from it, and each button dismisses the dialog after its action.
 */
package com.dormelor.pfdl.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.app.core.util.ByteFormat
import com.app.core.util.DurationFormatter
import com.library.base.listener.DebouncedClickListener
import com.a.b.search.FileEntry
import com.dormelor.pfdl.R
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.download2.DownloadState
import com.dormelor.pfdl.preview.PreviewManager

class SearchItemDialog constructor(context: Context, private val searchItem: FileEntry) : Dialog(context) {

    /**
     * Each lookup runs on first access and is then cached, so none of these views may be read
     * before setContentView runs in onCreate.
     */
    private val titleView by lazy { findViewById<TextView>(R.id.dialog_title) }
    private val fileSizeView by lazy { findViewById<TextView>(R.id.file_size) }
    private val id3Info by lazy { findViewById<LinearLayout>(R.id.id3_info) }
    private val id3BitrateView by lazy { findViewById<TextView>(R.id.id3_bitrate) }
    private val id3Title by lazy { findViewById<TextView>(R.id.id3_title) }
    private val id3Artist by lazy { findViewById<TextView>(R.id.id3_artist) }
    private val id3Album by lazy { findViewById<TextView>(R.id.id3_album) }
    private val id3Length by lazy { findViewById<TextView>(R.id.id3_length) }

    private val btnPreview by lazy { findViewById<TextView>(R.id.btn_preview) }
    private val btnDownload by lazy { findViewById<TextView>(R.id.btn_download) }
    private val btnCancel by lazy { findViewById<TextView>(R.id.btn_cancel) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val layoutParams = WindowManager.LayoutParams()
        // The width comes from the window's display metrics, so it is known before any content is
        // inflated.
        layoutParams.width = computeDialogWidth()
        this.window!!.attributes = layoutParams
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.search_item_dialog)
        // The width is applied again after setContentView, and the height wraps the content.
        window!!.setLayout(layoutParams.width, ViewGroup.LayoutParams.WRAP_CONTENT)
        bindSearchItem()
        bindButtons()
    }

    private fun bindSearchItem() {
        titleView.text = searchItem.name
        fileSizeView.text = ByteFormat.format(searchItem.size)
        // The ID3 block is made visible only here, so entries without ID3 data leave it as the
        // layout defines it.
        searchItem.id3Info?.let {
            id3Info.visibility = View.VISIBLE
            id3BitrateView.text = it.bitrate.toString()
            id3Title.text = it.title
            id3Artist.text = it.artist
            id3Album.text = it.album
            id3Length.text = DurationFormatter.formatDuration(it.length.toLong())
        }
    }

    private fun bindButtons() {
        // Preview is offered only for entries with ID3 data on API 23 or later; otherwise GONE
        // removes the button from the layout so it takes no space.
        if (searchItem.id3Info == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            btnPreview.visibility = View.GONE
        } else {
            btnPreview.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    PreviewManager.requestPreview(searchItem)
                    dismiss()
                }
            })
        }
        btnDownload.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                DownloadManager.enqueue(DownloadState(searchItem))
                dismiss()
            }
        })
        btnCancel.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                dismiss()
            }
        })
    }

    private fun computeDialogWidth(): Int {
        val display = window!!.windowManager.defaultDisplay
        val displayMetrics = DisplayMetrics()
        display.getMetrics(displayMetrics)

        // For example, a screen 1080 px wide gives 1036.8, which toInt truncates to 1036.
        return (displayMetrics.widthPixels * 0.96).toInt()
    }
}
