/*
 * Lets the user pick a video and returns its file path to the caller as "intent_videopath" with
 * RESULT_OK. The device's videos come from a background MediaStore query, newest first, and go to
 * VideoSelectHandler as message 0. The handler then fills the list that the adapter shares and
 * rebinds the grid on the main thread. A footer opens the system picker under request code 100,
 * and its result passes through the same readability check as a grid click. onCreate builds the
 * handler before loadVideos starts the query, and finds the grid before header and footer views
 * are added.
 */
package com.lordavia.videoformatconversion;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.NativeAdService;
import com.lordavia.ads.util.StorageUtils;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.adapter.VideoSelectAdapter;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.util.StorageDirs;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/***
 * 视频选择Activity
 * <p/>
 * 本界面会显示已经扫描到的视频
 */
public class VideoSelectActivity extends AppCompatActivity {
    private GridViewWithHeaderAndFooter gridView;
    private VideoSelectAdapter adapter;


    /**
     * Receives the query result; any pending messages are removed in onDestroy.
     */
    private VideoSelectHandler handler;

    /**
     * 扫描得到的视频列表
     */
    List<VideoInfo> videoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_select);
        setTitle(R.string.select_video);
        handler = new VideoSelectHandler(this);

        initViews();
        setupHeaderView();
        loadVideos();
        setupItemClick();
    }

    private void setupItemClick() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position indexes videoList directly.
                returnSelectedVideo(videoList.get(position).getFilePath());
            }
        });
    }

    /**
     * 加载广告View或头部View
     */
    private void setupHeaderView() {
        // If the ad view is returned at once, it is added below with addHeaderView. The listener
        // hands a view that arrives later to addHeaderView as well and always reports it valid.
        View headerView = NativeAdManager.getInstance().createView(NativeAdManager.defaultAd, new NativeAdService.AdViewListener() {

            @Override
            public boolean isViewValid(View view) {
                gridView.addHeaderView(view);
                return true;
            }

            @Override
            public void onAdLoaded() {

            }
        });

        if (headerView != null) {
            gridView.addHeaderView(headerView);
        }
    }

    private void initViews() {
        gridView = findViewById(R.id.gridview_media_video);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.removeMessages(0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the picker from openVideoPicker; the returned content URI is turned
        // into a file path before it is checked.
        if (resultCode == Activity.RESULT_OK && requestCode == 100) {
            String path = StorageUtils.getPathFromUri(this, data.getData(), StorageUtils.MediaType.Video);
            returnSelectedVideo(path);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A path counts as valid only if MediaMetadataRetriever can open it; any exception, including
     * one from a null path, shows movieopenfailed and keeps the screen open.
     */
    private void returnSelectedVideo(String filePath) {
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(filePath);
            } finally {
                // Released in finally, so a failed open still frees the retriever.
                retriever.release();
            }
        } catch (Exception e) {
            Toast.makeText(this, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
            return;
        }

        Intent intent = new Intent();
        intent.putExtra("intent_videopath", filePath);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void openVideoPicker() {
        Intent intent = new Intent();
        intent.setType("video/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, 100);
    }

    private static class VideoSelectHandler extends Handler {

        /**
         * A weak reference lets a finished activity be collected while messages are still queued.
         */
        WeakReference<VideoSelectActivity> activityRef;

        public VideoSelectHandler(VideoSelectActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (activityRef != null) {
                final VideoSelectActivity activity = activityRef.get();

                // A finished, collected screen has nothing left to show.
                if (msg.what == 0 && activity != null) {
                    // The message object is the list built by the background query.
                    final List<VideoInfo> found = (List<VideoInfo>) msg.obj;
                    // The adapter is set again once the list is filled, but not before the grid's
                    // first layout: until then it has no column count, and with a header the
                    // header/footer grid asks for row -1. A post waits for that layout.
                    activity.gridView.post(new Runnable() {
                        @Override
                        public void run() {
                            // The list is refilled here, on the main thread that draws it.
                            activity.videoList.clear();
                            activity.videoList.addAll(found);
                            try {
                                // If an ArrayIndexOutOfBoundsException is thrown here, the screen
                                // closes with an error toast.
                                activity.gridView.setAdapter(activity.adapter);
                                activity.adapter.notifyDataSetChanged();
                            } catch (ArrayIndexOutOfBoundsException e) {
                                // Closes the screen when binding the grid fails.
                                activityRef.get().finish();
                                Toast.makeText(activity, R.string.video_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        }
    }

    private void loadVideos() {
        videoList = new ArrayList<>();

        // The adapter holds this same list instance; message 0 carries the background query's rows,
        // which are put into it on the main thread before the grid refreshes.
        adapter = new VideoSelectAdapter(this, videoList);
        // The footer is added before setAdapter; tapping it opens the system video picker.
        View view = LayoutInflater.from(this).inflate(R.layout.footview_selectact, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoPicker();
            }
        });
        gridView.addFooterView(view);

        gridView.setAdapter(adapter);

        final Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        // With "videotoaudio" set to true, every video is listed; otherwise files in the output
        // folder are left out.
        final boolean listAll = getIntent().getBooleanExtra("videotoaudio",false);
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //query external video
                Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION}, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // Filled here and handed to the main thread, which shows it.
                final List<VideoInfo> found = new ArrayList<>();
                try {
                    while (cursor.moveToNext()) {
                        // The _ID column is read as a string and parsed with Integer.valueOf.
                        VideoInfo videoInfo = new VideoInfo(Integer.valueOf(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID))), cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)), cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DURATION)));
                        if (listAll) {
                            found.add(videoInfo);
                            continue;
                        }
                        //输出目录中的视频不加入列表
                        Log.d("VideoSelectActivity", "run: "+videoInfo.getFilePath().substring(0, videoInfo.getFilePath().lastIndexOf("/")));
                        // The parent folder must equal the videos dir plus "/Output_video"
                        // exactly: if that dir is D, then D/Output_video/a.mp4 is dropped, but
                        // D/Output_video/sub/b.mp4 is kept because its parent differs.
                        if (!videoInfo.getFilePath().substring(0, videoInfo.getFilePath().lastIndexOf("/")).equals(StorageDirs.getVideosDir(VideoSelectActivity.this) + File.separator + "Output_video")) {
                            found.add(videoInfo);
                        }
                    }
                } finally {
                    cursor.close();
                }
                AdLog.debug("VideoSelectActivity", "run: mCursors" + found.size());
                // Sends the finished list as message 0; the handler posts the refill to the grid's
                // UI thread.
                handler.obtainMessage(0, found).sendToTarget();
            }
        });
    }
}
