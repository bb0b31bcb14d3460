package com.lordavia.ads.util;

import android.app.Activity;

import com.lordavia.ads.BannerAd;
import com.lordavia.ads.model.AdRequest;

/**
 * A banner that can also run as a launch splash screen with request settings.
 */
public interface SplashAd extends BannerAd {
    void showSplash(Activity activity, BannerListener listener, AdRequest adRequest);
}
