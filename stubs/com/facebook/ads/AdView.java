/*
 * Stand-in for the Facebook Audience Network SDK (com.facebook.ads), an ad service that is not
 * rebuilt here: only the members this app calls, no network; loads report onAdLoaded on the main
 * looper with an ad whose advertiser name is its placement id.
 */
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

/** A banner: once loaded, a plain view titled with its placement id, as tall as its size. */
public class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private final AdSize adSize;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        this.adSize = adSize;
    }

    /**
     * Shows a gray placeholder titled with the placement id, AdSize dp tall, with no network
     * request, unlike the SDK.
     */
    @Override
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                TextView title = new TextView(getContext());
                title.setText(placementId);
                title.setGravity(Gravity.CENTER);
                title.setTextColor(Color.BLACK);
                title.setBackgroundColor(Color.LTGRAY);
                removeAllViews();
                addView(title, new LayoutParams(LayoutParams.MATCH_PARENT,
                        (int) (adSize.getHeight() * getResources().getDisplayMetrics().density)));
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
