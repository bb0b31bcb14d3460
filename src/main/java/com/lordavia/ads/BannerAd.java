/*
 * Shows a banner in a container and reports failures as error strings.
 */
package com.lordavia.ads;

import android.view.ViewGroup;

public interface BannerAd {
    interface BannerListener {
        void onError(String error);
    }

    void show(ViewGroup container, BannerListener listener);
}
