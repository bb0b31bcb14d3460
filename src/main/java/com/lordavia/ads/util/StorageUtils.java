/*
 * Storage helpers. getStorageDir picks an app directory for a type, falling back from external
 * storage to private internal storage and tightening permissions with a chmod process.
 * getPathFromUri turns a document, file or content Uri into a file-system path: it classifies the
 * Uri and passes the resolved query target to getDataColumn, which returns the first row's data
 * column or null. A static table maps file extensions to MIME types.
 */
package com.lordavia.ads.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lordavia.ads.AdLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class StorageUtils {
    /**
     * Media category, parsed from the prefix of a media document id.
     */
    public enum MediaType {
        Image, Video, Audio;

        /**
         * Only exact lowercase names match; anything else, including null, gives null.
         */
        public static MediaType fromTypeName(String name) {
            if ("image".equals(name)) {
                return Image;
            }
            if ("video".equals(name)) {
                return Video;
            }
            if ("audio".equals(name)) {
                return Audio;
            }
            return null;
        }
    }

    /**
     * Maps an extension to its MIME type and is filled once when the class loads. Keys are
     * lowercase with no dot, so lookups with "JPG" or ".jpg" miss. The map is public and mutable,
     * so any caller can add entries. mov and qt share a type, as do mp3 and mpga.
     */
    public static final HashMap<String, String> mimeTypes = new HashMap<String, String>();


    static {
        mimeTypes.put("avi", "video/x-msvideo");
        mimeTypes.put("bmp", "image/bmp");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("mov", "video/quicktime");
        mimeTypes.put("mp3", "audio/mpeg");
        mimeTypes.put("mp4", "video/mp4");
        mimeTypes.put("mpeg", "video/mpeg");
        mimeTypes.put("mpga", "audio/mpeg");
        mimeTypes.put("pbm", "image/x-portable-bitmap");
        mimeTypes.put("pcm", "audio/x-pcm");
        mimeTypes.put("pgm", "image/x-portable-graymap");
        mimeTypes.put("pict", "image/pict");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("pnm", "image/x-portable-anymap");
        mimeTypes.put("pntg", "image/x-macpaint");
        mimeTypes.put("ppm", "image/x-portable-pixmap");
        mimeTypes.put("qt", "video/quicktime");
        mimeTypes.put("ra", "audio/x-pn-realaudio");
        mimeTypes.put("ras", "image/x-cmu-raster");
        mimeTypes.put("snd", "audio/basic");
        mimeTypes.put("txt", "text/plain");
        mimeTypes.put("tiff", "image/tiff");
        mimeTypes.put("wav", "audio/x-wav");
        mimeTypes.put("wbmp", "image/vnd.wap.wbmp");
        mimeTypes.put("pdf", "application/pdf");

        mimeTypes.put("3gp", "video/3gpp");

        mimeTypes.put("docx",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        mimeTypes.put("xlsx",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        mimeTypes
                .put("pptx",
                        "application/vnd.openxmlformats-officedocument.presentationml.presentation");

        mimeTypes.put("doc", "application/msword");
        mimeTypes.put("xls", "application/vnd.ms-excel");
        mimeTypes.put("ppt", "application/vnd.ms-powerpoint");

        mimeTypes.put("zip", "application/zip");

    }

    /**
     * Prefers the app's external files dir for the type when storage is mounted and that dir
     * exists as a directory. Otherwise it uses the private internal dir from getDir, which creates
     * the dir when it is absent.
     */
    public static File getStorageDir(Context context, String type) {
        if (Environment.MEDIA_MOUNTED.equalsIgnoreCase(Environment.getExternalStorageState())) {
            File storageDir = context.getExternalFilesDir(type);
            // getExternalFilesDir can return null when storage is unavailable, so all three checks
            // guard the choice before falling back.
            if ((storageDir != null) && (storageDir.exists()) && (storageDir.isDirectory())) {
                return storageDir;
            }
        }
        File storageDir = context.getDir(type, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the internal directory is kept to its owner (mode 700), so other apps
            // can't read the files.
            changePermissions("700", storageDir);
        }
        return storageDir;
    }

    /**
     * Runs chmod -R as a child process and counts it a success when nothing is written to its
     * error stream. Returns false when the path is missing or the command can't be started.
     */
    public static boolean changePermissions(String mode, File path) {
        if (!path.exists()) {
            return false;
        }
        String command = "chmod -R " + mode + " " + path.getAbsolutePath();
        Runtime runtime = Runtime.getRuntime();
        boolean result = false;
        InputStream err = null;
        Process process = null;
        try {
            process = runtime.exec(command);
            err = process.getErrorStream();
            // Reading one byte blocks until chmod writes an error or closes the stream on exit, so
            // -1 means it finished with no error output.
            int read = err.read();
            if (read == -1) {
                result = true;
            }
        } catch (IOException e) {
            result = false;
        } finally {
            if (err != null) {
                try {
                    err.close();
                } catch (IOException ignored) {
                }
            }
            // destroying the process closes its other pipes too
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }

    /**
     * A null context or uri returns the initial empty path. A provider lookup that finds no row
     * returns null, so callers must handle both results. Document Uris that match none of the
     * three provider branches also keep the empty path.
     */
    public static String getPathFromUri(Context context, Uri uri, MediaType mediaType) {
        String path = "";
        if (context == null || uri == null) {
            return path;
        }

        // Document Uris (API 19 and up) are routed by provider authority. Other Uris are routed by
        // scheme, and any non-file scheme is queried directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            String documentId = DocumentsContract.getDocumentId(uri);
            if (isExternalStorageDocument(uri)) {
                // ExternalStorageProvider
                final String[] split = documentId.split(":");
                // An id such as "primary:DCIM/x.jpg" resolves under primary external storage as
                // DCIM/x.jpg. Other volumes, or ids without a colon, leave the path empty.
                if (split.length >= 2) {
                    final String type = split[0];
                    if ("primary".equalsIgnoreCase(type)) {
                        path = Environment.getExternalStorageDirectory() + "/" + split[1];
                    }
                }
            } else if (isDownloadsDocument(uri)) {
                // Newer versions give ids that are no number, such as "msf:12"; those are looked
                // up through the document Uri itself.
                if (!TextUtils.isDigitsOnly(documentId)) {
                    path = getDataColumn(context, uri, null, null, mediaType);
                } else {
                    final Uri contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(documentId));
                    path = getDataColumn(context, contentUri, null, null, null);
                }
            } else if (isMediaDocument(uri)) {
                // 媒体
                final String[] split = documentId.split(":");
                // Ids look like "image:37": the prefix picks the MediaStore table and the number
                // becomes the _id selection argument.
                if (split.length >= 2) {
                    final String typeName = split[0];
                    // An unknown type prefix leaves this null, and then nothing is queried.
                    Uri contentUri = null;
                    if ("image".equals(typeName)) {
                        contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    } else if ("video".equals(typeName)) {
                        contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                    } else if ("audio".equals(typeName)) {
                        contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                    }
                    final String selection = "_id=?";
                    final String[] selectionArgs = new String[] {split[1]};
                    if (contentUri != null) {
                        path = getDataColumn(context, contentUri, selection, selectionArgs, MediaType.fromTypeName(typeName));
                    }
                }
            }
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            // A file Uri already carries the path.
            path = uri.getPath();
        } else {
            // Content Uris and other schemes are queried directly for their data column.
            path = getDataColumn(context, uri, null, null, mediaType);
        }
        return path;
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Queries only the data column of uri with the given selection. It returns the first row's
     * value, or null when the cursor is null or empty or the provider rejects the query with
     * IllegalArgumentException. A cursor that is still open is closed on every path.
     */
    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs, MediaType mediaType) {
        if (mediaType != null) {
            // every media type is queried through the given uri
            switch (mediaType) {
                default:
                    break;
            }
        }
        // MediaStore.Images.Media.DATA is the data column shared by the MediaStore tables, so it
        // serves for video, audio and downloads lookups too.
        String[] filePathColumn = new String[] {MediaStore.Images.Media.DATA};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, filePathColumn, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                // getColumnIndexOrThrow throws IllegalArgumentException when the column is
                // missing; that case is caught below and gives null.
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                return cursor.getString(columnIndex);
            }
            return null;
        } catch (IllegalArgumentException e) {
            AdLog.warn("getDataColumn:", e);
            return null;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
    }
}
