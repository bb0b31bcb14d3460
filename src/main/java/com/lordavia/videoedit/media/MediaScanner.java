/*
 * Registers media files with the Android MediaStore so they appear in the shared video and audio
 * tables. scanVideo reads a video's width, height and duration with MediaMetadataRetriever, then
 * hands them to insertVideo. insertVideo fills the common columns through buildFileValues, adds
 * the video-specific ones and inserts a row into the external video table. insertAudio builds its
 * own column set for an audio file, picking the MIME type from the converter's output format. It
 * inserts through the application context.
 */
package com.lordavia.videoedit.media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lordavia.common.MyApp;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.audio.AudioConverter;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;

public class MediaScanner {

    /**
     * 默认文件types
     */
    public final static HashMap<String, String> MIME_TYPES =
            new HashMap<String, String>();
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
     * 媒体类型
     */
    public enum MediaType {
        /**
         * image
         */
        Image,
        /**
         * Video
         */
        Video,
        /**
         * Audio
         */
        Audio
    }

    /**
     * 时间无效时返回当前时间
     *
     * @param timeStampMs timeStampMs
     * @return timeStampMs
     */
    private static long validTimeOrNow(long timeStampMs){
        // Zero or negative counts as missing. For example, -1 becomes the current wall-clock time
        // in milliseconds.
        if (timeStampMs <= 0) {
            return System.currentTimeMillis();
        }
        return timeStampMs;
    }

    /**
     * 加入影片
     * @param context context
     * @param filePath filePath
     * @param timeStamp timeStamp
     * @param width width
     * @param height height
     * @param duration duration
     */
    public static void insertVideo(Context context, String filePath, long timeStamp,
                                   int width, int height, long duration) {
        // The time is normalised here and again inside buildFileValues; the second pass has no
        // effect because the value is already positive.
        final long time = validTimeOrNow(timeStamp);
        ContentValues values = buildFileValues(filePath, time);
        // DATE_TAKEN keeps milliseconds, unlike the seconds-based DATE_ADDED and DATE_MODIFIED
        // written by buildFileValues.
        values.put(MediaStore.Video.VideoColumns.DATE_TAKEN, time);
        // A duration of 0 or less leaves the column unset. scanVideo passes 0 when the metadata
        // has no duration.
        if(duration>0) {
            values.put(MediaStore.Video.VideoColumns.DURATION, duration);
        }
        // Width and height are written only on API level 17 and above. Non-positive sizes are
        // skipped, like the duration.
        if (Build.VERSION.SDK_INT > 16) {
            if(width>0) {
                values.put(MediaStore.MediaColumns.WIDTH, width);
            }
            if(height>0) {
                values.put(MediaStore.MediaColumns.HEIGHT, height);
            }
        }
        // The type comes from the path suffix through videoMimeType, not from MIME_TYPES.
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, videoMimeType(filePath));
        context.getContentResolver().insert(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
    }
    /**
     * The suffix is matched without a dot, so "clip.3gp" gives video/3gpp. Every other ending,
     * including "mp4" and "mpeg4", yields video/mp4.
     */
    private static String videoMimeType(String filePath) {
        String lowerPath = filePath.toLowerCase();
        if (lowerPath.endsWith("mp4") || lowerPath.endsWith("mpeg4")) {
            return "video/mp4";
        } else if (lowerPath.endsWith("3gp")) {
            return "video/3gpp";
        }
        return "video/mp4";
    }
    /**
     * 构建文件信息
     *
     * @param filePath filePath
     * @param timeStamp timeStamp
     * @return ContentValues
     */
    private static ContentValues buildFileValues(String filePath,
                                                 long timeStamp) {
        ContentValues values = new ContentValues();
        // File.length() returns 0 for a path that does not exist, so the SIZE column is 0 in that
        // case rather than the insert failing here.
        File file = new File(filePath);
        long time = validTimeOrNow(timeStamp);

        // Title and display name are both the bare file name, extension included.
        values.put(MediaStore.MediaColumns.TITLE, file.getName());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // These two columns hold seconds; the time is in milliseconds.
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, time / 1000);
        values.put(MediaStore.MediaColumns.DATE_ADDED, time / 1000);
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.SIZE, file.length());

        return values;
    }
    public static void scanVideo(final String path, final Context context) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String width;
        String height;
        String duration;
        try {
            try {
                // release() sits in a finally so the retriever is freed whether or not extraction
                // throws. Any exception, including one from an unreadable path in setDataSource,
                // reaches the outer catch.
                retriever.setDataSource(path);
                width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                retriever.release();
            }
        } catch (Exception e) {

            // On failure the user sees a toast and nothing is inserted. Toast needs a thread with
            // a Looper, so callers run this on such a thread.
            Toast.makeText(context, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
            return;
        }
        // A file without a video track or size metadata has no value here; it counts as unknown
        // (0), and insertVideo leaves that column unset.
        Integer videoWidth = width == null ? 0 : Integer.valueOf(width);
        Integer videoHeight = height == null ? 0 : Integer.valueOf(height);
        // Parsing happens outside the try, so a non-numeric metadata string would surface as a
        // NumberFormatException to the caller instead of the toast.
        Long videoDuration = duration == null ? 0 : Long.valueOf(duration);

        //保存视频信息
        long timeStamp = Calendar.getInstance().getTimeInMillis();
        // The timestamp is taken at scan time, so DATE_TAKEN records when the file was registered,
        // not when it was recorded.
        insertVideo(context, path, timeStamp, videoWidth, videoHeight, videoDuration);

    }
    /**
     * 插入音频
     *
     * @param file           文件
     * @param duration       时间长度
     * @param outputFormat   输出格式
     * @return 添加到uri
     */
    public static Uri insertAudio(File file, long duration, AudioConverter.OutputFormat outputFormat) {

        // MP3, M4A and WAV each take their own type; any other format takes the M4A type.
        String mimeType = null;
        switch (outputFormat) {
            case M4A:
                mimeType = "audio/mp4a-latm";
                break;
            case WAV:
                mimeType = "audio/wav";
                break;
            case MP3:
                mimeType = "audio/mpeg";
                break;
            default:
                mimeType = "audio/mp4a-latm";
                break;
        }

        // The artist column is filled with the application's name string resource.
        StringBuilder artist = new StringBuilder();
        // Resources and the resolver come from MyApp's context, so this method needs no Context
        // argument.
        artist.append(MyApp.getContext().getResources().getText(R.string.app_name_common));

        //set content values for track
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // TITLE carries the file name with its extension. DISPLAY_NAME and the date columns are
        // not set on this path.
        values.put(MediaStore.MediaColumns.TITLE, file.getName().toString());
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.Audio.Media.ARTIST, artist.toString());
        // The duration is stored exactly as passed, with no unit conversion.
        values.put(MediaStore.Audio.Media.DURATION, duration);
        // These four flags mark the row as music only, so it is not offered as a ringtone,
        // notification or alarm sound.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, true);
        //获取到目前的文件的ContentUri
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        //通过ContentUri拿到ContentResolver，然后在Insert内容，如果执行成功会返回新创建的uri
        return MyApp.getContext().getContentResolver().insert(uri, values);
    }
}
