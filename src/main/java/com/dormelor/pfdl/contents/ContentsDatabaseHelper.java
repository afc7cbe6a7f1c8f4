/*
 * Singleton SQLite helper for "contents.db" at schema version 1. It holds one table of downloaded
 * items with source id, MIME type, file path and time added. onCreate builds the table and its
 * indexes the first time the database is opened, and onUpgrade does nothing.
 */
package com.dormelor.pfdl.contents;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.a.a.c.Logger;
import com.dormelor.pfdl.MainApplication;

public final class ContentsDatabaseHelper extends SQLiteOpenHelper {

    private ContentsDatabaseHelper(Context context) {
        super(context, "contents.db", null, 1);
    }

    public static ContentsDatabaseHelper getInstance() {
        return InstanceHolder.instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("ContentsDatabaseHelper", "[onCreate]");
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        String sql = null;

        // src_id and file_path are each UNIQUE, so inserting a second row with the same source or
        // the same path fails.
        sql = "CREATE TABLE dl_contents ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "src_id TEXT UNIQUE NOT NULL, "
                + "src_mime_type TEXT NOT NULL, "
                + "file_path TEXT UNIQUE NOT NULL, "
                + "date_added INTEGER NOT NULL"
                + ")";
        db.execSQL(sql);

        // IF NOT EXISTS keeps the statement from failing if an index with this name is already
        // there.
        sql = "CREATE UNIQUE INDEX IF NOT EXISTS dl_contents_src_id_index ON dl_contents(src_id);";
        db.execSQL(sql);

        sql = "CREATE UNIQUE INDEX IF NOT EXISTS dl_contents_file_path_index ON dl_contents(file_path);";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    private static class InstanceHolder {
        /**
         * Created on the first getInstance call, which needs the application context to be
         * available by then.
         */
        private static final ContentsDatabaseHelper instance = new ContentsDatabaseHelper(MainApplication.getAppContext());
    }

}
