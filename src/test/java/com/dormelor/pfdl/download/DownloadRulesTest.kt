/*
 * Drives DownloadManager directly with DownloadState objects and waits for each one to reach a
 * status past PROGRESS. The first test covers three files already on disk: a partial one resumes,
 * a whole one is kept after a HEAD request only, and a larger one is fetched again without a Range
 * header. The other tests expect three token tries before ERROR, and the refusal of a name that
 * climbs out of the download directory before any download request is sent.
 */
package com.dormelor.pfdl.download

import com.a.b.search.Category
import com.a.b.search.FileEntry
import com.a.b.search.SearchParams
import com.a.b.search.Searcher
import com.dormelor.pfdl.AppTest
import com.dormelor.pfdl.download2.DownloadState
import com.dormelor.pfdl.download2.DownloadState.Status
import com.dormelor.pfdl.prefs.AppPrefs
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import java.io.File

class DownloadRulesTest : AppTest() {
    private val clip = javaClass.getResourceAsStream("/standins/files/clip.wav")!!.readBytes()
    private fun entries(query: String) = Searcher().search(SearchParams().setQuery(query).setCategory(Category.ALL), 0)
    /**
     * Enum values compare by declaration order, so any status declared after PROGRESS counts as
     * finished here; a download that stops before that never ends the wait.
     */
    private fun download(entry: FileEntry) = DownloadState(entry).also { DownloadManager.enqueue(it); waitUntil { it.status > Status.PROGRESS } }

    @Test
    fun partialFileResumesWholeFileIsKeptLargerFileIsFetchedAgain() {
        // The first three results are taken in order, so the search must return at least three
        // entries, and the final loop expects each of them to serve the clip.wav bytes.
        val (partial, whole, larger) = entries("Ocean Waves 0")
        val dir = File(AppPrefs.getDownloadPath()).apply { mkdirs() }
        File(dir, partial.name).writeBytes(clip.copyOf(3000))
        File(dir, whole.name).writeBytes(clip)
        File(dir, larger.name).writeBytes(clip + clip)

        assertEquals(Status.SUCCESS, download(partial).status)
        // The resume request asks for the rest of the file from byte 3000, the length of the
        // partial copy.
        assertEquals("bytes=3000-", seen("/${partial.fileId}/download").last { it.method == "GET" }.headers["Range"])
        val kept = download(whole)
        assertEquals(Status.SUCCESS to "(Already Exist)", kept.status to kept.message)
        assertEquals(listOf("HEAD"), seen("/${whole.fileId}/download").map { it.method })
        assertEquals(Status.SUCCESS, download(larger).status)
        assertNull(seen("/${larger.fileId}/download").last { it.method == "GET" }.headers["Range"])
        for (e in listOf(partial, whole, larger)) assertArrayEquals(clip, File(dir, e.name).readBytes())
    }

    @Test
    fun tokenIsTriedThreeTimesThenError() {
        standIns.setDown("www.backend.example", true)
        try {
            standIns.clearSeen()
            assertEquals(Status.ERROR, download(entries("Morning Birds")[0]).status)
            // Because seen was cleared first, the count covers only this download's token
            // requests, one per try.
            assertEquals(3, seen("get_oauth_token").size)
        } finally {
            standIns.setDown("www.backend.example", false)
        }
    }

    @Test
    fun nameClimbingOutOfTheDownloadDirectoryIsRefused() {
        val entry = entries("Rain On Roof")[0].apply { name = "../escape.wav" }
        assertEquals(Status.ERROR, download(entry).status)
        assertFalse(File(File(AppPrefs.getDownloadPath()).parentFile, "escape.wav").exists())
        assertEquals(listOf<String>(), seen("/rain01/download").map { it.method })
    }
}
