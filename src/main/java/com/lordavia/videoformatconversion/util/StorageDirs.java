/*
 * Finds, and creates where missing, the app's storage folders: recordTemp and temp under the
 * recorderDir folder from StorageUtils, and Audios and Videos under examplesoft/videoeditor on the
 * external storage root. Each method returns the folder's File after the creation step.
 */
package com.lordavia.videoformatconversion.util;

import android.content.Context;
import android.os.Environment;

import com.lordavia.ads.util.StorageUtils;

import java.io.File;

public class StorageDirs {
    public static File getRecordDir(Context context) {
        File recorder = StorageUtils.getStorageDir(context, "recorderDir");
        File recordTemp = new File(recorder, "recordTemp");
        // mkdir is also attempted when the path exists but is not a directory; it creates only
        // recordTemp itself, and StorageUtils.getStorageDir supplies its parent.
        if (!recordTemp.exists() || !recordTemp.isDirectory()) {
            recordTemp.mkdir();
        }
        return recordTemp;
    }

    public static File getTempDir(Context context) {
        File recorder = StorageUtils.getStorageDir(context, "recorderDir");
        File temp = new File(recorder, "temp");
        if (!temp.exists() || !temp.isDirectory()) {
            temp.mkdir();
        }
        return temp;
    }

    public static File getAudiosDir(Context context) {
        Environment.getExternalStorageState();
        // The path is built one level at a time because mkdir creates only the last folder of a
        // path.
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "examplesoft");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(file, "videoeditor");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(file, "Audios");
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }

    public static File getVideosDir(Context context) {
        Environment.getExternalStorageState();
        File file = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
                + File.separator + "examplesoft");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(file, "videoeditor");
        if (!file.exists()) {
            file.mkdir();
        }
        file = new File(file, "Videos");
        // Only this last level is also checked for being a directory; the first two levels are
        // checked only for existence.
        if (!file.exists() || !file.isDirectory()) {
            file.mkdir();
        }
        return file;
    }
}
