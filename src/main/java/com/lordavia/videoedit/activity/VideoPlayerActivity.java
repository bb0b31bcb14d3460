/*
 * Plays one video, whose path comes in the filepath intent extra, in a VideoView with an overlay
 * of top bar, bottom controls and play button, plus share and delete actions. A Handler drives two
 * timed messages: 1 hides the overlay after a delay and 2 refreshes the seek bar and time labels
 * every second. showControls, hideControls and the play button schedule and cancel these messages.
 * The playbackEnded flag makes the progress display read the full duration once playback has
 * finished. Leaving the screen requests a page-switch ad.
 */
package com.lordavia.videoedit.activity;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.util.TimeUtils;
import com.lordavia.common.AppBroadcasts;
import com.lordavia.common.ad.PageSwitchAdManager;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.media.ShareHelper;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.db.VideoDbHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 视频预览界面
 */
public class VideoPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private VideoView videoView;
    private String videoPath;
    private ImageView playButton;
    private View bottomControls;
    private View topBar;
    /**
     * True from completion until play is pressed or the video is prepared again; while it is set,
     * the progress UI shows the full duration.
     */
    private boolean playbackEnded;
    private VideoProgressHandler handler;
    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar; during a drag the hide message reschedules itself
     * instead of hiding the controls.
     */
    private boolean seeking = false;
    private TextView startTimeText;
    private TextView endTimeText;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        initVideo();
    }

    private void initVideo() {
        videoView = (VideoView) findViewById(R.id.videoView);
        videoPath = getIntent().getStringExtra("filepath");
        handler = new VideoProgressHandler(this);
        bottomControls = findViewById(R.id.llBottomControlView);
        topBar = findViewById(R.id.llTop);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        seekBar = (SeekBar) findViewById(R.id.sbProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; otherwise the handler's periodic setProgress calls would
                // seek the video every second.
                if (fromUser) {
                    videoView.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });
        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        findViewById(R.id.butShare).setOnClickListener(this);
        findViewById(R.id.butDelete).setOnClickListener(this);
        playButton.setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);

        // Landscape videos (width greater than height) get a MATCH_PARENT view centered in the
        // parent; e.g. 1920x1080 fills the screen while 720x1280 keeps the layout's own params.
        // Any failure, such as missing metadata making Integer.valueOf throw, is swallowed and
        // leaves the layout unchanged.
        try {
            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            try {
                mediaMetadataRetriever.setDataSource(videoPath);
                String rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                String width = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String height = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                int videoWidth = Integer.valueOf(width);
                int videoHeight = Integer.valueOf(height);
                if(videoWidth > videoHeight) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                    videoView.setLayoutParams(lp);
                }
                AdLog.debug("VideoPlayerActivity", "initVideo: rotation : " + rotation + "==" + width + "==" + height);
            } finally {
                // Released in finally so the retriever is freed even when parsing the metadata
                // throws.
                mediaMetadataRetriever.release();
            }
        } catch (Exception e) {
        }

        // The touch listener set below returns true, so VideoView's onTouchEvent, which would
        // toggle this controller, is not called on touches.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(videoPath);

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts as soon as the file is ready, the seek bar max is the duration
                // in milliseconds, and showControls(2000) shows the overlay and schedules its hide
                // two seconds later.
                mp.start();
                playbackEnded = false;
                endTimeText.setText(TimeUtils.formatDuration(mp.getDuration()));
                seekBar.setMax(mp.getDuration());
                showControls(2000);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // With a non-positive duration showControls schedules no hide, and because the
                // video has stopped no refresh is scheduled either, so the overlay stays up.
                playbackEnded = true;
                showControls(-1);
            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Each tap release toggles the overlay; returning true consumes the gesture.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (bottomControls.getVisibility() == View.VISIBLE) {
                        hideControls();
                    } else {
                        showControls(2000);
                    }
                }
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butShare) {
            //分享文件
            ShareHelper.shareFile(new File(videoPath), null, 0, this);
        } else if (v.getId() == R.id.butDelete) {
            //删除文件
            //从数据库中删除
            VideoInfoDao videoInfoDao = new VideoInfoDao(VideoDbHelper.getInstance(this));
            videoInfoDao.deleteByUrl(videoPath);
            //从硬盘中删除
            new File(videoPath).delete();
            Toast.makeText(this, getResources().getString(R.string.delete_succeed, videoPath), Toast.LENGTH_SHORT).show();
            //通知视频列表刷新
            Intent intent = new Intent();
            intent.setAction(AppBroadcasts.ACTION_REFRESH_VIDEO);
            AppBroadcasts.sendBroadcast(intent);
            finish();
        } else if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.ivPlay) {
            // Pausing cancels both the hide and the refresh messages, so the overlay stays visible
            // with a frozen position.
            if (videoView.isPlaying()) {
                videoView.pause();
                playButton.setImageResource(R.drawable.play);
                handler.removeMessages(2);
                handler.removeMessages(1);
            } else {
                videoView.start();
                updateProgressUi();
                // updateProgressUi has just run with playbackEnded still true and shown the full
                // duration; a finished MediaPlayer restarts from the beginning, so the display is
                // reset to zero before the flag is cleared.
                if (playbackEnded) {
                    seekBar.setProgress(0);
                    startTimeText.setText(TimeUtils.formatDuration(0));
                }
                playbackEnded = false;
                playButton.setImageResource(R.drawable.pause);
                // Removing both first leaves one message of each kind pending: the hide after 2000
                // ms and the first refresh after 1000 ms.
                handler.removeMessages(1);
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(1, 2000);
                handler.sendEmptyMessageDelayed(2, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The page-switch ad is requested after the activity's own teardown.
        PageSwitchAdManager.getInstance().showAd(this);
    }


    /**
     * Shows the overlay and replaces any pending hide; the refresh loop starts only while the
     * video plays, and a positive duration schedules the hide that many milliseconds later, e.g.
     * 2000 gives two seconds.
     */
    private void showControls(int duration) {
        bottomControls.setVisibility(View.VISIBLE);
        topBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);
        updateProgressUi();
        handler.removeMessages(1);
        if (videoView.isPlaying())
            handler.sendEmptyMessageDelayed(2, 1000);
        if (duration > 0 && videoView.isPlaying())
            handler.sendEmptyMessageDelayed(1, duration);
    }

    private void hideControls() {
        bottomControls.setVisibility(View.GONE);
        topBar.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        // The refresh loop stops while the overlay is hidden, since its seek bar and labels are
        // not visible.
        handler.removeMessages(2);
    }

    private void updateProgressUi() {
        int position = videoView.getCurrentPosition();
        // After completion, the bar and start label show the full duration rather than the
        // player's reported position.
        if (playbackEnded) {
            seekBar.setProgress(videoView.getDuration());
            startTimeText.setText(TimeUtils.formatDuration(videoView.getDuration()));
        } else {
            seekBar.setProgress(position);
            startTimeText.setText(TimeUtils.formatDuration(position));
        }
        // The button image follows the player state: the pause icon while playing, the play icon
        // otherwise.
        if (videoView.isPlaying())
            playButton.setImageResource(R.drawable.pause);
        else
            playButton.setImageResource(R.drawable.play);
    }


    /**
     * 自定义的Handler：1 隐藏控制栏，2 刷新进度
     */
    private static class VideoProgressHandler extends Handler {
        /**
         * Weak reference so delayed messages do not keep a closed activity alive; messages for a
         * destroyed activity are dropped.
         */
        private WeakReference<VideoPlayerActivity> activityRef;

        public VideoProgressHandler(VideoPlayerActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            VideoPlayerActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed())
                return;
            switch (msg.what) {
                case 1:
                    AdLog.debug("PlayerLog", "FADE_OUT");
                    // While the user drags the seek bar, hiding is postponed in 2000 ms steps
                    // until the drag ends.
                    if (!activity.seeking) {
                        activity.hideControls();
                    } else {
                        sendEmptyMessageDelayed(1, 2000);
                    }
                    break;
                case 2:
                    AdLog.debug("PlayerLog", "SHOW_PROGRESS");
                    activity.updateProgressUi();
                    // Message 2 reschedules itself every 1000 ms until pause or hideControls
                    // removes it, or the activity is destroyed.
                    sendEmptyMessageDelayed(2, 1000);
                    break;
            }
        }
    }
}
