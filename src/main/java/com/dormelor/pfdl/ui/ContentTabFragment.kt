/*
 * Lists downloaded contents in a vertical RecyclerView backed by an anonymous ContentAdapter. That
 * adapter is ContentsManager's state listener only between onViewCreated and onDestroyView.
 * Tapping an item opens it with a view intent, and selecting it opens ContentBottomSheetFragment.
 * The options menu holds a category Spinner whose positions map to ContentCategory ordinals in
 * both directions. A changed choice is stored in AppPrefs.contentCategory, and then
 * ContentsManager.reload runs.
 */
package com.dormelor.pfdl.ui

import android.content.ActivityNotFoundException
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.a.a.b.BaseApplication
import com.a.a.c.Logger
import com.app.core.util.IntentUtils
import com.dormelor.pfdl.R
import com.dormelor.pfdl.adapter.ContentAdapter
import com.dormelor.pfdl.contents.ContentModel
import com.dormelor.pfdl.contents.ContentsManager
import com.dormelor.pfdl.download.ContentCategory
import com.dormelor.pfdl.prefs.AppPrefs

/**
 * Fragment that shows downloaded contents.
 * showing undownloaded(downloading) contents is done in [DownloadTabFragment].
 */
class ContentTabFragment : Fragment() {
  /**
   * The current view's RecyclerView, looked up on each use, so a recreated view gets its own;
   * requireView throws while no view exists.
   */
  private val recyclerView: RecyclerView
    get() = this.requireView().findViewById(R.id.recycler_view)
  /**
   * Created once per fragment instance, so it outlives view recreation and is attached again to
   * each new RecyclerView in onViewCreated.
   */
  private val adapter = object : ContentAdapter() {
    override fun onItemSelected(item: ContentModel) {
      showBottomSheet(item)
    }

    // activity?. skips the launch when the fragment is detached. ActivityNotFoundException, raised
    // when no app can open the file, is turned into a toast.
    override fun onItemClick(item: ContentModel, position: Int) {
      val intent = IntentUtils.createViewIntent(item.filepath, item.mimeType)
      try {
        activity?.startActivity(intent)
      } catch (e: ActivityNotFoundException) {
        Toast.makeText(
            BaseApplication.getAppContext(),
            R.string.not_found_app_to_run,
            Toast.LENGTH_SHORT
        )
            .show()
      }
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View {
    Logger.debug("ContentTabFragment", "[onCreateView]")
    // Without this call the fragment's onCreateOptionsMenu is not invoked, and the category
    // spinner never appears.
    setHasOptionsMenu(true)
    return inflater.inflate(R.layout.content_tab_fragment, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    Logger.debug("ContentTabFragment", "[onViewCreated]")
    super.onViewCreated(view, savedInstanceState)
    // Pairs with setStateListener(null) in onDestroyView, so the adapter receives ContentsManager
    // state only while a view exists.
    ContentsManager.setStateListener(adapter)
    val layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
    recyclerView.layoutManager = layoutManager
    // onViewCreated runs once for each new view, so each RecyclerView gets exactly one divider
    // decoration, drawn between rows in the layout manager's orientation.
    recyclerView.addItemDecoration(
        DividerItemDecoration(recyclerView.context, layoutManager.orientation)
    )
    recyclerView.adapter = adapter
  }

  /**
   * Initialize the contents of the Activity's standard options menu.
   * Show Spinner menu to classify contents from their category.
   * @param menu The options menu in which you place your items.
   */
  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    inflater.inflate(R.menu.menu_contents_tab, menu)
    val spinnerItem = menu.findItem(R.id.content_category)

    val categorySpinner = spinnerItem.actionView as Spinner
    val context = requireContext()
    // The label order must follow ContentCategory ordinals. A saved category with ordinal 2
    // selects the third label, and picking the third label maps back through fromOrdinal(2).
    val labels = ContentCategory.getAllLabels(context)
    val adapter = ArrayAdapter<String>(context, R.layout.content_menu_list_item_1, labels)
    categorySpinner.adapter = adapter
    // The selection is set before the listener is attached. If the Spinner still reports this
    // initial position, the listener sees an unchanged category and skips the reload.
    categorySpinner.setSelection(AppPrefs.contentCategory.ordinal)
    categorySpinner.onItemSelectedListener = CategorySelectedListener()
  }

  override fun onDestroyView() {
    Logger.debug("ContentTabFragment", "[onDestroyView]")
    // recyclerView still resolves here, because the view exists until onDestroyView returns. The
    // adapter is detached first, then the manager listener is cleared.
    recyclerView.adapter = null
    ContentsManager.setStateListener(null)
    super.onDestroyView()
  }

  /**
   * A plain nested class: it touches no fragment state and works only through AppPrefs and
   * ContentsManager.
   */
  private class CategorySelectedListener : AdapterView.OnItemSelectedListener {
    override fun onNothingSelected(parent: AdapterView<*>?) {
      Logger.debug("ContentTabFragment", "[onNothingSelected]")
    }

    override fun onItemSelected(
      parent: AdapterView<*>?,
      view: View?,
      position: Int,
      id: Long
    ) {
      Logger.debug("ContentTabFragment", "[onItemSelected] position : $position , id : $id")
      val oldCategory = AppPrefs.contentCategory
      val newCategory = ContentCategory.fromOrdinal(position)
      // Selecting the category already stored saves nothing and triggers no reload.
      if (oldCategory != newCategory) {
        AppPrefs.contentCategory = newCategory
        ContentsManager.reload()
      }
    }
  }

  /**
   * make overlay BottomSheet
   */
  private fun showBottomSheet(item: ContentModel) {
    Logger.debug("ContentTabFragment", "[showBottomSheet] $item")
    val sheet = ContentBottomSheetFragment.create(item)
    // Shown on the parent fragment manager under a fixed tag.
    sheet.show(parentFragmentManager, "add_bottom_sheet_fragment")
  }
}
