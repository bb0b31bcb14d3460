/*
 * Implements Storage by keeping the given SQLiteOpenHelper in a public field, alongside a logger
 * named "DownloadServiceDaoImpl".
 */
package com.adsdk.core.services.storage.sqlite;

import android.database.sqlite.SQLiteOpenHelper;

import com.adsdk.core.services.storage.Storage;

import org.apache.log4j.Logger;

public class StorageImpl implements Storage {

    private Logger logger = Logger.getLogger("DownloadServiceDaoImpl");

    public SQLiteOpenHelper helper;

    public StorageImpl(SQLiteOpenHelper helper) {
        this.helper = helper;
    }
}
