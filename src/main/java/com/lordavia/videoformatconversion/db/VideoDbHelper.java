/*
 * Opens the videoinfo.db SQLite database at schema version 1 and creates its single video_info
 * table the first time it is opened; VideoInfoDao reads and writes through this helper.
 */
package com.lordavia.videoformatconversion.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 */

public class VideoDbHelper extends SQLiteOpenHelper {

    public static VideoDbHelper instance;

    /**
     * SQLite assigns _id on insert; the other three columns hold a VideoInfo's path, format time
     * and duration as text.
     */
    private String createSql="CREATE TABLE IF NOT EXISTS video_info" +
            "(_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "loadurl TEXT," +
            "formattime TEXT," +
            "VideoDuration TEXT)";


    public VideoDbHelper(Context context) {
        super(context, "videoinfo.db", null, 1);
    }


    /**
     * 单例初始化
     */
    public static synchronized VideoDbHelper getInstance(Context context) {
        // The first call's context builds the helper; later calls return that same helper and
        // ignore their context.
        if (instance == null) {
            instance = new VideoDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
