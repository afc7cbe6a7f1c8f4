/*
 * Checks ItemListLoader's paging on its shared instance. A second startLoad while the first is
 * still running returns false, and the first page holds 20 entries. A loadPage from 20 adds 5
 * more, for a count of 25. A further loadPage at 25 is refused after that short page.
 */
package com.dormelor.pfdl

import com.a.b.search.Category
import com.a.b.search.FileEntry
import com.a.b.search.SearchParams
import com.dormelor.pfdl.download.ItemListLoader
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ItemListLoaderTest : AppTest() {
    @Test
    fun loaderRefusesWhileLoadingAndStopsAfterAShortPage() {
        val loader = ItemListLoader.getInstance()
        var pages = 0
        val callback = object : ItemListLoader.LoadCallback() {
            override fun onLoaded(entryList: List<FileEntry>) { pages++ }
        }
        val params = SearchParams().setQuery("ocean").setCategory(Category.MUSIC)
        assertTrue(loader.startLoad(params, 0, callback))
        assertFalse(loader.startLoad(params, 0, callback))
        waitUntil { pages == 1 }
        assertEquals(20, loader.count)
        assertTrue(loader.loadPage(20, callback))
        waitUntil { pages == 2 }
        assertEquals(25, loader.count)
        assertFalse(loader.loadPage(25, callback))
    }
}
