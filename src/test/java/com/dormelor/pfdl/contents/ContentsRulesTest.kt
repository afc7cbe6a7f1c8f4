/*
 * Tests ContentsManager's category filter and its delete results against a database that keeps its
 * rows across this class's tests. add stores rows through updateFilePath and waits for the count
 * to grow by that many. load sets AppPrefs.contentCategory, reloads, and waits for the listener
 * before reading every item. In the delete test, an existing file and an absent one both report
 * true. A path that is a non-empty directory ends with onComplete and keeps its row, and deleting
 * the first path again reports false.
 */
package com.dormelor.pfdl.contents

import com.a.b.search.FileEntry
import com.dormelor.pfdl.AppTest
import com.dormelor.pfdl.download.ContentCategory
import com.dormelor.pfdl.download.ContentCategory.*
import com.dormelor.pfdl.download.StateListener
import com.dormelor.pfdl.prefs.AppPrefs
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test

class ContentsRulesTest : AppTest() {
    private var changes = 0
    private val dir = File(AppPrefs.getDownloadPath()).apply { mkdirs() }

    // Rows of one test: paths $dir/<p><index>; the database lives on through the class.
    private fun add(p: String, vararg mimes: String?) {
        // The listener only counts state changes; load compares that count before and after reload
        // to know that its own reload has finished.
        ContentsManager.setStateListener(object : StateListener { override fun onStateChanged() { changes++ } })
        val n = load(ALL).size
        // A null MIME type is accepted here and later reads back as an empty string, as the
        // category test shows under ALL and OTHER.
        mimes.forEachIndexed { i, m -> ContentsManager.updateFilePath(FileEntry().apply { fileId = "$p$i"; mimeType = m }, "$dir/$p$i") }
        waitUntil { ContentsManager.getCount() == n + mimes.size }
    }

    private fun load(c: ContentCategory): List<ContentModel> {
        AppPrefs.contentCategory = c
        val n = changes
        ContentsManager.reload()
        waitUntil { changes > n }
        return (0 until ContentsManager.getCount()).map { ContentsManager.getItem(it) }
    }

    @Test
    fun categoriesSelectRowsByMimeType() {
        add("c", "audio/x-wav", "image/png", "video/mp4", "text/plain", null)
        // Rows are filtered to this test's $dir/c prefix because rows from the other test may
        // still be in the database.
        val got = ContentCategory.values().associateWith { c -> load(c).filter { it.filepath.startsWith("$dir/c") }.map { it.mimeType }.toSet() }
        assertEquals(mapOf(ALL to setOf("audio/x-wav", "image/png", "video/mp4", "text/plain", ""),
            AUDIO to setOf("audio/x-wav"), IMAGE to setOf("image/png"), VIDEO to setOf("video/mp4"),
            OTHER to setOf("text/plain", "")), got)
    }

    @Test
    fun deleteReportsFileAndRowOutcomes() {
        add("d", "a", "b", "c")
        val rows = load(ALL).associateBy { it.filepath }
        File("$dir/d0").writeText("x")
        File("$dir/d2/keep").apply { parentFile.mkdirs(); writeText("x") }
        val results = mutableListOf<String>()
        val cb = object : ContentsManager.InsertCallback {
            override fun onResult(success: Boolean) { results += "$success" }
            override fun onComplete() { results += "complete" }
        }
        for (p in listOf("$dir/d0", "$dir/d1", "$dir/d2", "$dir/d0")) ContentsManager.deleteContent(p, rows.getValue(p).columnId, cb)
        waitUntil { results.size == 4 }
        assertEquals(listOf("true", "true", "complete", "false"), results)
        assertEquals(false, File("$dir/d0").exists())
        assertEquals(listOf("$dir/d2"), load(ALL).map { it.filepath }.filter { it.startsWith("$dir/d") })
    }
}
