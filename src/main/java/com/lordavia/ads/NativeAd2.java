package com.lordavia.ads;

import android.view.View;

import com.lordavia.ads.model.AdCacheEntry;

/**
 * Builds and releases native ad views keyed by a cache entry.
 */
public interface NativeAd2 {
    interface NativeAdListener2 {
        void onAdLoaded();

        boolean isViewValid(View view);
    }

    View createView(AdCacheEntry entry, NativeAdListener2 listener);

    void release(AdCacheEntry entry);
}
