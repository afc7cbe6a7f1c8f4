/*
 * Covers previews: the detail dialog of the first "ocean" result, playback in the preview bar,
 * offset reads from PreviewManager.StreamDataSource, and WebApi.getPreviewLink, which turns a
 * download page URL into a preview URL. openFirstResult searches, waits for rows to be laid out,
 * taps row 0 and returns whichever dialog was shown last.
 */
package com.dormelor.pfdl

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.core.data.api.web.WebApi
import com.dormelor.pfdl.preview.PreviewManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import java.util.concurrent.TimeUnit

class PreviewTest : AppTest() {
    private fun openFirstResult(activity: MainActivity): android.app.Dialog {
        activity.findViewById<EditText>(R.id.query).setText("ocean")
        activity.findViewById<View>(R.id.search_button).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // childCount only grows once rows are laid out, so this waits for both the search result
        // and the layout pass.
        waitUntil { list.childCount > 0 }
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun tappingAResultShowsNameSizeAndId3() {
        val dialog = openFirstResult(startMain().get())
        fun text(id: Int) = dialog.findViewById<TextView>(id).text.toString()
        assertEquals("Ocean Waves 01.wav", text(R.id.dialog_title))
        assertEquals("7.86 KB", text(R.id.file_size))
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.id3_info).visibility)
        assertEquals("Ocean Waves 01", text(R.id.id3_title))
        assertEquals("Stand-in Sea", text(R.id.id3_artist))
    }

    @Test
    fun previewPlaysInTheExpandingBarAndCloseCollapsesIt() {
        // Every MediaPlayer source reports a 60-second duration with no preparation delay, so the
        // player can reach STARTED.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(60_000, 0) }
        val activity = startMain().get()
        val bar = activity.findViewById<View>(R.id.preview_player)
        val frame = bar.parent as FrameLayout
        // The bar's parent frame starts with height 0 and only opens once a preview plays.
        assertEquals(0, frame.height)
        openFirstResult(activity).findViewById<View>(R.id.btn_preview).performClick()
        waitUntil { PreviewManager.player?.let { shadowOf(it).state == State.STARTED } == true }
        // A request to the oc01 preview path must have been recorded, so playback has to fetch the
        // preview over the network.
        assertTrue(seen("/v1_2/files/oc01/preview").isNotEmpty())
        // The frame's height only changes after the main looper has run for a second, so the
        // expansion is not immediate.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertTrue(frame.height > 0)
        assertEquals("Ocean Waves 01", bar.findViewById<TextView>(R.id.title).text.toString())
        assertEquals("Stand-in Sea/Ocean Sounds", bar.findViewById<TextView>(R.id.artist_album).text.toString())
        bar.findViewById<View>(R.id.play).performClick()
        // The play button toggles, so pressing it during playback pauses the shared
        // PreviewManager.player.
        assertEquals(State.PAUSED, shadowOf(PreviewManager.player).state)
        bar.findViewById<View>(R.id.close).performClick()
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(0, frame.height)
    }

    @Test
    fun previewSourceServesEachPositionItsOwnBytes() {
        // Each byte equals its index modulo 256, so a read from the wrong offset gives different
        // bytes.
        val bytes = ByteArray(20_000) { it.toByte() }
        val source = PreviewManager.StreamDataSource(bytes.size.toLong(), bytes.inputStream())
        val buffer = ByteArray(4)
        // The read at 10 comes after the one at 19,990, so the source must go back within a
        // one-way input stream to serve it.
        for (position in listOf(19_990, 10)) {
            assertEquals(4, source.readAt(position.toLong(), buffer, 0, 4))
            assertArrayEquals(bytes.copyOfRange(position, position + 4), buffer)
        }
        // A read starting exactly at the size returns -1, the end-of-data value.
        assertEquals(-1, source.readAt(20_000, buffer, 0, 4))
    }

    @Test
    fun previewLinkBelowApi23ComesFromTheDownloadPage() {
        // The page of file oc01 yields the API host's preview URL for the same id, while the img01
        // page yields no link.
        assertEquals("https://api.4shared.com/v1_2/files/oc01/preview", WebApi.getPreviewLink("https://www.4shared.com/file/oc01/"))
        assertEquals("", WebApi.getPreviewLink("https://www.4shared.com/file/img01/"))
    }
}
