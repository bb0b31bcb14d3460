/*
 * Lets the user pick a time range of a video, preview it and extract that range's audio to a file
 * in a chosen format and bitrate. onCreate finds the views, hands the video to the timeline,
 * starts the VideoView and builds a default output path. Once the video is prepared, the captured
 * MediaPlayer and a centred default range drive everything else. startPosition and endPosition, in
 * milliseconds of the video, are shared by the range bar, the progress bar, the time labels and
 * the conversion. PlaybackHandler polls the player every 10 ms while it plays and stops playback
 * at endPosition, and the conversion runs on MyApp's executor before returning to the main thread.
 */
package com.lordavia.videoedit.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.lordavia.ads.AdLog;
import com.lordavia.ads.util.DensityUtils;
import com.lordavia.ads.util.TimeUtils;
import com.lordavia.common.MyApp;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.audio.AudioConverter;
import com.lordavia.videoedit.dialog.FileSaveDialog;
import com.lordavia.videoedit.dialog.ComposingDialog;
import com.lordavia.videoedit.listener.RangeSeekBarListener;
import com.lordavia.videoedit.media.MediaScanner;
import com.lordavia.videoedit.view.RangeSeekBarView;
import com.lordavia.videoedit.view.TimeLineView;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class VideoToAudioActivity extends AppCompatActivity implements View.OnClickListener,  FileSaveDialog.SaveNameListener {
    private static final String TAG = "VideoToAudioActivity";


    private RangeSeekBarView rangeSeekBar;
    private TimeLineView timeLineView;
    private VideoView videoView;
    private SeekBar seekBar;
    private ImageButton controlButton;
    private TextView startTimeText;
    private TextView currentDurationText;
    private TextView durationText;
    private TextView endTimeText;
    private ImageView playImage;
    private MediaPlayer mediaPlayer;
    /**
     * Shared by the playback loop and the timeline view; a static nested class holding a weak
     * reference, so pending messages do not pin this activity.
     */
    private final PlaybackHandler handler = new PlaybackHandler(this);

    /**
     * Stays 0 until the player is prepared; updateProgress uses that 0 to skip its division before
     * then.
     */
    private int videoDuration = 0;
    /**
     * Start and end of the selected range in milliseconds of the video; the preview, the labels
     * and the conversion all read these two fields.
     */
    private int startPosition = 0;
    private int endPosition = 0;
    /**
     * Length of the default range in milliseconds, set from seconds by setCutDuration.
     */
    private int cutDuration;
    private String videoPath;
    /**
     * Cached size in bytes, read from disk only while it is still 0.
     */
    private long fileSize;
    private Spinner typeSpinner;
    private Toolbar toolbar;
    private Spinner bitrateSpinner;
    private TextView fileNameText;
    private RelativeLayout container;
    private Button saveButton;

    /**
     * Target of the next conversion; set in onCreate by updateOutputFileName, so it is non-null by
     * the time the save button or the menu can use it.
     */
    private File outputFile;
    /**
     * Counts successful conversions in this activity; a non-zero count is appended to a newly
     * built default file name.
     */
    int convertedCount = 0;

    @Override
    protected void onPause() {
        // mediaPlayer is null until the video is prepared; before that there is nothing to pause.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        // Shown unconditionally so the screen reads as paused when the user comes back, even if
        // playback had not started.
        playImage.setVisibility(View.VISIBLE);
        super.onPause();

    }

    @Override
    protected void onResume() {
        // Only logs the current range; playback is not resumed here, so the user restarts it by
        // tapping.
        AdLog.debug("start positon "+startPosition+" endposition "+endPosition);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Guarded because the player only exists once the video has been prepared.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Lollipop and later the layout extends under a transparent status bar; older versions
        // fall back to the translucent-status window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }else
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_video_to_audio);
        // The source path comes only from this intent extra; every later step, from metadata to
        // conversion, reads videoPath.
        videoPath = getIntent().getStringExtra("intent_convertvideopath");
        AdLog.debug("filepath"+videoPath);
        // Order matters: the views must be found before the margins, the video and the listeners
        // use them, and updateOutputFileName needs the type spinner and videoPath.
        initViews();
        adjustTimeLineMargins();
        initVideo();
        setListeners();
        updateOutputFileName();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.convert_menu, menu);
        // Returning false leaves the click unconsumed, so the normal onOptionsItemSelected
        // dispatch still follows startConversion.
        MenuItem output = menu.findItem(R.id.action_outputaudio);
        output.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                startConversion();
                return false;
            }
        });

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Aligns the timeline and the range bar margins with the thumb width.
     */
    private void adjustTimeLineMargins() {
        // padLeft is the first thumb's width plus half the frames_video_height dimension; with a
        // 40 px thumb and a 60 px dimension it is 70 px, while padRight is 30 px.
        int padLeft = rangeSeekBar.getThumbs().get(0).getWidth() + MyApp.getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height)/2;
        int padRight = MyApp.getContext().getResources().getDimensionPixelOffset(R.dimen.frames_video_height)/2;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) timeLineView.getLayoutParams();


        // The timeline gets padLeft on both sides and a 2.75 dp top margin, and the range bar
        // below gets the half-dimension on both sides.
        layoutParams.setMargins(padLeft,DensityUtils.dp2px(this,2.75f),padLeft,0);
        timeLineView.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams rangeParams = (RelativeLayout.LayoutParams) rangeSeekBar.getLayoutParams();
        rangeParams.setMargins(padRight,0,padRight,0);
        rangeSeekBar.setLayoutParams(rangeParams);
    }

    private void initViews() {
        fileNameText = (TextView) findViewById(R.id.tvFileName);

        toolbar = (Toolbar) findViewById(R.id.toolbar_vaconvert);
        toolbar.setNavigationIcon(R.drawable.icon_back);

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        videoView = (VideoView) findViewById(R.id.vv_videocontainer);
        seekBar = (SeekBar) findViewById(R.id.seekbar_video);
        currentDurationText = (TextView) findViewById(R.id.tv_videocurduration);
        durationText = (TextView) findViewById(R.id.tv_videoduration);
        playImage = (ImageView) findViewById(R.id.mbtn_videoconvert_play);
        timeLineView = (TimeLineView) findViewById(R.id.timeLineView);
        // The timeline gets the shared handler; an UPDATE_TIME message sent to it just invalidates
        // timeLineView.
        timeLineView.setHandler(handler);
        rangeSeekBar = (RangeSeekBarView) findViewById(R.id.timeLineBar);
        controlButton = (ImageButton) findViewById(R.id.mbtn_videocontrol);
        typeSpinner = (Spinner) findViewById(R.id.type);

        // The spinner lists every OutputFormat value in enum order, so a position maps straight
        // back through values()[position].
        final ArrayAdapter<AudioConverter.OutputFormat> adapter = new ArrayAdapter<>(this, R.layout.spinner_default, AudioConverter.OutputFormat.values());
        adapter.setDropDownViewResource(R.layout.spinner_list);
        typeSpinner.setAdapter(adapter);
        // Position 0 is the first OutputFormat value; the listener below syncs the bitrate spinner
        // and the output extension with the selection.
        typeSpinner.setSelection(0);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Bitrate can only be chosen for MP3
                if (AudioConverter.OutputFormat.values()[position] != AudioConverter.OutputFormat.MP3)
                    bitrateSpinner.setEnabled(false);
                else bitrateSpinner.setEnabled(true);

                // A format change rewrites the extension of the current output path.
                updateOutputFileName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        ArrayAdapter<AudioConverter.Bitrate> bitrateAdapter = new ArrayAdapter<>(this, R.layout.spinner_default, AudioConverter.Bitrate.values());
        bitrateAdapter.setDropDownViewResource(R.layout.spinner_list);
        bitrateSpinner = (Spinner) findViewById(R.id.bitrate);

        bitrateSpinner.setAdapter(bitrateAdapter);
        bitrateSpinner.setSelection(0);

        container= (RelativeLayout) findViewById(R.id.rl_videocontainer);
        startTimeText = (TextView) findViewById(R.id.tv_CutStartTime);
        endTimeText = (TextView) findViewById(R.id.tv_CutEndTime);
        saveButton = (Button) findViewById(R.id.butSaveFileName);
    }


    /**
     * Takes seconds and stores milliseconds: setCutDuration(10) gives 10000.
     */
    public void setCutDuration(int cutDuration) {
        this.cutDuration = cutDuration * 1000;
    }

    /**
     * 设置裁切框上的时间区域
     */
    private void initRange() {
        // The cut window is centred on the middle of the video. For example, with videoDuration
        // 60000 and cutDuration 10000, start is 25000 and end is 35000, the thumbs go to 41
        // and 58 percent and the labels read 25.0 and 35.0. Integer division truncates both values.
        if (videoDuration >= cutDuration) {
            startPosition = videoDuration / 2 - cutDuration / 2;
            endPosition = videoDuration / 2 + cutDuration / 2;
            // Thumb values are whole percentages of the video; in the shorter-video branch the
            // thumbs and labels are not touched, so they keep whatever the range bar and
            // onVideoPrepared set.
            rangeSeekBar.setThumbValue(0, (startPosition * 100) / videoDuration);
            rangeSeekBar.setThumbValue(1, (endPosition * 100) / videoDuration);
            startTimeText.setText(String.valueOf(startPosition / 1000f));
            endTimeText.setText(String.valueOf(endPosition / 1000f));
        } else {
            startPosition = 0;
            endPosition = videoDuration;
        }
        updateProgress(startPosition);
        // Needs the prepared player, so initRange can only run from onVideoPrepared.
        mediaPlayer.seekTo(startPosition);
        rangeSeekBar.syncThumbs();
    }

    private void initVideo() {
        // Called before the metadata read, so the timeline gets the video even if the metadata
        // step fails.
        loadVideo(Uri.parse(videoPath));

        try {
            MediaMetadataRetriever retr = new MediaMetadataRetriever();
            try {
                // Any failure in this block, including Integer.valueOf on a missing width or
                // height, is caught below and leaves the video layout unchanged; the finally still
                // releases the retriever.
                retr.setDataSource(videoPath);
                String rotation = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

                String vw = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String vh = retr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

                // A landscape video, wider than tall, gets a view that fills its parent and is
                // centred; portrait videos keep the layout from the XML.
                if (Integer.valueOf(vw)>Integer.valueOf(vh)){
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT,-1);
                    videoView.setLayoutParams(layoutParams);
                }
                AdLog.info(TAG, "initVideo: rotation : "+rotation + "=="+vw+"=="+vh);
            } finally {
                retr.release();
            }
        } catch(Exception ex) {

        }

        videoView.setVideoPath(videoPath);
        // Must run before preparation completes, since onVideoPrepared passes cutDuration to
        // initRange.
        setCutDuration(10);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer = mp;
                // The progress bar first spans the whole video in milliseconds; onRangeChanged and
                // onPlaybackEnd later narrow it to the range length.
                seekBar.setMax(mediaPlayer.getDuration());
                onVideoPrepared(mp);
            }
        });
    }


    public void loadVideo(Uri videoUri) {

        // File.length returns 0 for a missing file, so in that case the size is read again on the
        // next call.
        if (fileSize == 0) {
            fileSize = (new File(videoPath)).length();
            long fileSizeInKB = fileSize / 1024;
        }

        // The timeline is always fed videoPath, parsed afresh.
        timeLineView.setVideo(Uri.parse(videoPath));
    }

    private void setListeners() {

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags update the elapsed-time label; progress set by code does not.
                seekToProgress(progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                pauseForSeek();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the bar seeks to the dragged point and resumes playback.
                onSeekStop(seekBar);
            }
        });


        // Only onLeftMove changes the range, and it does so for either thumb through its
        // thumbIndex; the other callbacks log, and lifting a thumb cancels pending progress ticks.
        rangeSeekBar.addListener(new RangeSeekBarListener() {
            @Override
            public void onStartTouch(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
               AdLog.debug(TAG,"onCreate: ");
            }

            @Override
            public void onLeftMove(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                onRangeChanged(thumbIndex, value);
                AdLog.debug(TAG, "onSeek: ");
            }

            @Override
            public void onRightMove(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                AdLog.debug(TAG, "onSeekStart: ");
            }

            @Override
            public void onStopTouch(RangeSeekBarView rangeSeekBarView, int thumbIndex, float value) {
                AdLog.debug(TAG,"onSeekStop: ");
                removeProgressMessages();
            }
        });

        container.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }



    private void pauseForSeek() {
        // Pending ticks are removed first so the handler cannot move the bar while the user drags
        // it.
        handler.removeMessages(PlaybackHandler.SHOW_PROGRESS);
        mediaPlayer.pause();
        playImage.setVisibility(View.VISIBLE);
        // With false, notifyProgress only reads the position and updates nothing.
        notifyProgress(false);
    }


    private void onSeekStop(SeekBar seekBar) {
        // Restarts the 10 ms progress loop; the handler keeps reposting only while the player
        // plays, which start() below ensures.
        handler.sendEmptyMessage(PlaybackHandler.SHOW_PROGRESS);
        // Progress is taken as an offset from the range start: progress 3000 with startPosition
        // 25000 seeks to 28000.
        int msec = seekBar.getProgress()+startPosition;
        mediaPlayer.seekTo(msec);
        mediaPlayer.start();
        controlButton.setImageResource(R.drawable.ic_pause);
        AdLog.debug(TAG, "onPlayerIndicatorSeekStop: "+startPosition);
        playImage.setVisibility(View.INVISIBLE);
        updateCurrentTime(msec);
        notifyProgress(true);
    }

    private void seekToProgress(int progress, boolean fromUser) {
        if (fromUser) {
            updateCurrentTime(progress);
        }
    }



    private void onVideoPrepared(MediaPlayer mp) {
        // The prepared callback is the first point where mediaPlayer is non-null. onPause and
        // onClick check for that; the seek listeners depend on preparation having finished first.
        endPosition = mp.getDuration();
        endTimeText.setText(String.valueOf(endPosition / 1000f));
        playImage.setVisibility(View.VISIBLE);
        videoDuration = mp.getDuration();
        // initRange needs videoDuration and cutDuration set first. cutDuration was set to
        // 10,000 ms by setCutDuration(10) in initVideo, so a longer clip gets a centred 10 s range
        // and a shorter one the whole video.
        initRange();
        updateDurationText();
        updateCurrentTime(0);
    }


    private void onRangeChanged(int thumbIndex, float percent) {
        switch(thumbIndex) {
            case 0:
                // The thumb value is a percentage of the whole video: 25 on a 60000 ms video gives
                // 15000.
                startPosition = (int)((float)videoDuration * percent / 100.0F);

                this.mediaPlayer.seekTo(this.startPosition);
                startTimeText.setText(String.valueOf((float)this.startPosition / 1000f));
                // The progress bar is resized to the range length, e.g. 20000 for a 15000 to 35000
                // range.
                this.seekBar.setMax(this.endPosition-this.startPosition);
                break;
            case 1:
                this.endPosition = (int)((float)this.videoDuration * percent / 100.0F);

                // Moving the end thumb still seeks to the range start, so the preview restarts
                // from the beginning of the range.
                this.mediaPlayer.seekTo(this.startPosition);
                this.endTimeText.setText(String.valueOf((float)this.endPosition / 1000.0F));
                this.seekBar.setMax(this.endPosition-this.startPosition);
            default:
        }
        // With current equal to startPosition the bar is reset to 0.
        updateProgress(startPosition);
        updateDurationText();
    }

    private void updateDurationText() {
        // Shows the range length, e.g. 10000 ms for a 25000 to 35000 range.
        durationText.setText(TimeUtils.formatDuration(endPosition-startPosition));
    }

    private void updateProgress(int current) {
        if (videoDuration > 0) {
            // Scales the offset into the range to 0 to 1000: current 30000 in a 25000 to 35000
            // range gives 1000 * 5000 / 10000 = 500.
            long pos = 1000L * (current-startPosition) / (endPosition-startPosition);
            seekBar.setProgress((int) pos);
        }
    }



    /**
     * Cancels any pending tick, which stops the progress loop until something sends SHOW_PROGRESS
     * again.
     */
    private void removeProgressMessages() {
        handler.removeMessages(PlaybackHandler.SHOW_PROGRESS);
    }


    @Override
    public void onClick(View view) {
        // Taps before the video is prepared find no player and do nothing.
        if (view.getId()==R.id.rl_videocontainer && mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                controlButton.setImageResource(R.drawable.ic_playvideo);
                AdLog.debug(TAG, "onClick: pause");
                mediaPlayer.pause();
                playImage.setVisibility(View.VISIBLE);
                // Removing the ticks stops the loop; the play branch restarts it by sending
                // SHOW_PROGRESS right away.
                handler.removeMessages(PlaybackHandler.SHOW_PROGRESS);
            } else {
                AdLog.debug(TAG, "onClick: play");
                mediaPlayer.start();
                controlButton.setImageResource(R.drawable.ic_pause);
                playImage.setVisibility(View.INVISIBLE);
                handler.sendEmptyMessage(PlaybackHandler.SHOW_PROGRESS);
            }
        }
        if (view.getId()==R.id.butSaveFileName){
            FileSaveDialog fileSaveDialog = new FileSaveDialog();
            // The dialog opens with the current output path; the chosen name returns through
            // onFileNameSelected because this activity is its listener.
            fileSaveDialog.setFilePath(outputFile.getAbsolutePath());
            fileSaveDialog.setSaveNameListener(this);
            fileSaveDialog.show(getFragmentManager(),"showfragment");
        }
    }


    private void notifyProgress(boolean fromSeek) {
        int currentPosition = mediaPlayer.getCurrentPosition();
        if (fromSeek) {
            // Here the bar gets the position in milliseconds relative to the range start, e.g.
            // 28000 - 25000 = 3000.
            seekBar.setProgress(currentPosition - startPosition);
                Log.d(TAG, "notifyProgressUpdate: " + " max" + seekBar.getMax());
            AdLog.debug(TAG, "notifyProgressUpdate: " + "CurrentPosition :" + currentPosition + " mStartPosition: " + startPosition + " mEndPosition : " + endPosition);
            // Each tick also checks whether playback has reached the end of the range.
            checkPlaybackPosition(currentPosition);
        }
    }

    private void checkPlaybackPosition(int currentPosition) {
        if (mediaPlayer==null) {
            return;
        } else {
            // Reaching or passing endPosition ends preview playback and cancels the loop; any
            // earlier position only updates the elapsed-time label.
            if (currentPosition >= endPosition)  {
                handler.removeMessages(PlaybackHandler.SHOW_PROGRESS);
                onPlaybackEnd();
                playImage.setVisibility(View.VISIBLE);
            } else {
                updateCurrentTime(currentPosition);
            }
        }
    }

    private void onPlaybackEnd() {
        // Resets the preview to the range start, paused, with the bar and the elapsed time at
        // zero.
        playImage.setImageResource(R.drawable.play);
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayer.seekTo(startPosition);
        mediaPlayer.seekTo(startPosition);
        mediaPlayer.pause();
        playImage.setVisibility(View.VISIBLE);
        notifyProgress(false);
        // For a range end under 100 ms the bar spans the whole video; otherwise it spans the
        // range, e.g. 10000 for 25000 to 35000.
        if (endPosition < 100) {
            seekBar.setMax(mediaPlayer.getDuration());
        }else
            seekBar.setMax(endPosition-startPosition);
        currentDurationText.setText(TimeUtils.formatDuration(0L));
        seekBar.setProgress(0);
    }

    private void updateCurrentTime(int currentTime) {
        // Shows time elapsed inside the range: 28000 with startPosition 25000 shows 3000 ms, and
        // positions before the range show 0.
        if (currentTime >= startPosition) {
            currentDurationText.setText(TimeUtils.formatDuration(currentTime - startPosition));
        } else {
            currentDurationText.setText(TimeUtils.formatDuration(0L));
        }
    }



    private void startConversion() {
        // Ranges shorter than 1500 ms are refused, e.g. 25000 to 26000 is only 1000 ms.
        if (endPosition - startPosition<1500){
            Toast.makeText(VideoToAudioActivity.this, R.string.tooshortvideo, Toast.LENGTH_SHORT).show();
            return;
        }
        // An existing file is never overwritten; the user must pick another name first.
        if (outputFile.exists()) {
            Toast.makeText(VideoToAudioActivity.this, getString(R.string.file_exist_new_name, outputFile
                    .getName()),Toast.LENGTH_SHORT).show();
            return;
        }
        final ComposingDialog composingDialog = new ComposingDialog();
        // Not cancelable, so it stays up until the main-thread callback below dismisses it on
        // success or failure.
        composingDialog.setCancelable(false);
        composingDialog.show(getFragmentManager(),"converting");
        AudioConverter.OutputFormat format = (AudioConverter.OutputFormat) typeSpinner.getSelectedItem();
        AudioConverter.Bitrate bitrate = (AudioConverter.Bitrate) bitrateSpinner.getSelectedItem();
        // The range is copied into finals before the background task starts, and the converter and
        // media scanner use these copies.
        final int startMs =  startPosition;
        final int endMs =  endPosition;
        AdLog.debug("" +
                " currentAudioType=" + format +
                ",currentBitRate:" + bitrate);

        //执行语音转换任务
        final AudioConverter.OutputFormat finalFormat = format;
        final AudioConverter.Bitrate finalBitrate = bitrate;
        // Conversion and the database insert run off the main thread; only the callback further
        // down touches views.
        MyApp.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final long currentTimeMillis = System.currentTimeMillis();
                String absolutePath = outputFile.getAbsolutePath();
                AudioConverter conv = new AudioConverter();
                try {
                    // The history insert is in the same try, so a failed insert is handled like a
                    // failed conversion and also deletes the written file.
                    conv.convert(videoPath, absolutePath, finalFormat, finalBitrate, startMs, endMs);
                    //插入音频转换历史中
                    VideoInfoDao dao = new VideoInfoDao(VideoDbHelper.getInstance(VideoToAudioActivity.this));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    String date = format.format(new Date());
                    // The history entry stores the output path, the current time as a yyyy-MM-dd
                    // HH:mm string and the range length formatted by TimeUtils.
                    VideoInfo videoInfo = new VideoInfo(absolutePath, date,TimeUtils.formatMediaTime(endPosition-startPosition,""));
                    dao.insertVideo(videoInfo);
                } catch (Exception e) {
                    AdLog.error("convert failed!");
                    // Removes any partly written output, and the null path below skips the media
                    // scanner and selects the error branch on the main thread.
                    File file = new File(absolutePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    absolutePath = null;
                }

                if (absolutePath != null) {
                    // Registers the new file with its duration in milliseconds and its format.
                    MediaScanner.insertAudio(new File(absolutePath), (endMs - startMs), finalFormat);
                }
                final String resultPath = absolutePath;
                //更新UI
                MyApp.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The existence check means the player screen opens only for a file that
                        // was actually written. On failure the dialog closes with a message.
                        if (resultPath != null && new File(resultPath).exists()) {
                            AdLog.debug(resultPath + ": size=" + new File(resultPath).length()+",time:"+(System.currentTimeMillis()-currentTimeMillis));
                            // Incremented on the main thread before the player screen opens; it
                            // only affects file names built while outputFile is null.
                            convertedCount++;
                            composingDialog.dismiss();
                            Intent audiointent = new Intent(VideoToAudioActivity.this,AudioPlayerActivity.class);
                            audiointent.putExtra("intent_audiopath", resultPath);
                            startActivity(audiointent);
                        } else {
                            composingDialog.dismiss();
                            Toast.makeText(VideoToAudioActivity.this, R.string.moviefileerror, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }
        });
    }
    @Override
    public void onFileNameSelected(String fileName) {
        // Replaces the output target with the name chosen in the dialog; a later format change
        // swaps its extension.
        outputFile = new File(fileName);
        fileNameText.setText(outputFile.getAbsolutePath());
    }

    private void updateOutputFileName() {
        AudioConverter.OutputFormat format = (AudioConverter.OutputFormat) typeSpinner.getSelectedItem();
        // The null branch builds a default name the first time: a video named clip.mp4 gives clip_
        // followed by a time stamp and the format's extension, stored in the audio directory.
        if (outputFile == null) {
            File audioDir = StorageDirs.getAudiosDir(this);
            String fileName = new File(videoPath).getName();
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm");
            String time = dateFormat.format(new Date());
            // Only the part after the last dot of the video name is dropped, so a name like
            // a.b.mp4 keeps a.b.
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + "_"+time +  format.getExtension();
            } else {
                fileName = fileName +"_"+time +  format.getExtension();
            }
            String fullPath  =audioDir.getPath() + File.separator + fileName;

            // With convertedCount 2 the number is inserted just before the extension, e.g. clip_
            // plus the time stamp plus 2 and the extension.
            if (convertedCount > 0) {
                fileName = fileName.substring(0, fileName.lastIndexOf(".")) + convertedCount + format.getExtension();
                fullPath=audioDir.getPath() + File.separator + fileName;
            }
            outputFile = new File(fullPath);
        } else {
            // Once an output path exists, only its extension changes: everything after the last
            // dot of the full path is replaced with the selected format's extension.
            String outputFileName = outputFile.getAbsolutePath();
            String outputName = outputFileName.substring(0, outputFileName.lastIndexOf(".")) + format.getExtension();
            outputFile = new File(outputName);
        }
        fileNameText.setText(outputFile.getAbsolutePath());
    }


    /**
     * Handler that drives playback progress. It holds the activity only through a WeakReference,
     * so queued messages do not keep a finished activity alive. Any message whose what is not
     * UPDATE_TIME is treated as a progress tick; it reposts SHOW_PROGRESS, which removeMessages
     * cancels.
     */
    private static class PlaybackHandler extends Handler {
        private static final int SHOW_PROGRESS = 0x00000002;
        /**
         * UPDATE_TIME redraws the timeline; SHOW_PROGRESS is the value used by the activity to
         * start and cancel the progress loop.
         */
        private static final int UPDATE_TIME=0X00000001;
        private final WeakReference<VideoToAudioActivity> activityRef;

        PlaybackHandler(VideoToAudioActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            //更新播放位置
            if (msg.what!=UPDATE_TIME) {
                // Each tick updates the bar and checks the end of the range; at the end,
                // onPlaybackEnd pauses the player, so the isPlaying check below stops the loop.
                activityRef.get().notifyProgress(true);
                if (this.activityRef.get().mediaPlayer.isPlaying()) {
                    Message lastmsg = obtainMessage(SHOW_PROGRESS);
                    // Reposts itself every 10 ms while playing, which is what
                    // removeMessages(SHOW_PROGRESS) cancels elsewhere.
                    sendMessageDelayed(lastmsg, 10);
                }
            }else {
                activityRef.get().timeLineView.invalidate();
            }


        }
    }

}
