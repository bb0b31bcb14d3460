/*
 * Robolectric tests that starting the application brings up the ad SDK and its native ad places.
 * The first test polls the log file under the "logs" storage folder, idling the main looper
 * between reads, until the ready line appears. It then checks the order of the service creation
 * lines and that the SDK holds the application. The other tests check that a service reporting
 * ready twice notifies once, and that the exit-place ad reaches the listener asynchronously,
 * inside a layout with the ad choices container.
 */
package com.adsdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.b.a.network.FileUtils;
import com.lordavia.TestSupport;
import com.lordavia.ads.NativeAdService;
import com.lordavia.common.MyApp;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.shortvideoeditor.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1's process half and job 18: MyApp starts the ad SDK and registers the native ad places. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkStartTest {

    @Test
    public void processStartStartsServicesInOrderAndReportsReady() throws Exception {
        MyApp app = (MyApp) RuntimeEnvironment.getApplication();
        File log = new File(FileUtils.getStorageDir(app, "logs"), "wallF.log");
        String text = "";
        // Up to 200 rounds of 20 ms sleep plus a looper idle, so posted startup work on the main
        // thread keeps running.
        for (int i = 0; i < 200 && !text.contains("WallF is ready!"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            text = new String(Files.readAllBytes(log.toPath()));
        }
        assertTrue(text, text.contains("WallF is ready!"));
        // lastIndexOf compares the most recent occurrence of each line in the log.
        int download = text.lastIndexOf("Create Service DOWNLOAD_SERVICE");
        int preference = text.lastIndexOf("Create Service PREFERENCE_SERVICE");
        assertTrue(text, download >= 0 && download < preference);
        assertTrue(text, preference < text.lastIndexOf("WallF is ready!"));
        assertEquals(app, AdSdkManager.getInstance().getApplication());
    }

    @Test
    public void aServiceReportedReadyTwiceIsHeardOnce() {
        int[] heard = {0};
        com.adsdk.core.services.ManagedService service = new com.adsdk.core.services.ManagedService(RuntimeEnvironment.getApplication(), null) {
        };
        // The second setReady(true) must not reach the listener again; idling runs anything posted
        // to the main looper before the count is checked.
        service.setInitListener(ready -> heard[0]++);
        service.setReady(true);
        service.setReady(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, heard[0]);
    }

    @Test
    public void exitPlaceAdArrivesInItsLayout() throws Exception {
        TestSupport.freshProcess();
        final View[] delivered = new View[1];
        assertNotNull(NativeAdManager.exitAd);
        View now = NativeAdManager.getInstance().createView(NativeAdManager.exitAd, new NativeAdService.AdViewListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public boolean isViewValid(View view) {
                delivered[0] = view;
                return true;
            }
        });
        // createView returns null at once. The view comes later through isViewValid, after the
        // main looper is idled.
        assertEquals(null, now);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(delivered[0]);
        assertNotNull(delivered[0].findViewById(R.id.ad_choices_container));
    }
}
