/*
 * Implements content data access against the dl_contents table, using the database opened through
 * ContentsDatabaseHelper.
 */
package com.dormelor.pfdl.contents

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

class SqliteContentsDao : ContentsDao {

    private fun writableDb(): SQLiteDatabase {
        val helper = ContentsDatabaseHelper.getInstance()
        return helper.writableDatabase
    }

    private fun readableDb(): SQLiteDatabase {
        val helper = ContentsDatabaseHelper.getInstance()
        return helper.readableDatabase
    }

    override fun insert(sourceId: String, mimeType: String, filePath: String): Long {
        val cv = ContentValues()
        cv.put("src_id", sourceId)
        cv.put("src_mime_type", mimeType)
        cv.put("file_path", filePath)
        // date_added is stamped here in epoch milliseconds rather than supplied by the caller.
        cv.put("date_added", System.currentTimeMillis())
        // When the row breaks a table constraint, the clashing row is replaced instead of the
        // insert failing; the result is the new row id, or -1 on error.
        return writableDb().insertWithOnConflict("dl_contents", null, cv, SQLiteDatabase.CONFLICT_REPLACE)
    }

    override fun delete(columnId: Long): Int {
        val where = "_id = " + columnId
        // Returns the number of rows removed, which is 0 when no row has that id.
        return writableDb().delete("dl_contents", where, null)
    }

    override fun query(selection: String?): Cursor {
        return readableDb().query("dl_contents", null, selection, null, null, null, null)
    }
}
