/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not
 * rebuilt here: only the members this app calls, no network; loads report onAdLoaded on the main
 * looper with an ad whose advertiser name is its placement id.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

import java.util.List;

public class NativeBannerAd extends NativeAdBase {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * iconView stays empty here; the SDK fills it.
     */
    public void registerViewForInteraction(View adView, MediaView iconView, List<View> clickableViews) {
        registeredViews.clear();
        registeredViews.addAll(clickableViews);
    }
}
