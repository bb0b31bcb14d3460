/*
 * Returns a "temp" subdirectory of the recorder storage directory, creating it if missing; the
 * result of mkdir is not checked, so the File is returned even if creation failed.
 */
package com.lordavia.common;

import android.content.Context;

import com.lordavia.ads.util.StorageUtils;

import java.io.File;

public class TempDirs {
    public static File getTempDir(Context context) {
        File storageDir = StorageUtils.getStorageDir(context, "recorderDir");
        File tempDir = new File(storageDir, "temp");
        if (!tempDir.exists() || !tempDir.isDirectory()) {
            tempDir.mkdir();
        }
        return tempDir;
    }
}
