/*
 * Drives the home screen, MainActivity, under Robolectric. Each test starts from a fresh process
 * with storage write granted, taps tiles with real touch events, and checks the intents the
 * activity starts, the results it handles and the dialogs it shows. The tap, tapForResult and back
 * helpers wrap the input and looper steps. Each test then follows one user path: the library,
 * editing and audio conversion through the video picker, camera capture recorded in the media
 * store, the settings page, and the rate-or-exit dialog on back. Started intents come from
 * Robolectric's shadow queue, so a test must take each one it expects in order.
 */
package com.lordavia.videoedit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.TestSupport;
import com.lordavia.common.act.SettingActivity;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.VideoListActivity;
import com.lordavia.videoformatconversion.VideoSelectActivity;
import com.lordavia.videoformatconversion.util.StorageDirs;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

/** Jobs 1 (the home screen), 13, 15, 16 and 20. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Rebuilt before every test, so no test sees another test's screen.
     */
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Clears singletons left by the previous test's application before the activity is built.
        TestSupport.freshProcess();
        // Granted before the activity is built, so it starts with storage write access.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A finger on a tile: it shrinks, grows back and then opens its screen. */
    private Intent tap(int tile) {
        // Touch down at (5,5) and up 60 ms later at the same point, dispatched straight to the
        // tile so its own touch handling runs.
        View view = activity.findViewById(tile);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, 5, 5, 0));
        // Advancing the fake clock by 200 ms lets the tile's delayed open run.
        // peekNextStartedActivity leaves the intent in the queue.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return shadowOf(activity).peekNextStartedActivity();
    }

    /**
     * Taps the tile, then removes its started-for-result record from the queue. The peek inside
     * tap is what leaves that record here.
     */
    private ShadowActivity.IntentForResult tapForResult(int tile) {
        tap(tile);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void theHomeScreenShowsItsTilesAndTheLibraryTileOpensTheLibrary() {
        // Each of the four tiles must be visible and contain at least one child view.
        for (int tile : new int[]{R.id.rl_main_camera, R.id.rl_main_library, R.id.rl_main_videoedit, R.id.rl_main_videotoaudio}) {
            assertEquals(View.VISIBLE, activity.findViewById(tile).getVisibility());
            assertTrue(((ViewGroup) activity.findViewById(tile)).getChildCount() > 0);
        }
        assertEquals(VideoListActivity.class.getName(), tap(R.id.rl_main_library).getComponent().getClassName());
        ArrayList<View> banner = new ArrayList<>();
        // The banner is found by its placement text and must be shown. get(0) throws if no view
        // has that text.
        activity.findViewById(R.id.lvAds).findViewsWithText(banner, "YOUR_FACEBOOK_PLACEMENT_ID_BANNER", View.FIND_VIEWS_WITH_TEXT);
        assertTrue("the banner", banner.get(0).isShown());
    }

    @Test
    public void videoEditAndVideoToAudioChooseAVideoThenOpenTheirScreen() {
        // The picker opens for a result, and the result is fed back with the path under
        // "intent_videopath". The editor must then receive that path under "filepath_edit".
        ShadowActivity.IntentForResult choose = tapForResult(R.id.rl_main_videoedit);
        assertEquals(VideoSelectActivity.class.getName(), choose.intent.getComponent().getClassName());
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("intent_videopath", "/v/a.mp4"));
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("/v/a.mp4", edit.getStringExtra("filepath_edit"));

        choose = tapForResult(R.id.rl_main_videotoaudio);
        // Audio conversion uses the same picker, told apart by the "videotoaudio" extra.
        assertTrue(choose.intent.getBooleanExtra("videotoaudio", false));
        shadowOf(activity).receiveResult(choose.intent, Activity.RESULT_OK, new Intent().putExtra("intent_videopath", "/v/b.mp4"));
        Intent convert = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoToAudioActivity.class.getName(), convert.getComponent().getClassName());
        assertEquals("/v/b.mp4", convert.getStringExtra("intent_convertvideopath"));
    }

    @Test
    public void theCameraCapturesIntoTheAppsFolderRecordsTheVideoAndEditsIt() {
        ShadowActivity.IntentForResult capture = tapForResult(R.id.rl_main_camera);
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.getAction());
        // The output Uri must use the app's FileProvider authority. The expected file is the Uri's
        // last segment under Temp_video in the app's videos folder.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.lordavia.shortvideoeditor.fileprovider", output.getAuthority());
        String path = StorageDirs.getVideosDir(activity) + "/Temp_video/" + output.getLastPathSegment();
        // Registers 640 by 360 pixels and 5000 ms for that path, so the media store row can carry
        // size and length.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(path), MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");

        // A null result intent is passed, because the capture writes to the EXTRA_OUTPUT file.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        android.content.ContentValues row = shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(path, row.getAsString(MediaStore.MediaColumns.DATA));
        // DATE_ADDED must be in seconds, so current millis divided by 1000 must match it within
        // 60.
        assertEquals("the store's dates are in seconds", System.currentTimeMillis() / 1000,
                row.getAsLong(MediaStore.MediaColumns.DATE_ADDED), 60);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(path, edit.getStringExtra("filepath_edit"));

        // a capture whose size and length can't be read is recorded without them
        capture = tapForResult(R.id.rl_main_camera);
        // Metadata was registered only for the first capture's path, so this insert is expected to
        // lack a width. The editor must still open.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        row = shadowOf(activity.getContentResolver()).getInsertStatements().get(1).getContentValues();
        assertFalse(row.containsKey(MediaStore.MediaColumns.WIDTH));
        assertEquals(VideoEditActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void moreOpensSettingsWhoseRowsStartTheirIntents() {
        // clickMenuItem calls the options-menu handler for the item directly.
        shadowOf(activity).clickMenuItem(R.id.action_more);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());

        // A separate settings activity is built, because the started intent is only recorded,
        // never launched.
        SettingActivity page = Robolectric.buildActivity(SettingActivity.class).setup().get();
        page.findViewById(R.id.tv_rate).performClick();
        // The rate row must open a link ending with "id=" and the app's package name.
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().endsWith("id=" + page.getPackageName()));
        page.findViewById(R.id.tv_share).performClick();
        // Share must open a chooser whose inner intent's text contains the package name.
        Intent share = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .contains(page.getPackageName()));
        page.findViewById(R.id.tv_more_apps).performClick();
        assertTrue(shadowOf(page).getNextStartedActivity().getData().toString().contains("pub:"));
        // Idling lets the settings page's ad load into lvAds before its children are counted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the settings ad", 1, ((ViewGroup) page.findViewById(R.id.lvAds)).getChildCount());
    }

    private Dialog back() {
        // onKeyDown is called directly, then the looper runs so the dialog is showing before it is
        // read.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void backAsksToRateOrExitAndOnceRatedExitsWithTheExitAd() {
        Dialog dialog = back();
        // Before the app is rated, the dialog shows the rate button. Clicking it stores
        // KEY_IS_COMMENTED, starts a VIEW intent and leaves the activity open.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_sure).getVisibility());
        dialog.findViewById(R.id.btn_sure).performClick();
        assertTrue(activity.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE).getBoolean("KEY_IS_COMMENTED", false));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(activity.isFinishing());

        dialog = back();
        // Once rated, the rate button is gone, and after idling the dialog's lvAds holds exactly
        // one ad view.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_sure).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the exit ad", 1, ((ViewGroup) dialog.findViewById(R.id.lvAds)).getChildCount());
        // In this dialog, cancel is the exit button, so clicking it finishes the activity.
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAudioCutScreenOpens() {
        // Only checks that the audio cut screen gets through setup without finishing and is on
        // screen.
        AudioCutActivity cut = Robolectric.buildActivity(AudioCutActivity.class).setup().get();
        assertFalse(cut.isFinishing());
        assertTrue(cut.getWindow().getDecorView().isShown());
    }
}
