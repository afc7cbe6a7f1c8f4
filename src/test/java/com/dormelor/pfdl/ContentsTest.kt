/*
 * Checks the Contents tab and its row sheet against real files. put writes a file into the
 * download folder, from a test resource or as plain text, and registers it with ContentsManager.
 * hostStorage makes that folder's parent the external storage, so FileProvider can hand out
 * content Uris for these files. rows lays out the tab's list at a fixed size and maps each shown
 * row by its file name. The first class covers the category filter, thumbnails and opening files;
 * the second covers sharing and deleting, where deleting waits for storage permission.
 */
package com.dormelor.pfdl

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.a.b.search.FileEntry
import com.dormelor.pfdl.contents.ContentsManager
import com.dormelor.pfdl.download.ContentCategory
import com.dormelor.pfdl.prefs.AppPrefs
import com.dormelor.pfdl.ui.ContentTabFragment
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast

/** A downloaded file, recorded as the download worker records it. */
private fun put(name: String, res: String?, mime: String) = File(AppPrefs.getDownloadPath(), name).also { f ->
    f.parentFile!!.mkdirs()
    // A missing resource fails at once on !!; with no resource the file holds the bytes of
    // "notes".
    f.writeBytes(res?.let { AppTest::class.java.getResourceAsStream(it)!!.readBytes() } ?: "notes".toByteArray())
    // The file name doubles as the fileId.
    ContentsManager.updateFilePath(FileEntry().apply { fileId = name; mimeType = mime }, f.path)
}

/** As on a device, the public Download folder lies in external storage (FileProvider's external-path). */
private fun hostStorage() = ShadowEnvironment.setExternalStorageDirectory(File(AppPrefs.getDownloadPath()).parentFile!!.toPath())

/** The Contents tab's rows, laid out, by file name. */
private fun rows(a: MainActivity): Map<String, View> {
    // Finds the fragment by type, not by tag.
    val rv = a.supportFragmentManager.fragments.first { it is ContentTabFragment }.requireView().findViewById<RecyclerView>(R.id.recycler_view)
    // Measured and laid out by hand at 480 by 2000 px so the list binds its rows before they are
    // read; that height holds every row these tests make.
    rv.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(2000, MeasureSpec.EXACTLY))
    rv.layout(0, 0, 480, 2000)
    // If two rows had the same name, the later one would win.
    return (0 until rv.childCount).map(rv::getChildAt).associateBy { it.findViewById<TextView>(R.id.name).text.toString() }
}

@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ContentsTest : AppTest() {
    @Test
    fun contentsTabFiltersShowsThumbnailsAndOpensFiles() {
        // Storage is redirected before any file is written.
        hostStorage()
        put("Blue Square.png", "/standins/files/square.png", "image/png")
        put("x.wav", "/standins/files/clip.wav", "audio/x-wav")
        put("notes.txt", null, "text/plain")
        val a = startMain().get()
        val pager = a.findViewById<ViewPager>(R.id.viewpager)
        // Index 2 is the Contents tab in MainTabAdapter's order.
        pager.currentItem = 2
        waitUntil { rows(a).size == 3 }
        pager.currentItem = 0 // the Contents view is dropped and made again on return
        pager.currentItem = 2
        waitUntil { rows(a).size == 3 }
        // The category spinner lives in the toolbar menu as an action view.
        val spinner = a.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.content_category).actionView as Spinner
        // Selects by shown label without animation.
        fun pick(label: String) = spinner.setSelection((0 until spinner.count).first { spinner.getItemAtPosition(it) == label }, false)
        pick("Audio")
        // Waits for any change from three rows, then checks the exact set.
        waitUntil { rows(a).size != 3 }
        assertEquals(setOf("x.wav"), rows(a).keys)
        // The chosen category is also saved to AppPrefs.
        assertEquals(ContentCategory.AUDIO, AppPrefs.contentCategory)
        pick("All")
        waitUntil { rows(a).size == 3 }
        val icon = rows(a).getValue("Blue Square.png").findViewById<ImageView>(R.id.icon)
        // Waits for the thumbnail to load, then compares its first pixel with the square image's
        // colour, so the icon shows the file's own picture.
        waitUntil { (icon.drawable as? BitmapDrawable)?.bitmap?.getPixel(0, 0) == 0xff1e5ac8.toInt() }

        rows(a).getValue("Blue Square.png").performClick()
        // nextStartedActivity takes the Intent out of the started queue, so each check sees the
        // next one.
        val view = shadowOf(a).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The authority matches the package name plus ".fileprovider" that IntentUtils uses.
        assertEquals("content://com.dormelor.pfdl.fileprovider", "${view.data!!.scheme}://${view.data!!.authority}")
        assertEquals("image/png", view.type)
        // With this check on, starting an activity that nothing resolves throws, which is how
        // opening notes.txt reaches the no-app toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        rows(a).getValue("notes.txt").performClick()
        assertEquals(a.getString(R.string.not_found_app_to_run), ShadowToast.getTextOfLatestToast())
    }
}

class ContentSheetTest : AppTest() {
    @Test
    fun sheetSharesAndDeletesAskingForPermissionFirst() {
        hostStorage()
        // Each put returns its File, so the three can be checked after deletes.
        val (a, b, c) = listOf("a.txt", "b.txt", "c.txt").map { put(it, null, "text/plain") }
        val app = shadowOf(RuntimeEnvironment.getApplication())
        val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        app.grantPermissions(*perms) // so the start asks nothing (a second pending request is cancelled)
        val act = startMain().get()
        act.findViewById<ViewPager>(R.id.viewpager).currentItem = 2
        waitUntil { rows(act).size == 3 }
        fun sheet(f: File, button: Int) {
            // The more button opens the bottom sheet; idling the looper commits the fragment
            // before its button is looked up.
            rows(act).getValue(f.name).findViewById<View>(R.id.more).performClick()
            shadowOf(Looper.getMainLooper()).idle()
            (act.supportFragmentManager.findFragmentByTag("add_bottom_sheet_fragment") as DialogFragment).requireView().findViewById<View>(button).performClick()
            shadowOf(Looper.getMainLooper()).idle()
        }
        sheet(a, R.id.tv_btn_share)
        // Sharing is wrapped in a chooser, with the real Intent as its extra.
        val chooser = shadowOf(act).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.dormelor.pfdl.fileprovider", send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // With permission denied, deleting b only asks for permission and leaves the file.
        app.denyPermissions(*perms)
        sheet(b, R.id.tv_btn_delete)
        // Both storage permissions are asked for together.
        assertEquals(perms.toList(), shadowOf(act).lastRequestedPermission.requestedPermissions.toList())
        app.grantPermissions(*perms)
        // With permission granted, c is deleted at once.
        sheet(c, R.id.tv_btn_delete)
        waitUntil { rows(act).size == 2 }
        assertTrue(b.exists())
        assertFalse(c.exists())
        // Request code 100 with two zero results, each equal to PERMISSION_GRANTED, lets the
        // delete of b that was waiting go ahead.
        act.onRequestPermissionsResult(100, perms, IntArray(2))
        waitUntil { rows(act).size == 1 }
        // Only a.txt is left, since a was shared, not deleted.
        assertEquals(setOf("a.txt"), rows(act).keys)
        assertFalse(b.exists())
    }
}
