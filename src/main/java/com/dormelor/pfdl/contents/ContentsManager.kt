/*
 * Keeps an in-memory list of content rows loaded from the database and tells a state listener when
 * it changes. Loads, inserts and deletes are all queued on one single-thread executor, so they run
 * one at a time in the order they are submitted. Each load filters rows by the category saved in
 * preferences, then swaps in the new list on the main thread. A successful insert queues another
 * load, and the first access to the object starts one.
 */
package com.dormelor.pfdl.contents

import android.os.AsyncTask
import androidx.recyclerview.widget.RecyclerView
import com.a.b.search.FileEntry
import com.a.a.c.Logger
import com.dormelor.pfdl.cache.CacheDeleteTask
import com.dormelor.pfdl.download.ContentCategory
import com.dormelor.pfdl.download.StateListener
import com.dormelor.pfdl.prefs.AppPrefs
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors

object ContentsManager: RecyclerView.AdapterDataObserver() {

    /**
     * Stays null until the first load finishes, so getCount reports 0 until then.
     */
    private var contents: ArrayList<ContentModel>? = null
    private var listener: StateListener? = null
    private val dao: ContentsDao = SqliteContentsDao()
    private var loadTask: LoadContentsTask? = null
    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val lock = Any()

    interface InsertCallback {

        fun onResult(success: Boolean)

        fun onComplete()
    }

    init {
        reload()
    }

    fun setStateListener(stateListener: StateListener?) {
        // Setting the same listener again does nothing; a new listener is notified at once so it
        // can read the current list.
        if (listener == stateListener) return
        listener = stateListener
        onChanged()
    }

    fun reload() {
        synchronized(lock) {
            // A cancelled task never runs onPostExecute, so an older, slower load cannot overwrite
            // the result of this newer one.
            loadTask?.cancel(true)
            loadTask = LoadContentsTask()
            loadTask!!.executeOnExecutor(executor)
        }
    }

    /**
     * Turns the saved category into a where clause on the MIME type prefix. For example, IMAGE
     * matches image/png, while OTHER matches any type not starting with audio, image or video,
     * including the empty type stored when a search item has none.
     */
    private fun buildSelection(): String? = when (AppPrefs.contentCategory) {
        ContentCategory.ALL -> null
        ContentCategory.IMAGE -> "src_mime_type LIKE 'image%'"
        ContentCategory.AUDIO -> "src_mime_type LIKE 'audio%'"
        ContentCategory.VIDEO -> "src_mime_type LIKE 'video%'"
        ContentCategory.OTHER -> ("src_mime_type NOT LIKE 'audio%'"
                + " AND " + "src_mime_type NOT LIKE 'image%'"
                + " AND " + "src_mime_type NOT LIKE 'video%'")
    }

    fun updateFilePath(searchItem: FileEntry, filePath: String) {
        executor.execute(UpdateFilePathRunnable(searchItem, filePath))
    }

    fun deleteContent(filepath: String, columnId: Long, callback: InsertCallback) {
        CacheDeleteTask(filepath, columnId, dao, callback).executeOnExecutor(executor)
    }

    private class LoadContentsTask : AsyncTask<Void, Void, Void?>() {

        private val contents = ArrayList<ContentModel>()

        override fun doInBackground(vararg params: Void?): Void? {
            val selection = buildSelection()
            dao.query(selection).use { c ->
                if (c.moveToFirst()) {
                    // A row that fails to load is replaced by the last loaded model.
                    lateinit var tmpModel: ContentModel
                    do {
                        try {
                            tmpModel = ContentModel.fromCursor(c)
                            File(tmpModel.filepath)
                        } catch (e: SecurityException) {
                            Logger.warn("ContentsManager", "SecurityException", e)
                        }
                        contents.add(tmpModel)
                    } while (c.moveToNext())
                }
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // Runs on the main thread, so the list is replaced there rather than on the executor
            // thread.
            ContentsManager.contents = contents
            onChanged()

            synchronized(lock) {
                loadTask = null
            }
        }

        override fun onCancelled() {
            super.onCancelled()

            synchronized(lock) {
                loadTask = null
            }
        }
    }

    private class UpdateFilePathRunnable internal constructor(private val searchItem: FileEntry,
                                                              private val filePath: String) : Runnable {

        override fun run() {
            val sourceId = searchItem.fileId
            val rowId = dao.insert(sourceId, searchItem.mimeType ?: "", filePath)
            // A failed insert returns -1, so only a stored row triggers a reload; the new load is
            // queued behind this runnable on the same executor.
            if (rowId > 0) reload()
        }
    }

    fun getCount(): Int = contents?.size ?: 0

    fun getItem(index: Int): ContentModel {
        // The index must be below getCount().
        return contents!![index]
    }

    override fun onChanged() {
        Logger.debug("ContentsManager", "[onChanged]")
        listener?.onStateChanged()
    }
}
