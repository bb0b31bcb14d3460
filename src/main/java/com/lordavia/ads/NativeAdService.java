package com.lordavia.ads;

import android.view.View;

import com.lordavia.ads.model.AdCacheEntry;

/**
 * Preloads native ads and builds their views, keyed by a cache entry.
 */
public interface NativeAdService {
    interface AdViewListener {
        void onAdLoaded();

        /**
         * Gets a view that arrives later. Return false once the screen is gone.
         */
        boolean isViewValid(View view);
    }

    /**
     * SettingActivity treats null as no view yet.
     */
    View createView(AdCacheEntry entry, AdViewListener listener);

    void preload(AdCacheEntry entry);
}
