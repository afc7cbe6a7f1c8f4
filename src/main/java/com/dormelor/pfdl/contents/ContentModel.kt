/*
 * Holds one row of the contents table and builds it from a database cursor.
 */
package com.dormelor.pfdl.contents

import android.database.Cursor

data class ContentModel (
        val columnId: Long,
        private val sourceId: String,
        val mimeType: String,
        val filepath: String,
        private val dateAdded: Long,
        var onChangeListener: ChangeListener? = null
) {

    interface ChangeListener {}

    companion object {

        /**
         * Reads the row at the cursor's current position, looking up each column index by name, so
         * the caller must already have moved the cursor onto a row; the change listener is left
         * null.
         */
        fun fromCursor(cursor: Cursor): ContentModel {
            val cColumnId = cursor.getColumnIndex("_id")
            val cSourceId = cursor.getColumnIndex("src_id")
            val cMimeType = cursor.getColumnIndex("src_mime_type")
            val cFilepath = cursor.getColumnIndex("file_path")
            val cDateAdded = cursor.getColumnIndex("date_added")

            val columnId = cursor.getLong(cColumnId)
            val sourceId = cursor.getString(cSourceId)
            val mimeType = cursor.getString(cMimeType)
            val filepath = cursor.getString(cFilepath)
            val dateAdded = cursor.getLong(cDateAdded)
            return ContentModel(columnId, sourceId, mimeType, filepath, dateAdded)
        }
    }
}
