/*
 * Searches "ocean" in the MUSIC category through the UI. It expects a first page of 20 rows and a
 * sent query carrying category=1. Scrolling to row 19 must then load 5 more rows with offset=20. A
 * second test makes the search host answer 503 and expects Searcher to return an empty list rather
 * than throw.
 */
package com.dormelor.pfdl

import android.view.View
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.a.b.search.Category
import com.a.b.search.SearchParams
import com.a.b.search.Searcher
import com.dormelor.pfdl.prefs.AppPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SearchTest : AppTest() {
    @Test
    fun searchShowsAPageAndLoadsTheNextAtTheEnd() {
        val activity = startMain().get()
        activity.findViewById<EditText>(R.id.query).setText("ocean")
        // The spinner position is taken as the Category ordinal. The test waits until
        // AppPrefs.searchCategory follows the selection before searching, so the search uses it.
        activity.findViewById<Spinner>(R.id.category).setSelection(Category.MUSIC.ordinal)
        waitUntil { AppPrefs.searchCategory == Category.MUSIC }
        activity.findViewById<View>(R.id.search_button).performClick()
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        waitUntil { list.childCount > 0 }
        assertEquals(20, list.adapter!!.itemCount)
        assertEquals("Ocean Waves 01.wav", list.getChildAt(0).findViewById<TextView>(R.id.name).text.toString())
        assertTrue(seen("/v1_2/files?").last().url.contains("category=1"))
        list.scrollToPosition(19)
        waitUntil { list.adapter!!.itemCount == 25 }
        assertTrue(seen("/v1_2/files?").last().url.contains("offset=20"))
    }

    @Test
    fun searcherGivesAnEmptyListOnAnErrorStatus() {
        standIns.setDown("search.4shared.com", true)
        try {
            assertEquals(0, Searcher().search(SearchParams().setQuery("ocean").setCategory(Category.ALL), 0).size)
        } finally {
            standIns.setDown("search.4shared.com", false)
        }
    }
}
