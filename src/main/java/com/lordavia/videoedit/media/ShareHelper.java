package com.lordavia.videoedit.media;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Shares a saved video through the system chooser.
 */
public class ShareHelper {

    /**
     * A null title gives the chooser the file's name; flags are added to the share intent, 0 adds
     * none.
     */
    public static void shareFile(File file, String title, int flags, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("video/*");
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? FileProvider.getUriForFile(activity, "com.lordavia.shortvideoeditor.fileprovider", file)
                : Uri.fromFile(file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // The grant lets the chosen app read the URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | flags);
        activity.startActivity(Intent.createChooser(intent, title != null ? title : file.getName()));
    }
}
