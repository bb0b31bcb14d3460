package com.lordavia.ads.facebook;

import android.app.Activity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.lordavia.ads.AdLog;
import com.lordavia.ads.FullScreenAd;

/**
 * Serves the Facebook full-screen ad: each load creates an InterstitialAd for this service's
 * placement and shows it as soon as it has loaded.
 */
public class FacebookInterstitialService implements FullScreenAd {
    private String placementId;
    /**
     * Only one ad is held at a time. Each load replaces it, and destroyAd clears it.
     */
    private InterstitialAd interstitialAd;

    public FacebookInterstitialService(String placementId) {
        this.placementId = placementId;
    }

    @Override
    public void loadAd(Activity activity) {
        // An ad still waiting from an earlier load is dropped, so only one is ever shown.
        destroyAd(activity);
        // A new InterstitialAd is created for each load, because the previous one was destroyed
        // just above.
        interstitialAd = new InterstitialAd(activity, placementId);
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                // An error is only logged. The field keeps the unloaded ad, so the next showAd
                // loads again.
                AdLog.warn("interstitial onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                ((InterstitialAd) ad).show();
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                AdLog.info("FacebookInterstitial", "onInterstitialDisplayed " + placementId);
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }
        });
        interstitialAd.loadAd();
    }

    /**
     * InterstitialAdBase.AdListener declares nothing to report to, so this is a plain load.
     */
    @Override
    public void loadAdWithListener(Activity activity, AdListener listener) {
        loadAd(activity);
    }

    /**
     * Shows the loaded ad; with none loaded, one is loaded and shown as soon as it arrives.
     */
    @Override
    public void showAd(Activity activity) {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            loadAd(activity);
        }
    }

    @Override
    public void destroyAd(Activity activity) {
        if (interstitialAd != null) {
            interstitialAd.destroy();
            // Set to null so showAd never asks a destroyed ad whether it has loaded.
            interstitialAd = null;
        }
    }

    /**
     * A Facebook full-screen ad has nothing to resume.
     */
    @Override
    public void resumeAd(Activity activity) {
    }
}
