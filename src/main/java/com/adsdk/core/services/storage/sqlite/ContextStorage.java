/*
 * Opens the SQLite database DOWNLOAD_SERVICE.db at schema version 1 and creates the TB_DOWNLOADS
 * table from the schema's statement list. An upgrade drops that table and recreates it, so
 * existing download rows are discarded whenever the version rises.
 */
package com.adsdk.core.services.storage.sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ContextStorage
        extends SQLiteOpenHelper {

    public ContextStorage(Context context) {
        super(context, "DOWNLOAD_SERVICE.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in array order, so a later statement may depend on an earlier one.
        for (String createQuery : ContextStorage.DownloadDatabaseSchema.CREATE_STATEMENTS) {
            db.execSQL(createQuery);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // "if exists" lets the upgrade run even when the table was never created.
        db.execSQL("drop table if exists TB_DOWNLOADS");
        for (String createQuery : ContextStorage.DownloadDatabaseSchema.CREATE_STATEMENTS) {
            db.execSQL(createQuery);
        }
    }

    static final class DownloadDatabaseSchema {
        /**
         * Each entry is one concatenated statement; CL_UUID as primary key allows only one row per
         * UUID.
         */
        public static final String[] CREATE_STATEMENTS = {
                "create table TB_DOWNLOADS(" +
                        "CL_UUID text PRIMARY KEY," +
                        "CL_URL text," +
                        "CL_TARGET_FOLDER text," +
                        "CL_TARGET_FILENAME text," +
                        "CL_MIME_TYPE text," +
                        "CL_STATUS integer," +
                        "CL_PROGRESS integer," +
                        "CL_FILE_NAME text," +
                        "CL_FILE_SIZE integer," +
                        "CL_CACHED_SIZE integer," +
                        "CL_NEEDVERIFY integer," +
                        "CL_TOREPLACE integer," +
                        "CL_HTTPMETHOD integer," +
                        "CL_CONTENT text," +
                        "CL_ERROR_CODE integer)",
        };
    }
}
