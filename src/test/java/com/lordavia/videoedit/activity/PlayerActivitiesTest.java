/*
 * Covers the video and audio player screens using real files in the app's storage folders,
 * matching database rows and Robolectric media info. Each of the first two tests saves one item
 * and opens the library so its list holds that item plus an ad row. It then drives the player
 * through play, pause, seek, share and delete. Deleting must remove the row and the file, and
 * shrink the still-open library list to the ad row alone. The last test makes loading fail and
 * expects the audio player to close with a message.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.lordavia.TestSupport;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.VideoListActivity;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Jobs 6 and 7: the video and audio players play, pause, seek, share and delete. */
@RunWith(RobolectricTestRunner.class)
public class PlayerActivitiesTest {
    /**
     * Built after freshProcess, so it wraps the database helper of this test's application.
     */
    private VideoInfoDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        dao = new VideoInfoDao(VideoDbHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Creates an empty file and registers a 10000 ms duration for its path with no preparation
     * delay. It then inserts a row whose length text is "00:10", so the library lists the file.
     */
    private File savedFile(File dir, String name) throws Exception {
        File file = new File(dir, name);
        // createNewFile returns false if the file already exists, which fails the test here.
        assertTrue(file.createNewFile());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        dao.insertVideo(new VideoInfo(file.getPath(), "t", "00:10"));
        return file;
    }

    /**
     * Returns the resource id the ImageView's current drawable came from, which tells the play and
     * pause icons apart.
     */
    private int imageOf(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    /** Deleting in a player removes the row and the file, and the open library reloads. */
    private void assertDeleted(File file, RecyclerView library) throws Exception {
        // The DAO must have no rows left and the file must be gone.
        assertTrue(dao.queryAll().isEmpty());
        assertFalse(file.exists());
        // The library's reload is not immediate, so the test polls until only the ad row remains.
        TestSupport.waitUntil(() -> library.getAdapter().getItemCount() == 1); // the ad row alone
    }

    @Test
    public void videoPlayerPlaysPausesSeeksTogglesControlsAndDeletes() throws Exception {
        File video = savedFile(StorageDirs.getVideosDir(RuntimeEnvironment.getApplication()), "v.mp4");
        VideoListActivity library = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recycle_gallery);
        // The expected two rows are the saved video and the ad row.
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        VideoPlayerActivity activity = Robolectric.buildActivity(VideoPlayerActivity.class,
                new Intent().putExtra("filepath", video.getPath())).setup().get();
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // A separate player with the same source is prepared and handed to the prepared listener
        // by hand. The activity is expected to start it and show its 10 s length as "00:10".
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        shadowOf(videoView).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.tvEndTime)).getText().toString());

        View play = activity.findViewById(R.id.ivPlay);
        // Clicking play must start the video and switch the icon to the pause drawable.
        play.performClick();
        assertTrue(videoView.isPlaying());
        assertEquals(R.drawable.pause, imageOf(play));
        // After 2.5 s of fake time while playing, the bottom controls must be hidden; a touch-up
        // on the video must show them again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("controls hide while playing", View.GONE, activity.findViewById(R.id.llBottomControlView).getVisibility());
        long now = SystemClock.uptimeMillis();
        videoView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.llBottomControlView).getVisibility());

        SeekBar seekBar = activity.findViewById(R.id.sbProgress);
        // fromUser is true, as if the user dragged the bar, so the video must seek to 4000 ms.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4000, true);
        assertEquals(4000, videoView.getCurrentPosition());
        // A second click pauses, and the icon switches back to the play drawable.
        play.performClick();
        assertFalse(videoView.isPlaying());
        assertEquals(R.drawable.play, imageOf(play));

        activity.findViewById(R.id.butShare).performClick();
        // Share must start a chooser, not a direct send.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        // Delete finishes the player at once; the row, the file and the library list are checked
        // afterwards.
        activity.findViewById(R.id.butDelete).performClick();
        assertTrue(activity.isFinishing());
        assertDeleted(video, list);
    }

    @Test
    public void audioPlayerPlaysAnimatedPausesSeeksSharesAndDeletes() throws Exception {
        File audio = savedFile(StorageDirs.getAudiosDir(RuntimeEnvironment.getApplication()), "a.mp3");
        VideoListActivity library = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = library.findViewById(R.id.recycle_gallery);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == 2);

        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("intent_audiopath", audio.getPath())).setup().get();
        ImageView play = activity.findViewById(R.id.ivPlay);
        // Idling runs the prepare step. After it, the icon is the animated music drawable and its
        // animation is running.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("playing once prepared", R.drawable.flash_music_player, imageOf(play));
        assertTrue(((AnimationDrawable) play.getDrawable()).isRunning());

        SeekBar seekBar = activity.findViewById(R.id.sbProgress);
        // The seek bar's maximum equals the 10000 ms registered for the file.
        assertEquals(10000, seekBar.getMax());
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 3000, true);
        // Half a second of fake time lets the progress text update, showing 3000 ms as "00:03".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("00:03", ((TextView) activity.findViewById(R.id.tvStartTime)).getText().toString());
        assertEquals("00:10", ((TextView) activity.findViewById(R.id.tvEndTime)).getText().toString());

        // Clicking while playing pauses and switches the icon to the play drawable.
        play.performClick();
        assertEquals(R.drawable.play, imageOf(play));

        activity.findViewById(R.id.butShare).performClick();
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("audio/*", send.getType());

        activity.findViewById(R.id.butDelete).performClick();
        assertTrue(activity.isFinishing());
        assertDeleted(audio, list);
    }

    @Test
    public void anAudioThatCantBeLoadedClosesThePlayerWithAMessage() {
        // The file is never created, and the media player shadow throws IOException when this path
        // is loaded.
        String path = new File(StorageDirs.getAudiosDir(RuntimeEnvironment.getApplication()), "gone.mp3").getPath();
        ShadowMediaPlayer.addException(DataSource.toDataSource(path), new java.io.IOException("no such file"));
        // Only create() runs, so the player must finish itself and show the failure toast during
        // creation.
        AudioPlayerActivity activity = Robolectric.buildActivity(AudioPlayerActivity.class,
                new Intent().putExtra("intent_audiopath", path)).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.audioopenfailed), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
