/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not
 * rebuilt here: only the members this app calls, no network; loads report onAdLoaded on the main
 * looper with an ad whose advertiser name is its placement id.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class AdOptionsView extends LinearLayout {
    /**
     * Draws nothing, unlike the SDK's view, which shows the AdChoices icon.
     */
    public AdOptionsView(Context context, NativeAdBase ad, ViewGroup adLayout) {
        super(context);
    }
}
