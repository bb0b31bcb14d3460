/*
 * Drives a video editing screen: it plays one file, lets the user choose a time range on a range
 * bar, add up to two music clips with their own volumes, pick a colour filter, and save the
 * result. One MediaPlayer plays the video, and the audio mix object is paused, sought and started
 * next to it at each step so the added music stays in step. While playing, a handler loop reads
 * the player position every 10 ms, moves the progress bar and rewinds to the range start once the
 * range end is reached. The range is kept in milliseconds in startPosition and endPosition, and
 * the playback, seek bar, time texts and save step all read these two fields. Saving runs on a
 * background executor: it mixes the audio over the range, applies the filter, records the video in
 * a database and opens the player screen.
 */
package com.lordavia.videoedit.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lordavia.common.MyApp;
import com.lordavia.common.ad.BannerAdProvider;
import com.lordavia.common.widget.DefaultDialog;
import com.lordavia.ads.AdLifecycle;
import com.lordavia.ads.AdLog;
import com.lordavia.ads.BannerFactory;
import com.lordavia.ads.util.DensityUtils;
import com.lordavia.ads.util.StorageUtils;
import com.lordavia.ads.util.TimeUtils;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.TimeRange;
import com.lordavia.videoedit.adapter.AudioTrackAdapter;
import com.lordavia.videoedit.adapter.CoverAdapter;
import com.lordavia.videoedit.adapter.VolumeAdapter;
import com.lordavia.videoedit.audio.AudioClip;
import com.lordavia.videoedit.audio.AudioMix;
import com.lordavia.videoedit.error.EditException;
import com.lordavia.videoedit.dialog.ComposingDialog;
import com.lordavia.videoedit.dialog.FileSaveDialog;
import com.lordavia.videoedit.dialog.VolumeDialog;
import com.lordavia.videoedit.filter.BaseFilter;
import com.lordavia.videoedit.listener.RangeSeekBarListener;
import com.lordavia.videoedit.media.AudioMixer;
import com.lordavia.videoedit.media.MediaScanner;
import com.lordavia.videoedit.process.FilterProcessor;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.TimeLineView;
import com.lordavia.videoedit.view.VideoSurfaceView;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.util.FilePaths;
import com.lordavia.videoformatconversion.util.FilterPresets;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterPresets;

/**
 * Acts as the click listener for its own buttons, the filter list's selection listener and the
 * save dialog's file name listener, so those callbacks arrive as methods of this activity.
 */
