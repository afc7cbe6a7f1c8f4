/*
 * Search tab: a query field and button, a category spinner saved in AppPrefs, and a result list
 * backed by the shared ItemListLoader. search starts a new load at offset 0, and scrolling to the
 * last loaded row asks the loader for the next page. The adapter is handed to both the loader and
 * the RecyclerView in onViewCreated and taken off both in onDestroyView. Because MainTabAdapter
 * keeps this fragment while its view can be dropped and made again, that pairing runs again for
 * each new view.
 */
package com.dormelor.pfdl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a.b.search.Category
import com.a.b.search.FileEntry
import com.a.b.search.SearchParams
import com.dormelor.pfdl.R
import com.dormelor.pfdl.adapter.SearchAdapter
import com.dormelor.pfdl.dialog.SearchItemDialog
import com.dormelor.pfdl.download.ItemListLoader
import com.dormelor.pfdl.prefs.AppPrefs

/**
 * Fragment that searches files: a query, a category, and the result list, paged as it scrolls.
 */
class SearchTabFragment : Fragment() {
    /**
     * Looked up anew on each use; requireView throws when there is no view, so it only works
     * between onViewCreated and onDestroyView.
     */
    private val recyclerView: RecyclerView
        get() = this.requireView().findViewById(R.id.recycler_view)
    /**
     * The singleton, so the results stay with the process, not with this fragment.
     */
    private val loader = ItemListLoader.getInstance()
    private val adapter = object : SearchAdapter() {
        override fun onItemClick(item: FileEntry) {
            SearchItemDialog(requireContext(), item).show()
        }
    }
    /**
     * The callback ignores the loaded entries; the adapter reads rows from the loader itself.
     */
    private val callback = object : ItemListLoader.LoadCallback() {
        override fun onLoaded(entryList: List<FileEntry>) {
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.search_tab_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val queryView = view.findViewById<EditText>(R.id.query)
        val categoryView = view.findViewById<Spinner>(R.id.category)
        // Labels follow Category.values() order, and each enum name is lowercased with its first
        // letter raised, so AUDIO shows as "Audio".
        val labels = Category.values().map { it.name.lowercase().replaceFirstChar(Char::uppercase) }
        categoryView.adapter = ArrayAdapter(view.context, R.layout.content_menu_list_item_1, labels)
        // Ordinal and spinner position line up because the labels were built in enum order.
        categoryView.setSelection(AppPrefs.searchCategory.ordinal)
        categoryView.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, v: View?, position: Int, id: Long) {
                // The same index maps the position back to its enum.
                AppPrefs.searchCategory = Category.values()[position]
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        view.findViewById<View>(R.id.search_button).setOnClickListener { search(queryView.text.toString()) }
        // Returning true consumes every editor action, so any of them, Enter included, starts a
        // search.
        queryView.setOnEditorActionListener { v: TextView, _, _ ->
            search(v.text.toString())
            true
        }

        // The loader gets the same adapter the list shows.
        loader.setAdapter(adapter)
        val layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, layoutManager.orientation))
        recyclerView.adapter = adapter
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // The page argument is the offset: the count already loaded.
                if (loader.count > 0 && layoutManager.findLastVisibleItemPosition() == loader.count - 1) {
                    loader.loadPage(loader.count, callback)
                }
            }
        })
    }

    private fun search(query: String) {
        // Offset 0 starts a fresh result set, and the category comes from AppPrefs as the spinner
        // last saved it.
        loader.startLoad(SearchParams().setQuery(query).setCategory(AppPrefs.searchCategory), 0, callback)
    }

    /**
     * The adapter is taken off both holders before the view goes away, and the next onViewCreated
     * attaches it again.
     */
    override fun onDestroyView() {
        recyclerView.adapter = null
        loader.setAdapter(null)
        super.onDestroyView()
    }
}
