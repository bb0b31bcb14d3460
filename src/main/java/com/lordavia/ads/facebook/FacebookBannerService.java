package com.lordavia.ads.facebook;

import android.content.Context;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.lordavia.ads.AdLifecycle;
import com.lordavia.ads.BannerFactory;

/**
 * Serves Facebook banners: each one holds an AdView for this service's placement, sized from the
 * BannerSize, in a view that the screens drive through their lifecycle.
 */
public class FacebookBannerService implements BannerFactory {
    private String placementId;

    public FacebookBannerService(String placementId) {
        this.placementId = placementId;
    }

    /**
     * The id a caller hands in is an AdMob unit's, so the banner takes this service's Facebook
     * placement.
     */
    @Override
    public AdLifecycle createBanner(Context context, BannerSize bannerSize, String adMobId) {
        // A new AdView is created for each banner, so each banner loads and is destroyed on its
        // own.
        final AdView adView = new AdView(context, placementId, adSize(bannerSize));
        AdLifecycle banner = new AdLifecycle(context) {
            @Override
            public void loadAd() {
                adView.loadAd();
            }

            // A Facebook banner has no pause or resume of its own.
            @Override
            public void resume() {
            }

            @Override
            public void pause() {
            }

            @Override
            public void destroy() {
                // Call destroy when the host page goes away, so the AdView is released.
                adView.destroy();
            }
        };
        // The AdView is the banner's only child, so it is laid out inside the banner.
        banner.addView(adView);
        return banner;
    }

    /**
     * Facebook banners come in three heights; each size takes the nearest one.
     */
    private static AdSize adSize(BannerSize bannerSize) {
        // A null size throws NullPointerException from the switch. BANNER and any other unlisted
        // size take the 50 height.
        switch (bannerSize) {
            case LARGE_BANNER:
            case LEADERBOARD:
                return AdSize.BANNER_HEIGHT_90;
            case MEDIUM_RECTANGLE:
                return AdSize.RECTANGLE_HEIGHT_250;
            default:
                return AdSize.BANNER_HEIGHT_50;
        }
    }
}
