package com.b.a.network;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * File Utils
 */
public class FileUtils {
    /**
     * Keys are lowercase extensions without the dot; a lookup gets null for anything not listed.
     */
    public static final HashMap<String, String> MIME_TYPES = new HashMap();

    static {
        MIME_TYPES.put("avi", "video/x-msvideo");
        MIME_TYPES.put("bmp", "image/bmp");
        MIME_TYPES.put("gif", "image/gif");
        MIME_TYPES.put("jpg", "image/jpeg");
        MIME_TYPES.put("mov", "video/quicktime");
        MIME_TYPES.put("mp3", "audio/mpeg");
        MIME_TYPES.put("mp4", "video/mp4");
        MIME_TYPES.put("mpeg", "video/mpeg");
        MIME_TYPES.put("mpga", "audio/mpeg");
        MIME_TYPES.put("pbm", "image/x-portable-bitmap");
        MIME_TYPES.put("pcm", "audio/x-pcm");
        MIME_TYPES.put("pgm", "image/x-portable-graymap");
        MIME_TYPES.put("pict", "image/pict");
        MIME_TYPES.put("png", "image/png");
        MIME_TYPES.put("pnm", "image/x-portable-anymap");
        MIME_TYPES.put("pntg", "image/x-macpaint");
        MIME_TYPES.put("ppm", "image/x-portable-pixmap");
        MIME_TYPES.put("qt", "video/quicktime");
        MIME_TYPES.put("ra", "audio/x-pn-realaudio");
        MIME_TYPES.put("ras", "image/x-cmu-raster");
        MIME_TYPES.put("snd", "audio/basic");
        MIME_TYPES.put("txt", "text/plain");
        MIME_TYPES.put("tiff", "image/tiff");
        MIME_TYPES.put("wav", "audio/x-wav");
        MIME_TYPES.put("wbmp", "image/vnd.wap.wbmp");
        MIME_TYPES.put("pdf", "application/pdf");
        MIME_TYPES.put("3gp", "video/3gpp");
        MIME_TYPES.put("docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        MIME_TYPES.put("xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        MIME_TYPES.put("pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation");
        MIME_TYPES.put("doc", "application/msword");
        MIME_TYPES.put("xls", "application/vnd.ms-excel");
        MIME_TYPES.put("ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put("zip", "application/zip");
    }

    /**
     * Uses external app storage only when it is mounted and the directory really exists. Otherwise
     * it uses the internal app directory, which getDir creates if missing.
     */
    public static File getStorageDir(Context context, String dirName) {
        if ("mounted".equalsIgnoreCase(Environment.getExternalStorageState())) {
            File dir = context.getExternalFilesDir(dirName);
            if (dir != null && dir.exists() && dir.isDirectory()) {
                return dir;
            }
        }

        File internalDir = context.getDir(dirName, Context.MODE_PRIVATE);
        // On API 19 and up the internal directory is kept to its owner (700), so other apps can't
        // read it; the result of chmod is ignored.
        if (Build.VERSION.SDK_INT >= 19) {
            chmod("700", internalDir);
        }

        return internalDir;
    }

    /**
     * Runs chmod -R as a shell process. Returns false for a missing path, an exec failure, or any
     * byte on stderr. It does not wait for the exit code, so success only means no error output
     * came through the stream; the process is destroyed once that stream has been read.
     */
    public static boolean chmod(String mode, File path) {
        if (!path.exists()) {
            return false;
        } else {
            String cmd = "chmod -R " + mode + " " + path.getAbsolutePath();
            boolean ok = false;
            Runtime runtime = Runtime.getRuntime();
            InputStream stream = null;
            Process process = null;

            boolean result;
            try {
                process = runtime.exec(cmd);
                stream = process.getErrorStream();
                // any output on stderr means the command failed
                if (stream.read() != -1) {
                    return false;
                }

                ok = true;
            } catch (IOException e) {
                return false;
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException e) {
                        ;
                    }
                }
                // destroying the process closes its other pipes too
                if (process != null) {
                    process.destroy();
                }

            }

            result = ok;
            return result;
        }
    }

    /**
     * Creates an empty file if needed and returns it. Returns null when the path is a directory,
     * after making it 755, and also when creation throws.
     */
    public static File ensureFile(File dir, String fileName) {
        File file = new File(dir, fileName);

        try {
            if (!file.exists()) {
                file.createNewFile();
            }

            if (!file.isDirectory()) {
                return file;
            }

            chmod("755", file);
        } catch (IOException e) {
            ;
        }

        return null;
    }
}
