/*
 * Data access for content rows: insert, delete by id, and filtered query.
 */
package com.dormelor.pfdl.contents

import android.database.Cursor

interface ContentsDao {

    fun insert(sourceId: String, mimeType: String, filePath: String): Long

    fun delete(columnId: Long): Int

    fun query(selection: String?): Cursor
}
