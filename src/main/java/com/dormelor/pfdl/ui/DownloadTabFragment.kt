/*
 * Lists in-progress downloads in a vertical RecyclerView backed by one DownloadAdapter. The
 * adapter is DownloadManager.stateListener only between onViewCreated and onDestroyView. The
 * options menu offers an item that opens SettingDownloadActivity. scrollToLastItem lets other code
 * jump the list to its end, but only while the view exists.
 */
package com.dormelor.pfdl.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dormelor.pfdl.R
import com.dormelor.pfdl.adapter.DownloadAdapter
import com.dormelor.pfdl.activity.SettingDownloadActivity
import com.dormelor.pfdl.download.DownloadManager

/**
 * Fragment that shows download contents.
 */
class DownloadTabFragment : Fragment() {
    /**
     * The current view's RecyclerView, looked up on each use, so a recreated view gets its own;
     * requireView throws while no view exists.
     */
    private val recyclerView: RecyclerView
        get() = this.requireView().findViewById(R.id.recycler_view)
    /**
     * Kept for the fragment's lifetime and attached again to each new RecyclerView, so it survives
     * view recreation.
     */
    private val adapter: DownloadAdapter = DownloadAdapter()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.download_tab_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Pairs with the null assignment in onDestroyView, so DownloadManager reports to this
        // adapter only while a view exists.
        DownloadManager.stateListener = adapter
        val layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.addItemDecoration(
            DividerItemDecoration(recyclerView.context, layoutManager.orientation)
        )
        recyclerView.adapter = adapter
    }

    override fun onDestroyView() {
        // requireView still succeeds here, since the view is released only after onDestroyView.
        // The adapter and listener are cleared before super runs.
        recyclerView.adapter = null
        DownloadManager.stateListener = null
        super.onDestroyView()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_download_tab, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Returning true marks the search item as handled. Every other item falls through to the
        // default handling.
        return if (item.itemId == R.id.search_menu_option) {
            SettingDownloadActivity.start(requireContext())
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    /**
     * scroll to bottom of list view
     */
    fun scrollToLastItem() {
        // The target is the last index: with 5 items, itemCount - 1 scrolls to position 4.
        // recyclerView uses requireView, so calling this without a view throws.
        recyclerView.layoutManager?.scrollToPosition(adapter.itemCount - 1)
    }
}