public class VideoEditActivity extends AppCompatActivity implements OnClickListener
        , CoverAdapter.OnItemSelectListener, FileSaveDialog.SaveNameListener{
    /**
     * Static nested handler holding the activity only through a weak reference, so queued messages
     * don't hold the activity strongly; it runs on the main thread, where all the views it touches
     * live.
     */
    private static class PlaybackHandler extends Handler {
        private final WeakReference<VideoEditActivity> activityRef;

        PlaybackHandler(VideoEditActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // timeLineView is given this handler in initViews, and this message only redraws it;
            // any other message, in practice MSG_SYNC_PLAYBACK_POSITION, runs one progress step.
            if (msg.what == MSG_INVALIDATE_TIME_LINE) {
                activityRef.get().timeLineView.invalidate();
            } else {
                //除刷新时间轴外的消息都用于同步播放进度
                activityRef.get().syncProgress(true);
                if (activityRef.get().mediaPlayer.isPlaying()) {
                    // The loop reposts itself every 10 ms while the player is playing. It stops
                    // once the player is paused or has finished, or when its message is removed.
                    sendEmptyMessageDelayed(MSG_SYNC_PLAYBACK_POSITION, 10);
                }
            }
        }
    }

    /**
     * File size in bytes, read once in setVideoUri while it is still 0.
     */
    private long fileSize;
    private Toolbar toolbar;

    private VideoSurfaceView videoView;
    private ImageView playImage;
    private ImageButton playButton;

    private TimeLineView timeLineView;
    private RangeSeekBarView rangeSeekBar;

    private TextView sizeText;
    private TextView selectionText;

    private TextView timeText;

    private ImageButton musicControlButton;
    private RecyclerView musicListRecycler;

    private ImageButton shareButton;
    private ImageButton addFilterButton;

    private RecyclerView coverRecycler;
    private CoverAdapter coverAdapter;

    /**
     * Only a default: onCreate replaces it with the "filepath_edit" intent extra before any view
     * or player is built.
     */
    private String videoPath = Environment.getExternalStorageDirectory() + File.separator + "testmovie_crop.mp4";
    private String sampleVideoPath = "/storage/emulated/0/Chris Medina - What are words_baofeng.mp4";
    private final String addMusicVideoPath = "/storage/emulated/0/1510197896791addmusic.mp4";
    private String outputPath = Environment.getExternalStorageDirectory()+File.separator
            +System.currentTimeMillis()+"addmusic.mp4";
    /**
     * Full video length in ms; stays 0 until onPrepared, and setDefaultRange and
     * updateSeekProgress treat 0 as "not known yet".
     */
    private int videoDuration = 0;
    /**
     * Default range length in ms, set from seconds by setClipLength.
     */
    private int clipLengthMs;
    /**
     * Range start in ms. The seek bar counts from here, so a bar progress p means the video
     * position p + startPosition.
     */
    private int startPosition = 0;
    /**
     * Range end in ms; onPlaybackTick rewinds playback once the position reaches it.
     */
    private int endPosition = 0;
    private TextView timeHintText;
    /**
     * What codes for PlaybackHandler: 2 runs one progress step and 1 redraws the time line.
     */
    private static final int MSG_SYNC_PLAYBACK_POSITION = 2;
    private static final int MSG_INVALIDATE_TIME_LINE = 1;
    /**
     * Created during construction, so it exists before initViews passes it to timeLineView.
     */
    private final PlaybackHandler handler = new PlaybackHandler(this);

    private MediaPlayer mediaPlayer;

    //滤镜相关
    private GPUImageFilter gpuImageFilter;
    /**
     * Filter chosen in the filter list; read again on the save thread and given to the filter
     * step.
     */
    private GPUImageFilterPresets.FilterType filterType = GPUImageFilterPresets.FilterType.NORMAL;
    /**
     * Rotation metadata of the video, such as "90"; "90" and "270" swap width and height for the
     * frame size.
     */
    private String rotation="0";
    private RelativeLayout videoContainer;

    private SeekBar videoSeekBar;
    private TextView curDurationText;
    private TextView durationText;
    private RecyclerView volumeRecycler;
    private VolumeAdapter volumeAdapter;
    /** Handles the sound on/off and remove buttons of the volume panel and the volume dialog. */
    private VolumeAdapter.OnVolumeSwitchListener volumeSwitchListener;
    private RelativeLayout volumeAddContainer;

    /**
     * Owns the added music clips and the video's own volume; every play, pause and seek on
     * mediaPlayer here is repeated on it.
     */
    private AudioMix audioMixer;
    private AudioTrackAdapter musicAdapter;
    private ImageButton recycleCloseButton;
    private ImageButton volumeCloseButton;
    private ImageButton addMusicButton;
    private LinearLayout musicAndFilterLayout;



    //滤镜

    FilterPresets.FilterItem[] filterTypes = FilterPresets.getPresets();

    //广告相关变量

    private LinearLayout adContainer;
    /**
     * Banner view, or null when the provider returns none; each lifecycle call checks for null
     * first.
     */
    private AdLifecycle adView;

    @Override
    protected void onPause() {
        // Pauses the music clips too, and shows the play overlay, so the screen comes back paused.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            audioMixer.pause();
        }
        playImage.setVisibility(View.VISIBLE);
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //广告相关
        SharedPreferences sp = getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // -1 means no ad-free expiry time has been stored.
        long expireTime = sp.getLong("KEY_NO_AD_EXPIRE", -1);
        // The banner shows only if one exists, no ad-free time is still running and removal hasn't
        // been bought; for example an expiry an hour ahead hides it until that time has passed.
        if (adView != null && (expireTime == -1 || System.currentTimeMillis() >= expireTime) && !sp.getBoolean("KEY_IS_BUY_REMOVE_AD", false)) {
            adContainer.setVisibility(View.VISIBLE);
        } else {
            adContainer.setVisibility(View.GONE);
        }
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released before the audio mix, which was built around this
        // player in initViews.
        mediaPlayer.stop();
        mediaPlayer.release();
        audioMixer.release();
        super.onDestroy();
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open panel, the volume panel before the filter panel, and only with
        // both closed asks whether to leave without finishing.
        if(volumeRecycler.getVisibility() == View.VISIBLE){
            toggleVolumePanel(volumeRecycler);
        }else if(coverRecycler.getVisibility()==View.VISIBLE){
            toggleFilterPanel(coverRecycler);
        }else {
            final DefaultDialog dialog = new DefaultDialog(this);
            dialog.setTitle(getString(R.string.exitnofinish));
            dialog.setCanceledOnTouchOutside(true);
            dialog.setOkButton(R.string.ok, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            dialog.setCancelButton(R.string.cancel, new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

    }

    public void toggleFade(final View view) {
        // Fades out a VISIBLE view or fades in a GONE view over 300 ms; a view that is INVISIBLE
        // matches neither branch and is left as it is.
        if (view.getVisibility() == View.VISIBLE) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
            objectAnimator.setDuration(300);
            objectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The view is set GONE only after the fade, so it stays visible while its
                    // alpha drops to 0.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            objectAnimator.start();
        } else if (view.getVisibility() == View.GONE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);
            animator.setDuration(300);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Set VISIBLE at the start so the alpha rise from 0 can be seen.
                    view.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animator.start();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoPath = getIntent().getStringExtra("filepath_edit");
        // From API 21 the layout goes under a transparent status bar; older versions use the
        // translucent status flag.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        setContentView(R.layout.activity_video_edit);
        // Order matters: initViews creates the views, player and adapters, initVideo uses them to
        // load the video, and setListeners wires adapters built in initViews.
        initViews();
        initVideo();
        setListeners();

        //设置广告
        initAds();
    }

    private void initAds() {
        adContainer = (LinearLayout)findViewById(R.id.lvAds);
        BannerFactory.BannerSize bannerSize = BannerFactory.BannerSize.BANNER;
        // On one channel reported by MyApp the banner size is taken from dimension resources
        // rather than the default.
        if(MyApp.isXiaomiChannel()){
            bannerSize.setWidth(getResources().getDimensionPixelSize(R.dimen.ad_view_width));
            bannerSize.setHeight(getResources().getDimensionPixelSize(R.dimen.ad_view_height));
        }
        adView = BannerAdProvider.getInstance().createBanner(this, bannerSize, "");
        // With no banner the container keeps its layout visibility here, and onResume hides it.
        if (adView != null) {
            adContainer.setVisibility(View.VISIBLE);
            adContainer.addView(adView);
            adView.loadAd();
        }
    }

    //显示或者隐藏recyclerview
    public void toggleFilterPanel(final View view) {

        // Slides the panel down by its own height and the close button by both heights, then shows
        // the music and filter bar again; when hidden, it does the reverse.
        if (view.getVisibility() == View.VISIBLE) {

            final ObjectAnimator recycleObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f, view.getHeight());

            final ObjectAnimator closeObjectAnimator = ObjectAnimator.ofFloat
                    (recycleCloseButton, "translationY", 0f, recycleCloseButton.getHeight() + view.getHeight());
            recycleObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The close button's move starts with the panel's, so the two slide together.
                    closeObjectAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Views are hidden only after the slide so the panel stays visible while it
                    // leaves the screen.
                    view.setVisibility(View.GONE);
                    recycleCloseButton.setVisibility(View.GONE);
                    musicAndFilterLayout.setVisibility(View.VISIBLE);

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            recycleObjectAnimator.start();

        } else {

            // Opening starts the panel one full height below its place and slides it up to 0.
            ObjectAnimator recycleObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f);
            final ObjectAnimator closeObjectAnimator = ObjectAnimator.ofFloat(recycleCloseButton, "translationY", view.getHeight()
                    + recycleCloseButton.getHeight(), 0f);
            recycleObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    recycleCloseButton.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    recycleCloseButton.setVisibility(View.GONE);
                    musicAndFilterLayout.setVisibility(View.GONE);
                    closeObjectAnimator.start();

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    recycleCloseButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            recycleObjectAnimator.start();

        }

    }

    //显示或隐藏音量控制组件

    public void toggleVolumePanel(final View view) {

        // Like toggleFilterPanel, but for the volume panel with its add container, and it also
        // hides or shows the progress row under id rl_control_progress.
        if (view.getVisibility() == View.VISIBLE) {

            final ObjectAnimator recycleObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0f,
                    view.getHeight());
            final ObjectAnimator addcontainerObjectAnimator = ObjectAnimator.ofFloat(volumeAddContainer, "translationY", 0f,
                    view.getHeight() + volumeAddContainer.getHeight());
            recycleObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    addcontainerObjectAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {

                    volumeAddContainer.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    musicAndFilterLayout.setVisibility(View.VISIBLE);
                    // The progress row comes back only after closing, so it and the panel never
                    // share the screen.
                    findViewById(R.id.rl_control_progress).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            recycleObjectAnimator.start();

        } else {

            ObjectAnimator recycleObjectAnimator = ObjectAnimator.ofFloat(view, "translationY", view.getHeight(), 0f);
            final ObjectAnimator addcontainerObjectAnimator = ObjectAnimator.ofFloat(volumeAddContainer, "translationY", volumeAddContainer.getHeight()
                    + view.getHeight(), 0f);
            recycleObjectAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    volumeAddContainer.setVisibility(View.VISIBLE);
                    view.setVisibility(View.VISIBLE);
                    addcontainerObjectAnimator.start();
                    // The progress row is hidden as the panel starts to rise, because the panel
                    // takes its place.
                    findViewById(R.id.rl_control_progress).setVisibility(View.GONE);
                    musicAndFilterLayout.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    volumeCloseButton.setVisibility(View.VISIBLE);
                    addMusicButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            recycleObjectAnimator.start();

        }
    }

    //设置各个监听器
    private void setListeners() {
        // The play overlay, the video container and the play button all go to onClick, where they
        // share one play and pause toggle.
        recycleCloseButton.setOnClickListener(this);
        volumeCloseButton.setOnClickListener(this);
        addMusicButton.setOnClickListener(this);

        videoContainer.setOnClickListener(this);
        playImage.setOnClickListener(this);
        playButton.setOnClickListener(this);
        addFilterButton.setOnClickListener(this);

        musicControlButton.setOnClickListener(this);

        shareButton.setOnClickListener(this);
        coverAdapter.setOnCoverSelectedListener(this);

        // Moving the bar by hand pauses playback, updates the time text while dragging, and
        // resumes from the new position on release.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                onUserSeek(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops the progress loop so it doesn't move the bar while the user drags it.
                pauseForSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                onSeekStopped(seekBar);
            }
        });


        // The range bar's values are percentages of the video length.
        rangeSeekBar.addListener(new RangeSeekBarListener() {
            @Override
            public void onStartTouch(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                AdLog.debug("VideoEditActivity", "onCreate: ");
            }

            @Override
            public void onLeftMove(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                // Only this callback changes the range; it passes the thumb index, so
                // onRangeChanged updates the start for thumb 0 and the end for thumb 1.
                onRangeChanged(thumbIndex, value);
                if (timeHintText.getVisibility() == View.GONE) {
                    toggleFade(timeHintText);
                }
                AdLog.debug("VideoEditActivity", "onSeek: ");
            }

            @Override
            public void onRightMove(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                AdLog.debug("VideoEditActivity", "onSeekStart: ");
                // toggleFade flips the hint, so a move and a stop each change its visibility.
                toggleFade(timeHintText);
            }

            @Override
            public void onStopTouch(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                AdLog.debug("VideoEditActivity", "onSeekStop: ");
                toggleFade(timeHintText);
                // Stops the progress loop once the thumbs are released.
                cancelProgressUpdate();
            }
        });
        // Each track click opens a volume dialog tied to the same player, audio mix and volume
        // switch listener as the volume panel. volumeSwitchListener is assigned below, but it is
        // read only when a click runs, after setListeners has finished.
        musicAdapter.setOnAudioTrackClickListener(new AudioTrackAdapter.OnAudioTrackClickListener() {
            @Override
            public void onAudioTrackClick(final int audioindex) {
                AdLog.debug("selectaudio" + audioindex);
                VolumeDialog volumeDialog = new VolumeDialog();
                volumeDialog.init(mediaPlayer, audioMixer, videoPath, volumeSwitchListener);
                volumeDialog.setCancelable(true);
                volumeDialog.show(getFragmentManager(), "volumecontrol");


            }
        });

        //设置监听

        volumeSwitchListener = new VolumeAdapter.OnVolumeSwitchListener() {
            @Override
            public void onVolumeSwitch(int index) {
                // Row 0 is the video's own sound: it toggles between 0 and 0.3, the starting
                // volume set in initVideo.
                if(index == 0){
                    if(audioMixer.getVideoVolume() == 0){
                        audioMixer.setVideoVolume(0.3f);
                    }else {
                        audioMixer.setVideoVolume(0.0f);
                    }
                    volumeAdapter.notifyDataSetChanged();
                }else {
                    // Row n stands for added clip n - 1; for example row 2 stops, releases and
                    // removes the second clip, then both lists are refreshed and playback goes
                    // back to the range start.
                    List<AudioClip> addaudiolist = audioMixer.getClips();
                    addaudiolist.get(index - 1).stop();
                    audioMixer.getClips().get(index - 1).release();
                    audioMixer.getClips().remove(index - 1);
                    volumeAdapter.notifyDataSetChanged();
                    musicAdapter.notifyDataSetChanged();
                    // Rewinds so the remaining clips start again in step with the video.
                    resetPlayback();
                }
            }
        };
        volumeAdapter.setOnVolumeSwitchListener(volumeSwitchListener);
        // Selecting a track row has no effect here.
        volumeAdapter.setOnTrackSelectListener(new VolumeAdapter.OnTrackSelectListener() {
            @Override
            public void onTrackSelect(int position) {
            }
        });
    }

    //初始化布局
    private void initViews() {
        // Builds the toolbar, finds the views, creates the player and the audio mix and attaches
        // the three lists; videoPath must already hold the intent value.
        toolbar = findViewById(R.id.toolbar_videoedit);
        toolbar.setNavigationIcon(R.drawable.icon_back);
        toolbar.setTitle("");
        this.setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        musicAndFilterLayout = (LinearLayout) findViewById(R.id.ll_musicandfliter);
        recycleCloseButton = (ImageButton) findViewById(R.id.mbtn_recycle_close);
        volumeCloseButton = (ImageButton) findViewById(R.id.mbtn_recycle_volume_close);
        addMusicButton = (ImageButton) findViewById(R.id.mbtn_edit_addmuic);
        playImage = (ImageView) findViewById(R.id.mbtn_editvideo_play);
        playButton = (ImageButton) findViewById(R.id.mbtn_videocontrol);
        videoContainer = (RelativeLayout) findViewById(R.id.fl_videocontainer);

        rangeSeekBar = (RangeSeekBarView) findViewById(R.id.timeLineBar);

        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        timeLineView.setHandler(handler);
        sizeText = (TextView) findViewById(R.id.textSize);
        selectionText = (TextView) findViewById(R.id.textTimeSelection);

        timeText = (TextView) findViewById(R.id.textTime);

        musicControlButton = (ImageButton) findViewById(R.id.btn_musiccontrol);

        shareButton = (ImageButton) findViewById(R.id.btn_share);

        addFilterButton = (ImageButton) findViewById(R.id.btn_addfliter);

        coverRecycler = (RecyclerView) findViewById(R.id.recycle_cover);

        musicListRecycler = (RecyclerView) findViewById(R.id.recycle_musiclist);


        // Runs before the video loads, while the range bar's thumb has its width from layout at
        // this point.
        updateTimeLineMargins();

        coverAdapter = new CoverAdapter(this);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Filters are listed side by side, and the list starts hidden until the filter button
        // opens it.
        manager.setOrientation(LinearLayout.HORIZONTAL);
        manager.setSmoothScrollbarEnabled(false);
        coverRecycler.setLayoutManager(manager);
        coverRecycler.setAdapter(coverAdapter);
        coverRecycler.setVisibility(View.GONE);



        //创建播放器
        mediaPlayer = new MediaPlayer();
        // The audio mix gets this player and the video path, so it must be created after
        // mediaPlayer and before the adapters that read its clips.
        audioMixer = new AudioMix(this, mediaPlayer, videoPath);


        //初始化音轨管理
        musicAdapter = new AudioTrackAdapter(this, audioMixer.getClips());
        // The music list shows the audio mix's clip list directly, so changes to that list show
        // after notifyDataSetChanged.
        LinearLayoutManager musicmanager = new LinearLayoutManager(this);
        musicmanager.setOrientation(LinearLayout.VERTICAL);
        musicmanager.setSmoothScrollbarEnabled(false);
        musicListRecycler.setLayoutManager(musicmanager);
        musicListRecycler.setAdapter(musicAdapter);

        videoSeekBar = (SeekBar) findViewById(R.id.seekbar_video);

        curDurationText = (TextView) findViewById(R.id.tv_videocurduration);
        durationText = (TextView) findViewById(R.id.tv_videoduration);


        //音轨管理

        volumeRecycler = (RecyclerView) findViewById(R.id.recycle_volumecontrol);
        // The volume panel's adapter shares the player and audio mix used for playback.
        volumeAdapter = new VolumeAdapter(this, audioMixer, mediaPlayer, videoPath);
        // Vertical scrolling is turned off for the volume list, so its rows can't be scrolled.
        LinearLayoutManager volumemanager = new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        volumemanager.setOrientation(LinearLayout.VERTICAL);
        volumemanager.setSmoothScrollbarEnabled(false);
        volumeRecycler.setLayoutManager(volumemanager);
        volumeRecycler.setAdapter(volumeAdapter);

        volumeAddContainer = (RelativeLayout) findViewById(R.id.rl_volume_addcontainer);

        timeHintText = (TextView) findViewById(R.id.tv_videotime);

    }

    /**
     * Position -1 selects the normal filter; any other value indexes filterTypes. The choice is
     * saved in filterType, which the save step reads later.
     */
    private void switchFilter(int position) {
        if (position == -1) {
            gpuImageFilter = GPUImageFilterPresets.createFilter(GPUImageFilterPresets.FilterType.NORMAL);
            filterType = GPUImageFilterPresets.FilterType.NORMAL;
            AdLog.debug("VideoEditActivity", "switchFilterTo: normal");
        } else {
            FilterPresets.FilterItem item = filterTypes[position];
            gpuImageFilter = GPUImageFilterPresets.createFilter(item.filterType);
            AdLog.debug("VideoEditActivity", "switchFilterTo: type : "+item.filterType.toString());
            filterType = item.filterType;
        }
        // BaseFilter always runs first and the chosen filter second in the group shown on the
        // surface view.
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(new BaseFilter());
        group.addFilter(gpuImageFilter);

        videoView.setFilter(group);
    }

    //播放到选区终点时重置播放

    private void onPlaybackTick(int position) {
        // Called for each step of the progress loop with the current position.
        if (mediaPlayer == null) {
            return;
        }
        // At or past the range end the loop stops and playback rewinds: with end 35000, a position
        // of 35010 ends the loop and seeks back to startPosition.
        if (position >= endPosition) {
            handler.removeMessages(MSG_SYNC_PLAYBACK_POSITION);
            resetPlayback();
            playImage.setVisibility(View.VISIBLE);
        } else {
            updateCurrentTimeText(position);
        }
    }


    //重置视频到选区起点
    private void resetPlayback() {
        // Pauses the video and music, seeks both to the range start and resets the bar and time
        // text to 0, so the next play starts at the range start.
        playButton.setImageResource(R.drawable.ic_playvideo);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.seekTo(startPosition);
        audioMixer.seekTo(startPosition);
        audioMixer.pause();
        playImage.setVisibility(View.VISIBLE);
        syncProgress(false);
        // An end below 100 ms, such as 0 before the video is prepared, sets the bar max to the
        // player's full duration instead of the range length.
        if (endPosition < 100) {
            videoSeekBar.setMax(mediaPlayer.getDuration());
        } else {
            videoSeekBar.setMax(endPosition - startPosition);
        }
        curDurationText.setText(TimeUtils.formatDuration(0));
        videoSeekBar.setProgress(0);
    }

    private void updateTimeLineMargins() {
        // The time line is inset by a thumb width plus half the frame dimension, the range bar by
        // half of it only; with a 20 px thumb and a 60 px dimension they get 50 px and 30 px.
        int margins = rangeSeekBar.getThumbs().get(0).getWidth() + MyApp.getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height) / 2;
        int rangeMargins = MyApp.getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height) / 2;

        RelativeLayout.LayoutParams paramsTimeLine = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();
        // The time line also sits 2.75 dp below its top edge.
        paramsTimeLine.setMargins(margins, DensityUtils.dp2px(this, 2.75f), margins, 0);

        timeLineView.setLayoutParams(paramsTimeLine);

        RelativeLayout.LayoutParams paramsTimeLineBar = (RelativeLayout.LayoutParams) rangeSeekBar.getLayoutParams();
        paramsTimeLineBar.setMargins(rangeMargins, 0, rangeMargins, 0);
        rangeSeekBar.setLayoutParams(paramsTimeLineBar);
    }





    /**
     * 初始化视频组件
     */
    private void initVideo() {
        // This dialog is dismissed from onPrepared, or when the video can't be opened.
        final ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.loading));
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        // Reads the rotation first; a file the retriever can't open closes the screen before the
        // player or surface view is made.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            try {
                // If the rotation metadata is missing, the toString call throws and is caught
                // below like a failed open.
                retriever.setDataSource(videoPath);
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                Log.d("VideoEditActivity", "initVideo: " + rotation.toString());
            } finally {
                retriever.release();
            }
        } catch (Exception e) {
            finish();
            Toast.makeText(this, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
            // The screen closes, so the rest of the set-up is skipped.
            dialog.dismiss();
            return;
        }
        // After this point the file opened and rotation holds its metadata value.
        AdLog.debug("VideoEditActivity", "initVideo: rotation : " + rotation);
        //实例化视频文件
        final File file = new File(videoPath);
        // Passes the path to the time line and records the file size.
        setVideoUri(Uri.parse(videoPath));

        AdLog.info("DEV", "视频路径： " + file.getAbsolutePath()+rotation);


        //if rotation is portrait ,set view width and height reversed!

        videoView = new VideoSurfaceView(this, mediaPlayer, rotation);

        // The surface callback sets the data source and prepares the player; the size set on the
        // surface depends on rotation.
        videoView.setSurfaceListener(new VideoSurfaceView.SurfaceCallback() {
            @Override
            public void onSurfaceCreated() {
                AdLog.debug("VideoEditActivity", "onsurfacecreate: ");
                // isPrepared is set in onPrepared, so a surface made again later doesn't set the
                // data source a second time.
                if(isPrepared){
                    return;
                }
                try {
                    mediaPlayer.setDataSource(file.getAbsolutePath());
                    mediaPlayer.prepare();
                    // For 90 or 270 degrees width and height are swapped; a 1920x1080 frame with
                    // rotation "90" gives a 1080x1920 frame size.
                    if(rotation.equals("90")||rotation.equals("270")){
                        videoView.setFrameSize(mediaPlayer.getVideoHeight(),mediaPlayer.getVideoWidth());
                    }else {
                        videoView.setFrameSize(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Failing to prepare closes the loading dialog and the screen.
                    dialog.dismiss();
                    Toast.makeText(VideoEditActivity.this, R.string.movieopenfailed, Toast.LENGTH_SHORT).show();
                    finish();
                }
            }
        });
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The surface view fills the container with wrap-content sizing, which onVideoPrepared
        // replaces with a fitted size.
        lp.addRule(RelativeLayout.END_OF);

        videoView.setLayoutParams(lp);

        videoContainer.addView(videoView, lp);

        // A 10-second default range; setDefaultRange runs here with videoDuration still 0, so the
        // range is 0 to 0 until onVideoPrepared runs it again with the real length.
        setClipLength(10);
        setDefaultRange();

        // The video's own sound starts at 0.3; the volume switch toggles between this value and 0.
        audioMixer.setVideoVolume(0.3f);

        // On prepare the view is sized, the range set and the loading dialog closed.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                AdLog.debug("VideoEditActivity", "onPrepared: ");
                onVideoPrepared(mediaPlayer);
                isPrepared = true;
                dialog.dismiss();
            }
        });
        // On reaching the end of the file playback goes back to the range start.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                resetPlayback();
            }
        });
    }

    private void onVideoPrepared(MediaPlayer mp) {
        // Fits the video into the container keeping its aspect ratio: a 1920x1080 video (1.78) in
        // a 1080x1500 container (0.72) is wider, so it gets width 1080 and height 1080 / 1.78 =
        // 607.
        float videoProportion = (float) mp.getVideoWidth() / (float) mp.getVideoHeight();
        final int screenWidth = videoContainer.getWidth();
        final int screenHeight = videoContainer.getHeight();
        float screenProportion = (float) screenWidth / (float) screenHeight;
        final ViewGroup.LayoutParams lp = videoView.getLayoutParams();

        // A wider video fills the width, any other fills the height.
        if (videoProportion > screenProportion) {
            lp.width = screenWidth;
            lp.height = (int) ((float) screenWidth / videoProportion);
        } else {
            lp.width = (int) (videoProportion * (float) screenHeight);
            lp.height = screenHeight;
        }
        // endPosition is set to the full length first, then setDefaultRange replaces it with the
        // centred range.
        endPosition = mp.getDuration();
        playImage.setVisibility(View.VISIBLE);
        videoDuration = mp.getDuration();
        // Now that videoDuration is known the default range can be centred in it.
        setDefaultRange();
        updateDurationText();
        updateCurrentTimeText(0);
    }

    private void onRangeChanged(int thumb, float value) {
        // value is a percentage: for a 60000 ms video, a value of 25 gives 15000 ms.
        switch (thumb) {
            case 0:
                // Moving the left thumb moves the video and music to the new start, so the frame
                // shown is the range start.
                startPosition = (int) (videoDuration * value / 100L);
                mediaPlayer.seekTo(startPosition);
                audioMixer.seekTo(startPosition);
                videoSeekBar.setMax(endPosition - startPosition);
                break;
            case 1:
                // Moving the right thumb changes only the end; video and music still seek to the
                // start.
                endPosition = (int) (videoDuration * value / 100L);
                mediaPlayer.seekTo(startPosition);
                audioMixer.seekTo(startPosition);

                videoSeekBar.setMax(endPosition - startPosition);
                break;
        }
        timeHintText.setText(TimeRange.formatRange(startPosition, endPosition));
        updateSeekProgress(startPosition);
        updateDurationText();

    }

    /**
     * Removes any pending progress step, which stops the loop.
     */
    private void cancelProgressUpdate() {
        handler.removeMessages(MSG_SYNC_PLAYBACK_POSITION);
    }

    private void updateDurationText() {
        // Shows the range length: start 25000 and end 35000 show 10000 ms.
        durationText.setText(TimeUtils.formatDuration(endPosition - startPosition));
    }

    private void onUserSeek(int progress, boolean fromUser) {
        // Only drags by the user change the time text; changes made in code are ignored here.
        if (fromUser) {
            // The bar counts from the selection start; the time text takes the position.
            updateCurrentTimeText(progress + startPosition);
        }
    }

    //设置默认选区长度（秒）
    public void setClipLength(int seconds) {
        // Converts seconds to ms: 10 gives 10000.
        clipLengthMs = seconds * 1000;
    }

    private void setDefaultRange() {
        // When the video is at least the default length the range is centred: a 60000 ms video
        // with a 10000 ms range gives 25000 to 35000, and thumbs at 25000 * 100 / 60000 = 41 and
        // 35000 * 100 / 60000 = 58 percent.
        if (videoDuration >= clipLengthMs) {
            startPosition = videoDuration / 2 - clipLengthMs / 2;
            endPosition = videoDuration / 2 + clipLengthMs / 2;
            rangeSeekBar.setThumbValue(0, startPosition * 100 / videoDuration);
            rangeSeekBar.setThumbValue(1, endPosition * 100 / videoDuration);
        } else {
            // A video shorter than the default length is selected whole; the thumbs aren't moved
            // in this branch.
            startPosition = 0;
            endPosition = videoDuration;
        }
        // The seek bar counts only the range, here 10000 ms for the centred example.
        videoSeekBar.setMax(endPosition - startPosition);

        timeHintText.setText(TimeRange.formatRange(startPosition, endPosition));
        updateSeekProgress(startPosition);
        // The video is moved to the new start; the music isn't sought here.
        mediaPlayer.seekTo(startPosition);
        rangeSeekBar.syncThumbs();
    }

    private void pauseForSeek() {
        // Stops the loop, pauses video and music and shows the play overlay; syncProgress(false)
        // only reads the position.
        handler.removeMessages(MSG_SYNC_PLAYBACK_POSITION);
        mediaPlayer.pause();
        audioMixer.pause();
        playImage.setVisibility(View.VISIBLE);
        syncProgress(false);
    }




    private void onSeekStopped(SeekBar seekBar) {
        // The progress step is queued first; it runs later on the main thread, after this method
        // has started the player, so the loop keeps going.
        handler.sendEmptyMessage(MSG_SYNC_PLAYBACK_POSITION);
        int position = seekBar.getProgress() + startPosition;
        mediaPlayer.seekTo(position);
        mediaPlayer.start();
        playButton.setImageResource(R.drawable.ic_pause);
        AdLog.debug("VideoEditActivity", "onPlayerIndicatorSeekStop: " + startPosition);
        // Music starts from the same position as the video: a bar progress of 3000 with start
        // 25000 starts both at 28000.
        audioMixer.start(position);
        playImage.setVisibility(View.INVISIBLE);
        updateCurrentTimeText(position);
        syncProgress(true);
    }

    private void syncProgress(boolean fromSeekBar) {
        // With false this only reads the position and changes no view; with true it moves the bar
        // and runs the range end check.
        int position = mediaPlayer.getCurrentPosition();
        if (fromSeekBar) {
            videoSeekBar.setProgress(position - startPosition);
            onPlaybackTick(position);
        }
    }



    private void updateCurrentTimeText(int currentPosition) {
        // Positions before the range start show 0 instead of a negative time.
        if (currentPosition >= startPosition) {
            curDurationText.setText(TimeUtils.formatDuration(currentPosition - startPosition));
        } else
            curDurationText.setText(TimeUtils.formatDuration(0));
    }

    private void updateSeekProgress(int position) {
        // Only runs once the video length is known.
        if (videoDuration > 0) {
            // Both callers pass startPosition, so the numerator is 0 and the bar is set to 0.
            long progress = 1000L * (position - startPosition) / (endPosition - startPosition);
            videoSeekBar.setProgress((int) progress);
        }
    }

    @Override
    public void onFilterItemSelected(int adapterPosition, int position, boolean showHide) {
        // Tapping the selected item while it isn't hidden marks it hidden and goes back to the
        // normal filter; any other tap selects the item and applies its filter.
        if (coverAdapter.getSelectedIndex() == position && coverAdapter.isShowHide() != true) {
            coverAdapter.setShowHide(!coverAdapter.isShowHide());
            switchFilter(-1);
            AdLog.debug("VideoEditActivity", "OnSelectItemListener: ==");
        } else {
            AdLog.debug("VideoEditActivity", "OnSelectItemListener: !=");
            // A new choice clears the hidden flag and stores the adapter position as the selected
            // index.
            coverAdapter.setShowHide(false);
            coverAdapter.setSelectedIndex(adapterPosition);
            switchFilter(position);
        }


        coverAdapter.notifyDataSetChanged();
    }

    @Override
    public void onFileNameSelected(final String fileName) {
        // The dialog can't be cancelled, so the screen stays blocked while the save runs.
        final ComposingDialog composingDialog = new ComposingDialog();
        composingDialog.setCancelable(false);
        composingDialog.show(getFragmentManager(),"compouning");

        // The mixed audio and video go to a temporary path first; the filter step then writes to
        // fileName.
        outputPath = FilePaths.getTempVideoPath(this);
        // The mix, filter, database and scan steps run off the main thread; each view change goes
        // back through runOnUiThread.
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String musicvideopath = "";
                try {
                    // The mixer receives the current range, so only the selected part is saved.
                    AudioMixer mixer = new AudioMixer(startPosition,endPosition,VideoEditActivity.this);
                    mixer.setListener(new AudioMixer.Listener() {
                        @Override
                        public void onNoAudioTrack() {
                            Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
                            finish();
                        }

                        @Override
                        public void onMixStart() {

                        }
                    });
                    // Mixes the added clips over the video and returns the path it wrote; a
                    // failure leaves null.
                    musicvideopath = mixer.combineMusic(audioMixer,videoPath,outputPath);
                } catch (EditException e) {
                    e.printStackTrace();
                    musicvideopath = null;
                }catch (IOException ex){
                    ex.printStackTrace();
                    musicvideopath = null;
                }

                // A null or empty result ends the save with an error message and closes the
                // screen.
                if(musicvideopath == null || musicvideopath.equals("")){
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            composingDialog.dismiss();
                            Toast.makeText(VideoEditActivity.this, R.string.moviefileerror, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    return;
                }

                // A filter step that fails or throws ends the save the same way.
                final Runnable saveFailed = new Runnable() {
                    @Override
                    public void run() {
                        composingDialog.dismiss();
                        Toast.makeText(VideoEditActivity.this, R.string.compoundfailed, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                };
                try {
                    //加滤镜
                    FilterProcessor processor = new FilterProcessor(VideoEditActivity.this);
                    // The filter step reads the mixed file, applies filterType at the player's
                    // video size and rotation, and writes to fileName.
                    processor.setInputPath(musicvideopath);
                    processor.setFilterType(filterType);
                    if (!processor.process(mediaPlayer.getVideoWidth(),mediaPlayer.getVideoHeight(),fileName, rotation)){
                        runOnUiThread(saveFailed);
                        return;
                    }
                    // Records the saved video with its save time and the range length formatted as
                    // a media time.
                    VideoInfoDao videoInfoDao = new VideoInfoDao(VideoDbHelper.getInstance(VideoEditActivity.this));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    // The save time is stored to the minute in "yyyy-MM-dd HH:mm" form.
                    final String time = dateFormat.format(new Date());

                    // The duration stored is the range length, for example 10000 ms for the
                    // centred default range.
                    videoInfoDao.insertVideo(
                            new VideoInfo(fileName, time, TimeUtils.formatMediaTime(endPosition-startPosition,"")));
                    // Asks the media scanner to index the new file.
                    MediaScanner.scanVideo(fileName,VideoEditActivity.this);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            composingDialog.dismiss();
                            finish();
                            //代入文件路径
                            Intent intent = new Intent(VideoEditActivity.this, VideoPlayerActivity.class);
                            // The player screen receives the saved file path as the "filepath"
                            // extra.
                            intent.putExtra("filepath",fileName);
                            startActivity(intent);
                        }
                    });

                }catch (Throwable ex){
                    // Any throwable from the filter, database or scan steps ends up here and
                    // closes the screen with the failure message.
                    AdLog.debug("VideoEditActivity", "onMenuItemClick: error");
                    ex.printStackTrace();
                    runOnUiThread(saveFailed);
                }

            }
        });
    }

    /**
     * Set true in onPrepared so a new surface doesn't prepare the player again.
     */
    private boolean isPrepared = false;

    public void setVideoUri(Uri uri) {
        // The file length is read once, while fileSize is still 0.
        if (fileSize == 0) {
            File file = new File(videoPath);
            fileSize = file.length();
            long sizeKB = fileSize / 1024;
        }
        // The time line is given a Uri built from videoPath rather than from the argument.
        timeLineView.setVideo(Uri.parse(videoPath));
    }


    @Override
    public void onClick(View view) {
        //处理播放相关逻辑
        if (view.getId() == R.id.mbtn_editvideo_play || view.getId() == R.id.fl_videocontainer || view.getId() == R.id.mbtn_videocontrol) {
            // The three play controls share one toggle: pausing also stops the progress loop, and
            // playing starts the music and queues the first progress step.
            if (mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_playvideo);
                AdLog.debug("VideoEditActivity", "onClick: pause");
                mediaPlayer.pause();
                audioMixer.pause();
                playImage.setVisibility(View.VISIBLE);
                handler.removeMessages(MSG_SYNC_PLAYBACK_POSITION);
            } else {
                AdLog.debug("VideoEditActivity", "onClick: play");
                mediaPlayer.start();
                playButton.setImageResource(R.drawable.ic_pause);
                // Passes -1 rather than a position, unlike the seek path, which passes the
                // position it started the video at.
                audioMixer.start(-1);
                playImage.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(MSG_SYNC_PLAYBACK_POSITION);
            }
        }
        //处理各个按钮点击事件
        switch (view.getId()) {
            // The play ids match none of these cases, so only the toggle above runs for them.
            case R.id.btn_addfliter:
                toggleFilterPanel(coverRecycler);
                break;
            case R.id.btn_musiccontrol:
                toggleVolumePanel(volumeRecycler);
                break;
            case R.id.btn_share:
                showSaveDialog();
                break;
            case R.id.mbtn_edit_addmuic:
                // At most two music clips can be added; a third request shows a message instead of
                // opening the picker.
                if(audioMixer.getClips().size() == 2){
                    Toast.makeText(VideoEditActivity.this, R.string.musicnumlimit, Toast.LENGTH_SHORT).show();
                    break;
                }
                pickMusic();
                break;
            case R.id.mbtn_recycle_close:
                toggleFilterPanel(coverRecycler);
                break;
            case R.id.mbtn_recycle_volume_close:
                toggleVolumePanel(volumeRecycler);
                break;
        }
    }

    private void showSaveDialog() {
        // A range shorter than 1500 ms isn't saved: 25000 to 26000 is 1000 ms and is rejected.
        if(endPosition-startPosition < 1500){
            Toast.makeText(VideoEditActivity.this, R.string.tooshortvideo,Toast.LENGTH_SHORT).show();
            return;
        }
        FileSaveDialog fileSaveDialog = new FileSaveDialog();
        // The suggested output path is given to the dialog, which reports the chosen name through
        // onFileNameSelected.
        outputPath = FilePaths.getOutputVideoPath(this,"mp4");
        fileSaveDialog.setFilePath(outputPath);
        fileSaveDialog.setSaveNameListener(this);
        fileSaveDialog.show(getFragmentManager(),"askfilename");

    }

    public void pickMusic() {
        AdLog.debug("VideoEditActivity", "addMusic: ");
        Intent intent = new Intent();
        intent.setType("audio/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // Request code 2 is matched in onActivityResult.
        startActivityForResult(intent, 2);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that aren't RESULT_OK are ignored and not passed on to the superclass.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 2:
                    // The picked content Uri is turned into a file path, added as a clip, and
                    // playback rewinds so the new clip starts in step.
                    String path = StorageUtils.getPathFromUri(this, data.getData(), StorageUtils.MediaType.Audio);
                    audioMixer.addClip(new AudioClip(path, this));
                    resetPlayback();
                    musicAdapter.notifyDataSetChanged();
                    volumeAdapter.notifyDataSetChanged();
                    AdLog.debug("VideoEditActivity", "onActivityResult: " + path);
                    break;
                default:
                    super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


}
