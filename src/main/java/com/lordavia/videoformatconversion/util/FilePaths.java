/*
 * Builds new file paths in a Temp_video or Output_video folder under the Videos directory from
 * StorageDirs, naming each file after the current time in milliseconds.
 */
package com.lordavia.videoformatconversion.util;

import android.content.Context;

import java.io.File;

/**
 * App中常用的文件路径
 */
public class FilePaths {
	/**获取临时文件路径**/
	public static String getTempVideoPath(Context context) {
		File folder = new File(StorageDirs.getVideosDir(context), "Temp_video");
		if (!folder.exists() && !folder.isDirectory()) {
			// mkdir creates only this last level; getVideosDir has already created its parent.
			folder.mkdir();
		}
		return folder + File.separator + System.currentTimeMillis() + ".mp4";
	}

	public static String getOutputVideoPath(Context context, String ext) {
		File folder = new File(StorageDirs.getVideosDir(context), "Output_video");
		if (!folder.exists() && !folder.isDirectory()) {
			folder.mkdir();
		}
		// The ext is added after a dot as given, so "mp4" gives "<millis>.mp4"; two calls in the
		// same millisecond return the same path.
		return folder + File.separator + System.currentTimeMillis() + "." + ext;
	}
}
