/*
 * Stores, lists and removes VideoInfo rows in the video_info table through a VideoDbHelper. Every
 * method fetches the database from the helper again and keeps it in a field, so callers need no
 * separate open step.
 */
package com.lordavia.videoformatconversion.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lordavia.videoformatconversion.db.VideoDbHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作dao
 */
public class VideoInfoDao {
    private SQLiteDatabase database;
    private VideoDbHelper dbHelper;

    public VideoInfoDao(VideoDbHelper dbHelper) {
        this.dbHelper = dbHelper;
    }

    public void insertVideo(VideoInfo info) {
        database = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("loadurl", info.getFilePath());
        values.put("VideoDuration", info.getDuration());
        values.put("formattime", info.getFormatTime());
        // No id is written, so SQLite assigns the next _id.
        database.insert("video_info", null, values);
        Log.d("test","插入了数据到sqlite");
    }

    public List<VideoInfo> queryAll() {
        List<VideoInfo> list = new ArrayList<>();
        database = dbHelper.getReadableDatabase();
        Cursor c = null;
        try {
            // Sorting by descending _id puts the most recently inserted row first.
            c = database.rawQuery("Select * from video_info order by _id desc",null);
            while (c.moveToNext()) {
                list.add(new VideoInfo(c.getInt(c.getColumnIndex("_id")), c.getString(c.getColumnIndex("loadurl")), c.getString(c.getColumnIndex("formattime")), c.getString(c.getColumnIndex("VideoDuration"))));
            }
        } catch (Exception e) {
            // On a read error the rows read so far are returned, and the finally block still
            // closes the cursor.
            return list;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return list;
    }

    public void deleteById(int id) {
        database = dbHelper.getWritableDatabase();
        database.delete("video_info", "_id=?", new String[] { id + "" });
    }

    public void deleteByUrl(String url) {
        database = dbHelper.getWritableDatabase();
        // Removes every row with this exact path, so duplicate inserts of one file are deleted
        // together.
        database.delete("video_info", "loadurl=?", new String[] { url });
    }
}
