/*
 * Robolectric tests of VideoListActivity, the list of saved files. Each test makes empty files in
 * the app's videos and audios folders, records them through VideoInfoDao, builds the activity and
 * checks the RecyclerView against those records: row order, a leading ad item, the player or share
 * screen a tap starts, files removed from disk by delete and delete-all, and rows bound again
 * after a refresh broadcast. The helper open waits for a given row count, and row finds a laid-out
 * row by its file path. The class-wide h1200dp screen is tall enough for every row to be laid out,
 * which open's child-count check needs.
 */
package com.lordavia.videoformatconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lordavia.TestSupport;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoedit.activity.AudioPlayerActivity;
import com.lordavia.videoedit.activity.VideoPlayerActivity;
import com.lordavia.videoformatconversion.db.VideoDbHelper;
import com.lordavia.videoformatconversion.model.VideoInfo;
import com.lordavia.videoformatconversion.model.VideoInfoDao;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2 to 5: the library lists, opens, shares and deletes the saved files. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VideoListActivityTest {
    /**
     * Empty files made anew by each setUp; the records point at their paths, and the delete test
     * checks whether they still exist on disk.
     */
    private File video;
    private File audio;
    private VideoInfoDao dao;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        video = new File(StorageDirs.getVideosDir(RuntimeEnvironment.getApplication()), "a.mp4");
        audio = new File(StorageDirs.getAudiosDir(RuntimeEnvironment.getApplication()), "b.mp3");
        // createNewFile returns false when the file already exists, so this fails if an earlier
        // test's file is still there; because of the &&, the audio file is not created when the
        // video file fails.
        assertTrue(video.createNewFile() && audio.createNewFile());
        dao = new VideoInfoDao(VideoDbHelper.getInstance(RuntimeEnvironment.getApplication()));
    }

    /**
     * Waits until the adapter count and the laid-out child count both equal rows, so every item,
     * the ad row included, is bound before a test looks up its views; two records give rows = 3.
     */
    private RecyclerView open(VideoListActivity activity, int rows) throws Exception {
        final RecyclerView list = activity.findViewById(R.id.recycle_gallery);
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    /**
     * Looks only at attached children, so it returns null for a row that is scrolled off or not
     * yet paged in; getItem gives null for the ad row, hence the null check before the path
     * compare.
     */
    private View row(RecyclerView list, String path) {
        for (int i = 0; i < list.getChildCount(); i++) {
            VideoInfo info = ((com.lordavia.videoformatconversion.adapter.GalleryAdapter) list.getAdapter())
                    .getItem(list.getChildAdapterPosition(list.getChildAt(i)));
            if (info != null && info.getFilePath().equals(path)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Checks the empty state with ads turned off, then checks two records with ads on.
     */
    @Test
    public void listsRowsNewestFirstWithAnAdRowAndShowsTheEmptyPictureWhenNone() throws Exception {
        // with ads removed, no ad row stands in for the rows
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", 0).edit()
                .putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        // With the remove-ad preference set to true, no records leaves the adapter with no items
        // at all.
        VideoListActivity empty = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        TestSupport.waitUntil(() -> true);
        assertEquals(0, ((RecyclerView) empty.findViewById(R.id.recycle_gallery)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.img_nopic).getVisibility());
        // Set back to false before the second activity is built, so that its list begins with the
        // ad item.
        RuntimeEnvironment.getApplication().getSharedPreferences("PRE_DEFAULT", 0).edit()
                .putBoolean("KEY_IS_BUY_REMOVE_AD", false).commit();

        dao.insertVideo(new VideoInfo(video.getPath(), "t1", "00:05"));
        dao.insertVideo(new VideoInfo(audio.getPath(), "t2", "00:07"));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // Two records plus the ad row make 3 items.
        RecyclerView list = open(activity, 3);
        com.lordavia.videoformatconversion.adapter.GalleryAdapter adapter =
                (com.lordavia.videoformatconversion.adapter.GalleryAdapter) list.getAdapter();
        assertNull("the preloaded native ad row", adapter.getItem(0));
        // Audio was inserted after video and comes first, at index 1, so the newest record leads.
        assertEquals(audio.getPath(), adapter.getItem(1).getFilePath());
        assertEquals(video.getPath(), adapter.getItem(2).getFilePath());
        // The time shown is the third argument given to VideoInfo, "00:07" for the audio record.
        assertEquals("00:07", ((TextView) row(list, audio.getPath()).findViewById(R.id.tv_gallery_time)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.img_nopic).getVisibility());
    }

    @Test
    public void tappingARowOpensItsPlayer() throws Exception {
        dao.insertVideo(new VideoInfo(video.getPath(), "t1", "00:05"));
        dao.insertVideo(new VideoInfo(audio.getPath(), "t2", "00:07"));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = open(activity, 3);

        row(list, video.getPath()).findViewById(R.id.rl_item).performClick();
        // getNextStartedActivity removes the intent it returns, so the call at 109 sees only the
        // audio row's intent.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A video row opens VideoPlayerActivity with the path in "filepath", while the audio row
        // below opens AudioPlayerActivity with "intent_audiopath".
        assertEquals(VideoPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(video.getPath(), started.getStringExtra("filepath"));

        row(list, audio.getPath()).findViewById(R.id.rl_item).performClick();
        started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AudioPlayerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(audio.getPath(), started.getStringExtra("intent_audiopath"));
    }

    @Test
    public void sharingARowStartsAChooserWithTheFilesUri() throws Exception {
        dao.insertVideo(new VideoInfo(video.getPath(), "t1", "00:05"));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        // One record plus the ad row makes 2 items.
        RecyclerView list = open(activity, 2);

        row(list, video.getPath()).findViewById(R.id.mbtn_recycle_item_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getType().startsWith("video/"));
        // The stream is a content Uri under the app's FileProvider authority; the test fixes only
        // the end of its path.
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lordavia.shortvideoeditor.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath(), uri.getPath().endsWith("/Videos/a.mp4"));
    }

    /** On a short screen, where delete-all comes before the later rows are paged in. */
    @Test
    @Config(qualifiers = "h470dp")
    public void deleteAfterConfirmingAndDeleteAllEmptyTheList() throws Exception {
        // Eight extra files alternate between video (even i) and audio (odd i); audio and video
        // are inserted last, so video is the newest of the ten records.
        java.util.List<File> files = new java.util.ArrayList<>();
        for (int i = 0; i < 8; i++) {
            files.add(i % 2 == 0 ? new File(video.getParent(), "c" + i + ".mp4") : new File(audio.getParent(), "c" + i + ".mp3"));
            assertTrue(files.get(i).createNewFile());
        }
        files.add(audio);
        files.add(video);
        for (File file : files) {
            dao.insertVideo(new VideoInfo(file.getPath(), "t", "00:01"));
        }
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        final RecyclerView list = activity.findViewById(R.id.recycle_gallery);
        // the preloaded ad row comes first and fills this screen
        TestSupport.waitUntil(() -> list.getAdapter().getItemCount() > 1);
        // The ad row fills the screen, so position 1, the video record, has to be scrolled into
        // view.
        list.scrollToPosition(1);
        TestSupport.waitUntil(() -> row(list, video.getPath()) != null);

        // Opens the confirm dialog for the video row, whose position changes before the deletion
        // is confirmed.
        row(list, video.getPath()).findViewById(R.id.mbtn_recycle_item_delete).performClick();
        // a reload while the dialog is open moves the rows down
        File newest = new File(video.getParent(), "d.mp4");
        assertTrue(newest.createNewFile());
        files.add(newest);
        // d.mp4 becomes the newest record, and after the reload it takes position 1, moving video
        // down one place.
        dao.insertVideo(new VideoInfo(newest.getPath(), "t", "00:01"));
        com.lordavia.common.AppBroadcasts.sendBroadcast(new Intent(com.lordavia.common.AppBroadcasts.ACTION_REFRESH_VIDEO));
        // Waiting for the new row makes sure the reload has been applied before OK is pressed.
        TestSupport.waitUntil(() -> row(list, newest.getPath()) != null);
        // The confirmed delete must still remove video, not whatever row now sits at its former
        // position.
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performClick();
        // Eleven records minus the deleted one leaves 10.
        TestSupport.waitUntil(() -> dao.queryAll().size() == 10 && row(list, video.getPath()) == null);
        assertFalse(video.exists());
        assertTrue(newest.exists() && audio.exists());
        // Ten records and the ad row would make 11 items, so fewer than 9 shows that later records
        // are not yet paged in, and delete-all must reach records that were never shown.
        assertTrue("some rows are not paged in yet", list.getAdapter().getItemCount() < 9);

        android.support.v7.widget.Toolbar toolbar = activity.findViewById(R.id.toolbar_gallery);
        TestSupport.waitUntil(() -> toolbar.getMenu().findItem(R.id.action_deleteall) != null);
        assertTrue(toolbar.getMenu().findItem(R.id.action_deleteall).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.action_deleteall, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.butOK).performClick();
        // The ad row may remain, so up to one item is allowed once the table is empty.
        TestSupport.waitUntil(() -> dao.queryAll().isEmpty() && list.getAdapter().getItemCount() <= 1);
        // Every file is gone from disk, including d.mp4 and the rows that were never paged in.
        for (File file : files) {
            assertFalse(file.getName(), file.exists());
        }
    }

    @Test
    public void aReloadedListShowsThePlayIconOnVideoRowsAndTheMusicIconOnAudioRows() throws Exception {
        dao.insertVideo(new VideoInfo(video.getPath(), "t1", "00:05"));
        dao.insertVideo(new VideoInfo(audio.getPath(), "t2", "00:07"));
        VideoListActivity activity = Robolectric.buildActivity(VideoListActivity.class).setup().get();
        RecyclerView list = open(activity, 3);
        File newest = new File(video.getParent(), "c.mp4");
        assertTrue(newest.createNewFile());
        dao.insertVideo(new VideoInfo(newest.getPath(), "t3", "00:03"));
        // c.mp4 becomes the newest record, so each older row moves down one position.
        com.lordavia.common.AppBroadcasts.sendBroadcast(new Intent(com.lordavia.common.AppBroadcasts.ACTION_REFRESH_VIDEO));
        // each row bound again: it shows its own length, not what it held before the reload
        String[][] lengths = {{newest.getPath(), "00:03"}, {video.getPath(), "00:05"}, {audio.getPath(), "00:07"}};
        // Each row's time must match its own record; a row left bound to its old position would
        // show the time of the record that was there before.
        TestSupport.waitUntil(() -> java.util.Arrays.stream(lengths).allMatch(shown -> row(list, shown[0]) != null
                && ((TextView) row(list, shown[0]).findViewById(R.id.tv_gallery_time)).getText().toString().equals(shown[1])));

        for (File file : new File[]{newest, video, audio}) {
            android.widget.ImageView icon = row(list, file.getPath()).findViewById(R.id.img_play);
            // .mp4 rows expect R.drawable.play and the mp3 row expects R.drawable.music_play,
            // compared by the resource id the drawable was created from; the file name serves as
            // the failure message.
            assertEquals(file.getName(), file.getName().endsWith("mp4") ? R.drawable.play : R.drawable.music_play,
                    shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
