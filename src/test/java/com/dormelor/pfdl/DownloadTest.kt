/*
 * Runs one download end to end through the UI. It searches for "Rain" on the search tab, taps the
 * first result, presses the dialog's download button and confirms the alert, then expects the
 * pager to switch to the download tab. It then waits for the first download row's status to start
 * with SUCCESS. The saved file must match the clip.wav resource byte for byte, and the contents
 * list must come to hold one item whose path is that file.
 */
package com.dormelor.pfdl

import android.Manifest
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dormelor.pfdl.contents.ContentsManager
import com.dormelor.pfdl.dialog.SearchItemDialog
import com.dormelor.pfdl.prefs.AppPrefs
import com.dormelor.pfdl.ui.DownloadTabFragment
import com.dormelor.pfdl.ui.SearchTabFragment
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

class DownloadTest : AppTest() {
    @Test
    fun downloadFromDialogWritesFileShowsSuccessAndListsIt() {
        // Both storage permissions are granted before startMain, so the activity starts with them
        // already held.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val activity = startMain().get()
        // Both tab fragments are looked up in this list later, and first throws if the one asked
        // for is absent.
        val fragments = activity.supportFragmentManager.fragments
        val results = fragments.first { it is SearchTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        activity.findViewById<EditText>(R.id.query).setText("Rain")
        activity.findViewById<View>(R.id.search_button).performClick()
        waitUntil { results.findViewHolderForAdapterPosition(0) != null }
        // The row opens a SearchItemDialog, whose download button raises an AlertDialog; each cast
        // fails if the latest dialog is of another type.
        results.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        (ShadowDialog.getLatestDialog() as SearchItemDialog).findViewById<View>(R.id.btn_download).performClick()

        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Index 1 is the download tab, which StartTest's tab titles also place second.
        waitUntil { activity.findViewById<ViewPager>(R.id.viewpager).currentItem == 1 }

        val rows = fragments.first { it is DownloadTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil {
            rows.findViewHolderForAdapterPosition(0)?.itemView?.findViewById<TextView>(R.id.tv_status)?.text?.startsWith("SUCCESS") == true
        }
        // The file is expected in AppPrefs' download path under the result's own name, as
        // DownloadRulesTest also assumes.
        val file = File(AppPrefs.getDownloadPath(), "Rain On Roof.wav")
        assertArrayEquals(javaClass.getResourceAsStream("/standins/files/clip.wav")!!.readBytes(), file.readBytes())
        waitUntil { ContentsManager.getCount() == 1 }
        assertEquals(file.absolutePath, ContentsManager.getItem(0).filepath)
    }
}
