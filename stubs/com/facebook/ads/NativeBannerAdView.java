/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not
 * rebuilt here: only the members this app calls, no network; loads report onAdLoaded on the main
 * looper with an ad whose advertiser name is its placement id.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

public class NativeBannerAdView {
    public enum Type {
        HEIGHT_50, HEIGHT_100, HEIGHT_120
    }

    /** A plain view titled with the ad's advertiser name. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        // Ignores type, which sizes the SDK's template.
        TextView view = new TextView(context);
        view.setText(ad.getAdvertiserName());
        return view;
    }
}
