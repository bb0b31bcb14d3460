/*
 * Robolectric tests of VideoSelectActivity against a MediaStore cursor of two videos: one in DCIM,
 * and one in the app's own Output_video folder inside its videos folder. By default only the DCIM
 * video is listed, and the "videotoaudio" extra lists both. The grid has a header ad and a footer
 * that opens the system picker. A tap, or a pick from the picker, finishes the activity with
 * RESULT_OK and the path in "intent_videopath"; a file whose metadata cannot be read gives a
 * toast, and the activity stays open.
 */
package com.lordavia.videoformatconversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.lordavia.TestSupport;
import com.lordavia.shortvideoeditor.R;
import com.lordavia.videoformatconversion.util.StorageDirs;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Job 8: the device's videos in a grid, the system picker, and the chosen path handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class VideoSelectActivityTest {
    private String outputVideo;
    /**
     * Kept so that tests can check the activity closed the cursor after reading it.
     */
    private android.database.Cursor stored;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        outputVideo = StorageDirs.getVideosDir(RuntimeEnvironment.getApplication()) + "/Output_video/out.mp4";
        // Durations are in milliseconds: 65000 ms is 1 min 5 s, shown as "00:01:05" at 267.
        org.robolectric.fakes.BaseCursor rows = TestSupport.rows(new String[]{MediaStore.Video.Media.DATA, MediaStore.Video.Media._ID, MediaStore.Video.Media.DURATION},
                new Object[]{"/sdcard/DCIM/one.mp4", "1", "65000"}, new Object[]{outputVideo, "2", "3000"});
        stored = rows;
        // The activity's query on the external video Uri receives this same cursor.
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, rows);
    }

    private GridViewWithHeaderAndFooter grid(Activity activity, int count) throws Exception {
        GridViewWithHeaderAndFooter grid = activity.findViewById(R.id.gridview_media_video);
        // getOriginalAdapter counts videos without the header and footer; the child check waits
        // for layout so that clicks reach real views.
        TestSupport.waitUntil(() -> grid.getOriginalAdapter().getCount() == count && grid.getChildCount() > 0);
        return grid;
    }

    /** Taps the first video, which follows the header ad's row. */
    private static void tapFirst(GridViewWithHeaderAndFooter grid) {
        // The header takes a whole row of numColumns cells in the wrapped adapter; one header and
        // three columns, for example, would put the first video at position 3.
        grid.performItemClick(null, grid.getHeaderViewCount() * grid.getNumColumns(), 0);
    }

    @Test
    public void listsTheStoresVideosButNotTheAppsOutputAndReturnsTheTappedOne() throws Exception {
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        // One item: the app's own output video is left out of the default listing.
        GridViewWithHeaderAndFooter grid = grid(activity, 1);
        assertTrue("the query is closed once read", stored.isClosed());
        assertEquals("the header ad", 1, grid.getHeaderViewCount());
        ListAdapter adapter = grid.getOriginalAdapter();
        assertEquals("/sdcard/DCIM/one.mp4", ((com.lordavia.videoformatconversion.model.VideoInfo) adapter.getItem(0)).getFilePath());
        assertEquals("00:01:05", ((TextView) adapter.getView(0, null, grid).findViewById(R.id.tv_duration)).getText().toString());

        tapFirst(grid);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/DCIM/one.mp4", shadowOf(activity).getResultIntent().getStringExtra("intent_videopath"));
    }

    @Test
    public void videoToAudioListsThemAll() throws Exception {
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class,
                new Intent().putExtra("videotoaudio", true)).setup().get();
        grid(activity, 2);
        assertTrue("the query is closed once read", stored.isClosed());
    }

    @Test
    public void anUnreadableFileIsRefusedAndTheScreenStays() throws Exception {
        // Makes MediaMetadataRetriever throw IllegalArgumentException when its data source is set
        // to the DCIM video, so the tap fails.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource("/sdcard/DCIM/one.mp4"), new IllegalArgumentException());
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        tapFirst(grid(activity, 1));
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.movieopenfailed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFooterOpensThePickerAndThePickedUriComesBackAsAPath() throws Exception {
        VideoSelectActivity activity = Robolectric.buildActivity(VideoSelectActivity.class).setup().get();
        GridViewWithHeaderAndFooter grid = grid(activity, 1);
        assertEquals(1, grid.getFooterViewCount());
        java.util.ArrayList<android.view.View> footer = new java.util.ArrayList<>();
        // The footer is found by its more_videos text.
        grid.findViewsWithText(footer, activity.getString(R.string.more_videos), android.view.View.FIND_VIEWS_WITH_TEXT);
        footer.get(0).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("video/*", picker.getType());

        Uri picked = Uri.parse("content://media/external/video/media/7");
        // The picked content Uri resolves to a file path through this cursor's DATA column.
        shadowOf(activity.getContentResolver()).setCursor(picked,
                TestSupport.rows(new String[]{MediaStore.Video.Media.DATA}, new Object[]{"/sdcard/Movies/picked.mp4"}));
        // Delivers the picker's result to the activity as if the user had chosen the Uri.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("/sdcard/Movies/picked.mp4", shadowOf(activity).getResultIntent().getStringExtra("intent_videopath"));
    }
}
