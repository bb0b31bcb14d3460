/*
 * Checks the ad rules through their public entry points. It covers how AdCacheEntry compares
 * entries and ages their stored view, and that the native ad manager and banner provider return
 * null while ad removal is bought or a no-ad window is open. It also checks that one Facebook
 * native service serves two pending entries separately, and that opening the settings page shows a
 * full-screen ad every twelfth time. Preferences are written to the "PRE_DEFAULT" file with the
 * keys the code reads, and full-screen ads are counted from log lines under one tag.
 */
package com.lordavia.common.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;

import com.lordavia.ads.BannerFactory;
import com.lordavia.ads.NativeAdService;
import com.lordavia.ads.model.AdCacheEntry;
import com.lordavia.common.MyApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {

    @Test
    public void cacheEntryEqualityAndViewExpiry() {
        // Two entries with the same placement and type are equal until a slot is set on one. A
        // different type makes them differ as well.
        AdCacheEntry a = new AdCacheEntry("p", AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL);
        AdCacheEntry b = new AdCacheEntry("p", AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL);
        assertEquals(a, b);
        b.setSlot(7);
        assertNotEquals(a, b);
        assertNotEquals(a, new AdCacheEntry("p", AdCacheEntry.AdType.TYPE_FACEBOOK_ALL));

        // takeView hands the stored view out once; the second call returns null.
        View view = new View(MyApp.getContext());
        a.setView(view);
        assertSame(view, a.takeView());
        assertNull("a view is handed out once", a.takeView());
        // The view is back-dated by 31 minutes, past the Facebook limit named in the assertion, so
        // takeView drops it.
        a.setViewWithTimestamp(view, System.currentTimeMillis() - 31 * 60 * 1000);
        assertNull("facebook views expire after 30 minutes", a.takeView());
        // A non-Facebook type keeps a 31-minute-old view but drops one at 60 minutes, so its limit
        // lies between those two ages.
        AdCacheEntry other = new AdCacheEntry("p", AdCacheEntry.AdType.TYPE_BAIDU_BIG);
        other.setViewWithTimestamp(view, System.currentTimeMillis() - 31 * 60 * 1000);
        assertSame(view, other.takeView());
        other.setViewWithTimestamp(view, System.currentTimeMillis() - 60 * 60 * 1000);
        assertNull("other views expire after 59 minutes", other.takeView());
    }

    @Test
    public void noAdWhileRemovalIsBoughtOrTheNoAdWindowIsOpen() {
        // A one-element array lets the anonymous listener set it. It stays false only if neither
        // callback is ever called.
        final boolean[] asked = {false};
        NativeAdService.AdViewListener listener = new NativeAdService.AdViewListener() {
            @Override
            public void onAdLoaded() {
                asked[0] = true;
            }

            @Override
            public boolean isViewValid(View view) {
                asked[0] = true;
                return true;
            }
        };
        Context context = MyApp.getContext();
        android.content.SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);

        // commit, not apply, so the flag is stored before the managers read it on the next lines.
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", true).commit();
        assertNull(NativeAdManager.getInstance().createView(NativeAdManager.exitAd, listener));
        assertNull(BannerAdProvider.getInstance().createBanner(context, BannerFactory.BannerSize.BANNER, ""));

        // Removal is off again, but a no-ad expiry one minute ahead must still block both kinds of
        // ad.
        prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", false)
                .putLong("KEY_NO_AD_EXPIRE", System.currentTimeMillis() + 60000).commit();
        assertNull(NativeAdManager.getInstance().createView(NativeAdManager.exitAd, listener));
        assertNull(BannerAdProvider.getInstance().createBanner(context, BannerFactory.BannerSize.BANNER, ""));
        // Idling gives any load posted to the main thread the chance to call the listener before
        // the flag is checked.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("no ad was asked for", false, asked[0]);
    }

    @Test
    public void twoPlacesLoadingTogetherEachGetTheirOwnAd() {
        // Both entries are preloaded before the looper runs, so two requests are outstanding at
        // once. The TextView each entry receives must carry its own placement name, not the
        // other's.
        com.lordavia.ads.facebook.FacebookNativeAdService service = new com.lordavia.ads.facebook.FacebookNativeAdService(false, MyApp.getContext());
        AdCacheEntry first = new AdCacheEntry("first", AdCacheEntry.AdType.TYPE_FACEBOOK_TEMPLATE_50);
        AdCacheEntry second = new AdCacheEntry("second", AdCacheEntry.AdType.TYPE_FACEBOOK_TEMPLATE_120);
        service.preload(first);
        service.preload(second);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("first", ((android.widget.TextView) first.takeView()).getText().toString());
        assertEquals("second", ((android.widget.TextView) second.takeView()).getText().toString());
    }

    private static long fullScreenAdsShown() {
        // ShadowLog keeps every line logged during the test, so this count is cumulative across
        // pages.
        return org.robolectric.shadows.ShadowLog.getLogsForTag("FacebookInterstitial").size();
    }

    /** Job 17: every 12th page shows the full-screen ad, none while ads are removed (pages 13 to 24). */
    @Test
    public void everyTwelfthPageShowsTheFullScreenAdAndNoneWhileAdsAreRemoved() throws Exception {
        // Drops singletons left by earlier tests so their ad state does not carry into the count.
        com.lordavia.TestSupport.freshProcess();
        org.junit.Assert.assertTrue("the started SDK turns the ad switch on", AdDelegate.getInstance().isEnabled());
        android.content.SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        // Expected counts by page: pages 1 to 11 show 0 ads, and page 12 shows the first. Pages 13
        // to 35 stay at 1, and page 36 shows the second. Pages 13 to 24 still count toward the
        // period, since the second ad comes at 36 and not 48.
        for (int page = 1; page <= 36; page++) {
            // Removal is on exactly for pages 13 to 24, so page 24, a multiple of 12, shows no ad.
            prefs.edit().putBoolean("KEY_IS_BUY_REMOVE_AD", page > 12 && page <= 24).commit();
            // Each opening builds a new settings activity and runs its whole startup with setup().
            org.robolectric.Robolectric.buildActivity(com.lordavia.common.act.SettingActivity.class).setup();
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
            assertEquals("page " + page, page < 12 ? 0 : page < 36 ? 1 : 2, fullScreenAdsShown());
        }
    }
}
