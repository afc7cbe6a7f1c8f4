package com.dormelor.pfdl

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.a.b.search.Category
import com.a.b.search.SearchParams
import com.a.b.search.Searcher
import com.dormelor.pfdl.dialog.SearchItemDialog
import com.dormelor.pfdl.download.DownloadManager
import com.dormelor.pfdl.prefs.AppPrefs
import com.dormelor.pfdl.ui.DownloadTabFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File

class DownloadControlsTest : AppTest() {
    @Test
    fun pauseResumeCancelAndRemoveFromRows() {
        val activity = startMain().get()
        val rows = activity.supportFragmentManager.fragments.first { it is DownloadTabFragment }
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Throws if that row has no holder yet.
        fun tap(row: Int, id: Int) = rows.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(id).performClick()
        // Gives the string "null" when the row or its status view is not there, so startsWith
        // checks just keep waiting.
        fun status(row: Int) = rows.findViewHolderForAdapterPosition(row)?.itemView?.findViewById<TextView>(R.id.tv_status)?.text.toString()
        // Uses the first hit of a real search through the dialog's own download button.
        fun download(query: String) = SearchItemDialog(activity, Searcher().search(SearchParams().setQuery(query).setCategory(Category.ALL), 0)[0])
            .apply { show() }.findViewById<View>(R.id.btn_download).performClick()

        standIns.throttleDownloads(2048, 100)
        download("Long Take")
        waitUntil { DownloadManager.queue[0].downloadedBytes > 0 && status(0).startsWith("PROGRESS") }
        // During a download, the resume button pauses it.
        tap(0, R.id.resume)
        waitUntil { status(0).startsWith("PAUSED") }
        val file = File(AppPrefs.getDownloadPath(), "Long Take.wav")
        // The partial length decides the Range the resumed request must send.
        val partial = file.length()
        val pausedAt = System.currentTimeMillis()
        waitUntil { System.currentTimeMillis() - pausedAt > 400 } // a second tap within 350 ms is debounced
        tap(0, R.id.resume)
        waitUntil(30_000) { status(0).startsWith("SUCCESS") }
        // The resumed file matches the source byte for byte, so the second part was added after
        // the first with nothing lost or repeated.
        assertArrayEquals(javaClass.getResourceAsStream("/standins/files/long.wav")!!.readBytes(), file.readBytes())
        // With a 4096-byte partial file, the last GET must carry "bytes=4096-".
        assertEquals("bytes=$partial-", seen("/long01/download").last { it.method == "GET" }.headers["Range"])

        // Slowed further so the second download can be cancelled in mid transfer.
        standIns.throttleDownloads(512, 100)
        download("Ocean Waves 01")
        waitUntil { DownloadManager.queue[1].downloadedBytes > 0 && status(1).startsWith("PROGRESS") }
        tap(1, R.id.cancel)
        // The cancelled row stays in the queue with status CANCELED.
        waitUntil { status(1).startsWith("CANCELED") }

        // Cancelling the finished first download removes its row, leaving one.
        tap(0, R.id.cancel)
        waitUntil { rows.adapter!!.itemCount == 1 }
        // The cancelled download is still the one left in the queue.
        assertEquals(listOf("Ocean Waves 01.wav"), DownloadManager.queue.map { it.searchItem.name })
    }
}
