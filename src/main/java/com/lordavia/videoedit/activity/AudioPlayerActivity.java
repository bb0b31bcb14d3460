/*
 * Plays one audio file whose path comes in the intent_audiopath extra, with a seek bar, elapsed
 * and total time labels, play/pause, share and delete. initPlayer loads and prepares the
 * MediaPlayer and installs its listeners, then initViews finds the widgets those listeners later
 * touch. togglePlayback starts or pauses the player and starts or stops a Handler loop that calls
 * updateProgress every 500 ms; the completion listener stops the same loop. Deleting removes the
 * database row and the file, broadcasts a list refresh and closes the screen.
 */
package com.lordavia.videoedit.activity;

import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.util.TimeUtils;
import com.lordavia.common.AppBroadcasts;
import com.lordavia.common.market.MarketLauncher;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.db.VideoDbHelper;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * 音频播放
 */
public class AudioPlayerActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView startTimeText;
    private TextView endTimeText;
    private ImageView playButton;
    private ImageView shareButton;
    private ImageView deleteButton;
    private MediaPlayer mediaPlayer;
    private String audioPath;
    private boolean seeking = false;
    private ImageButton backButton;
    /**
     * Loop that refreshes the progress views; it is built together with the activity on the main
     * thread, so its messages run on that thread.
     */
    private AudioProgressHandler progressHandler = new AudioProgressHandler(this);
    private SeekBar seekBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);
        // The player listeners installed by initPlayer use playButton and seekBar, which initViews
        // assigns on the next line, before any player callback can run on this thread.
        initPlayer();
        initViews();
        bindPlayListener();
    }

    @Override
    protected void onPause() {
        // Pauses unconditionally; a player that failed to load finished the screen in onCreate, so
        // this is never reached with it.
        mediaPlayer.pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if(mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }

    private void bindPlayListener() {
        playButton.setOnClickListener(this);
    }

    private void initPlayer() {
        // 获取传过来的参数（播放路径）
        audioPath = getIntent().getStringExtra("intent_audiopath");
        AdLog.debug("filepath : " + audioPath);
        // 创建 MediaPlayer 播放器对象
        mediaPlayer = new MediaPlayer();
        // A failed setDataSource or prepare closes the screen with a message; finishing inside
        // onCreate skips onPause, so the unprepared player is only released.
        try {
            // 为 MediaPlayer 设置要播放的音频文件
            mediaPlayer.setDataSource(audioPath);
            // 使 MediaPlayer 进入到准备状态
            mediaPlayer.prepare();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.audioopenfailed, Toast.LENGTH_SHORT).show();
            finish();
        }
        // 准备完成后的回调
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                AdLog.debug("mp prepared");
                // The seek bar range is the duration in milliseconds, so progress values map
                // directly to seekTo and getCurrentPosition; e.g. a 185000 ms track gives max
                // 185000. The player is not playing yet, so togglePlayback takes its start branch
                // and begins the refresh loop.
                seekBar.setMax(mediaPlayer.getDuration());
                // 开始播放音频文件
                togglePlayback();
            }
        });
        // 音频文件播放完毕
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // Stopping the loop leaves the pending tick in place, so updateProgress runs once more
            // and the labels settle on the final position.
            @Override
            public void onCompletion(MediaPlayer mp) {
                // 关闭更新
                progressHandler.stopUpdates();
                // 切换播放按钮背景图片为播放状态
                playButton.setImageResource(R.drawable.play);
            }
        });
    }

    private void initViews() {
        shareButton = (ImageView) findViewById(R.id.butShare);
        deleteButton = (ImageView) findViewById(R.id.butDelete);
        startTimeText = (TextView) findViewById(R.id.tvStartTime);
        endTimeText = (TextView) findViewById(R.id.tvEndTime);
        playButton = (ImageView) findViewById(R.id.ivPlay);
        backButton = (ImageButton) findViewById(R.id.back);
        backButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.sbProgress);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; updateProgress calls setProgress every 500 ms, and without
                // this check each refresh would seek the player to where it already is.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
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

    }

    /**
     * Dispatches by view id for the buttons registered in initViews and bindPlayListener; any
     * other id does nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.butDelete:
                deleteAudio();
                break;
            case R.id.butShare:
                shareAudio();
                break;
            case R.id.ivPlay:
                // 点击播放/暂停
                togglePlayback();
                break;
        }
    }

    /**
     * 删除音频文件
     */
    private void deleteAudio() {
        //从数据库中删除
        VideoInfoDao videoInfoDao = new VideoInfoDao(VideoDbHelper.getInstance(this));
        // The row is matched by the same path string that was played, and it is removed before the
        // file itself is deleted.
        videoInfoDao.deleteByUrl(audioPath);
        //从硬盘中删除
        new File(audioPath).delete();
        Toast.makeText(this, getResources().getString(R.string.delete_succeed, audioPath), Toast.LENGTH_SHORT).show();
        //通知视频列表刷新
        Intent intent = new Intent();
        intent.setAction(AppBroadcasts.ACTION_REFRESH_VIDEO);
        // The refresh broadcast lets list screens drop the removed entry; the screen then closes
        // because its file is gone.
        AppBroadcasts.sendBroadcast(intent);
        finish();

    }

    /**
     * 分享音频文件
     */
    private void shareAudio() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("audio/*");
        File file = new File(audioPath);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, "com.lordavia.shortvideoeditor.fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The text extra carries the store link formatted into the share_content string.
        shareIntent.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.share_content, MarketLauncher.getStoreUrl(this)));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(shareIntent, file.getName()));
    }

    /**
     * 单击"播放/暂停"按钮
     */
    private void togglePlayback() {
        // The branch follows isPlaying, so the button image tracks the player's real state rather
        // than a separate flag.
        if (mediaPlayer.isPlaying()) {
            // 正在播放，停止播放，停止更新
            mediaPlayer.pause();
            progressHandler.stopUpdates();
            // 切换播放按钮背景图片为播放状态
            playButton.setImageResource(R.drawable.play);
        } else {
            // 开始播放，开始更新
            mediaPlayer.start();
            // Message 1 starts the refresh loop at once; it reschedules itself every 500 ms until
            // stopUpdates is called.
            progressHandler.sendEmptyMessage(1);
            // 切换播放按钮背景图片为暂停状态
            playButton.setImageResource(R.drawable.flash_music_player);
            // The pause-state image must be an Animatable drawable, because it is cast and started
            // here.
            Animatable drawable = (Animatable) playButton.getDrawable();
            drawable.start();
        }
    }

    /**
     * 更新控件进度
     */
    private void updateProgress() {
        // The seek bar and start label show the current position in milliseconds; the end label is
        // rewritten each tick with the full duration.
        seekBar.setProgress(mediaPlayer.getCurrentPosition());
        endTimeText.setText(TimeUtils.formatDuration(mediaPlayer.getDuration()));
        startTimeText.setText(TimeUtils.formatDuration(mediaPlayer.getCurrentPosition()));
    }

    /**
     * Holds the activity weakly so pending delayed messages do not keep a closed activity alive,
     * and drops messages once the activity is gone or destroyed.
     */
    private static class AudioProgressHandler extends Handler {
        private WeakReference<AudioPlayerActivity> activityRef;
        boolean running = true;
        public AudioProgressHandler(AudioPlayerActivity activity) {
            super();
            this.activityRef = new WeakReference<>(activity);
        }

        /**
         * 关闭更新
         */
        private void stopUpdates() {
            // The pending message is not removed: the next tick still updates once, sees the flag
            // cleared, skips rescheduling and resets running to true so a later start loops again.
            running = false;
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayerActivity activity = activityRef.get();
            if (activity == null || activity.isDestroyed())
                return;
            if(msg.what == 1) {
                AdLog.debug("PlayerLog", "SHOW_PROGRESS");
                activity.updateProgress();
                if (running) {
                    // Example: started at 0 ms, ticks run at 0, 500, 1000 ms and so on while
                    // running stays true.
                    sendEmptyMessageDelayed(1, 500);
                } else {
                    running = true;
                }
            }
        }
    }
}
