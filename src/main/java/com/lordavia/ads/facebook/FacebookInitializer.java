/*
 * Starts the Audience Network SDK and sets a static, process-wide flag that the native ad service
 * checks before loading; isEnabled reports it, and nothing here clears it.
 */
package com.lordavia.ads.facebook;

import android.app.Application;

import com.facebook.ads.AudienceNetworkAds;
import com.lordavia.ads.AdConfig;

/**
 * 初始化Facebook广告SDK
 *
 */
public class FacebookInitializer implements AdConfig {
    public static boolean initialized = false;

    public FacebookInitializer(Application application, Boolean test) {
        AudienceNetworkAds.initialize(application);
        initialized = true;
    }

    @Override
    public boolean isEnabled() {
        return initialized;
    }
}
