/*
 * Full-screen ad tied to an activity: load it (optionally with a listener), then show, resume and
 * destroy it, each with the host activity.
 */
package com.lordavia.ads;

import android.app.Activity;

public interface FullScreenAd extends InterstitialAdBase {

    void loadAd(Activity activity);

    void loadAdWithListener(Activity activity, AdListener listener);

    void showAd(Activity activity);

    void destroyAd(Activity activity);

    void resumeAd(Activity activity);
}
