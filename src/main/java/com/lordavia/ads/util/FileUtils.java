/*
 * File helpers that open a fresh buffered stream for writing, move a file by renaming it, and
 * delete a file or a whole directory tree. Failures are swallowed: openOutputStream logs and
 * returns null, moveFile logs thrown exceptions, and the delete helpers ignore deletes that fail.
 */
package com.lordavia.ads.util;

import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    /**
     * 将文件保存到本地
     */
    public static BufferedOutputStream openOutputStream(String pathFile) {
        // Stays null if any step throws, so callers must check for null.
        BufferedOutputStream output = null;
        File file;
        try {
            file = new File(pathFile);
            // An existing file is deleted and recreated, so writing starts from an empty file.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            output = new BufferedOutputStream(new FileOutputStream(file));
        } catch (Exception e) {
            Log.w("FileUtils", "GetBufferedOutputStreamFromFile异常", e);
        }
        return output;

    }

    /**
     * 将文件从一个位置移动到另一个位置
     */
    public static void moveFile(String strSourceFileFullPath,
                                String strDestinationFileFullPath) {
        // A null or empty path makes this a no-op.
        if (TextUtils.isEmpty(strSourceFileFullPath) || TextUtils.isEmpty(strDestinationFileFullPath))
            return;

        File destinationFile = new File(strDestinationFileFullPath);
        // The destination is deleted first because renameTo may not overwrite; it is kept when
        // the source is missing.
        if (destinationFile.exists() && new File(strSourceFileFullPath).exists()) {
            destinationFile.delete();
        }

        File sourceFile = new File(strSourceFileFullPath);
        if (sourceFile.exists()) {
            try {
                sourceFile.renameTo(new File(strDestinationFileFullPath));
            } catch (Exception e) {
                Log.w("FileUtils", "删除本地文件失败", e);
            }
        }
    }

    /**
     * A null or empty path is a no-op; otherwise everything at the path is removed.
     */
    public static void deletePath(String path) {
        if (TextUtils.isEmpty(path))
            return;
        File dir = new File(path);
        deleteRecursively(dir);
    }

    /**
     * Works depth first, removing children before their directory because a non-empty directory
     * can't be deleted. A missing path returns at once.
     */
    public static void deleteRecursively(File fileOrDirectory) {
        if (!fileOrDirectory.exists())
            return;
        if (fileOrDirectory.isFile()) {
            fileOrDirectory.delete();
            return;
        }

        File[] files = fileOrDirectory.listFiles();
        // listFiles returns null when the directory cannot be listed; then only the delete is tried.
        if (files == null || files.length == 0) {
            fileOrDirectory.delete();
            return;
        }
        for (File child : files)
            deleteRecursively(child);
        fileOrDirectory.delete();
    }

}
