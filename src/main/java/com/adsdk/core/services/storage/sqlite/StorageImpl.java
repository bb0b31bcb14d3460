package com.adsdk.core.services.storage.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

import com.adsdk.core.services.storage.Storage;

import org.apache.a.l;

public class StorageImpl implements Storage {

    private l logger = l.b("DownloadServiceDaoImpl");

    /**
     * Supplied by the caller, such as a ContextStorage; this class neither creates nor closes it.
     */
    public SQLiteOpenHelper helper;

    public StorageImpl(SQLiteOpenHelper helper) {
        this.helper = helper;
    }
}
