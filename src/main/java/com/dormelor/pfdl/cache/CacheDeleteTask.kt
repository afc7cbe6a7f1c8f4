package com.dormelor.pfdl.cache

import android.os.AsyncTask
import com.dormelor.pfdl.contents.ContentsDao
import com.dormelor.pfdl.contents.ContentsManager
import java.io.File

class CacheDeleteTask
    constructor(private val filePath: String,
                private val rowId: Long,
                private val dao: ContentsDao,
                private val callback: ContentsManager.InsertCallback): AsyncTask<Void, Void, Int>() {

    companion object {
        private val RESULT_FILE_FAILED = -1
        private val RESULT_REMOVED = 0
        private val RESULT_NOT_REMOVED = 1
    }

    override fun doInBackground(vararg params: Void): Int {
        val file = File(filePath)
        // A missing file still lets the record be deleted; only an existing file that fails to
        // delete keeps the record.
        return if (file.exists()) {
            if (file.delete()) deleteRecord() else RESULT_FILE_FAILED
        }
        else deleteRecord()
    }

    // delete returning zero means no row matched rowId, for example when it was already
    // removed, and reports false.
    private fun deleteRecord(): Int = if (dao.delete(rowId) > 0) RESULT_REMOVED else RESULT_NOT_REMOVED

    override fun onPostExecute(result: Int) {
        super.onPostExecute(result)
        if (result == RESULT_FILE_FAILED) {
            // the record is kept when the cached file cannot be deleted
            callback.onComplete()
        }
        else if (result == RESULT_REMOVED) {
            callback.onResult(true)
        }
        else if (result == RESULT_NOT_REMOVED) {
            callback.onResult(false)
        }
    }
}
