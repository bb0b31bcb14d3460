/*
 * Caches one native ad view per placement along with the time it was stored. takeView hands each
 * view out once and drops views that have aged. Equality uses the placement together with the type
 * and slot, and a load flag and view callback travel with the entry.
 */
package com.lordavia.ads.model;

import android.view.View;

import com.lordavia.ads.NativeAdService;

public class AdCacheEntry {
    public enum AdType {
        TYPE_XIAOMI_BIG_PIC,
        TYPE_XIAOMI_SMALL_PIC,
        TYPE_XIAOMI_GROUP_PIC,

        TYPE_FACEBOOK_ALL,
        TYPE_FACEBOOK_SMALL,
        TYPE_FACEBOOK_TEMPLATE_50,
        TYPE_FACEBOOK_TEMPLATE_100,
        TYPE_FACEBOOK_TEMPLATE_120,

        TYPE_ADMOB,
        //下面采用广告所属vendor加尺寸标识type
        TYPE_OPPO_SMALL,
        TYPE_OPPO_BIG,
        TYPE_GDTUnion,
        TYPE_BAIDU_SMAIL,
        TYPE_BAIDU_BIG,
        TYPE_ADHUB
    }

    /**
     * -1 means no view is stored, and every takeView resets it to -1.
     */
    private long timestamp = -1;
    private NativeAdService.AdViewListener callback;

    private String placementId;
    private View view;

    private int width;
    private int height;

    private boolean loaded = false;

    /**
     * Stays -1 until setSlot runs.
     */
    private int slot = -1;
    private AdType type = AdType.TYPE_ADMOB;

    /**
     * TYPE_GDTUnion and TYPE_ADMOB throw here. A null placementId makes equals throw
     * NullPointerException.
     */
    public AdCacheEntry(String placementId, AdType type) {
        if (type == AdType.TYPE_GDTUnion || type == AdType.TYPE_ADMOB) {
            throw new RuntimeException(type + " unsupported in this construction method");
        }
        this.placementId = placementId;
        this.type = type;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof AdCacheEntry) {
            AdCacheEntry other = (AdCacheEntry) o;
            // TYPE_ADMOB and TYPE_GDTUnion entries match on placement and size, not on type and
            // slot.
            if (type == AdType.TYPE_ADMOB) {
                return this.placementId.equals(((AdCacheEntry) o).placementId) && width == other.width && height == other.height;
            } else if (type == AdType.TYPE_GDTUnion) {
                return this.placementId.equals(((AdCacheEntry) o).placementId) && width == other.width && height == other.height;
            }
            // Other types match on placement, type and slot; width and height are ignored.
            return this.placementId.equals(((AdCacheEntry) o).placementId) &&
                    type == ((AdCacheEntry) o).getType() &&
                    slot == ((AdCacheEntry) o).getSlot();
        }
        return false;
    }

    public String getPlacementId() {
        return placementId;
    }

    /**
     * Returns null when nothing is stored or the view is stale, and clears the entry either way.
     */
    public View takeView() {
        View result = view;
        if (timestamp == -1) {
            result = null;
        }
        // The general limit is 59 minutes, so a view stored 60 minutes ago gives null.
        if (System.currentTimeMillis() - timestamp > 59 * 60 * 1000) {
            result = null;
        }
        //facebook 广告视图限制在30min内有效
        if (type == AdType.TYPE_FACEBOOK_ALL || type == AdType.TYPE_FACEBOOK_SMALL) {
            // TYPE_FACEBOOK_ALL and TYPE_FACEBOOK_SMALL views go stale after 30 minutes, so a
            // 45-minute-old one is dropped here even though it passed the 59-minute check.
            if (System.currentTimeMillis() - timestamp > 30 * 60 * 1000) {
                result = null;
            }
        }
        // A second takeView then returns null until setView runs again.
        timestamp = -1;
        view = null;
        return result;
    }

    public void setView(View view) {
        this.view = view;
        timestamp = System.currentTimeMillis();
    }

    /**
     * Age counts from the given time. Passing -1 makes the next takeView return null.
     */
    public void setViewWithTimestamp(View view, long timestamp) {
        this.view = view;
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public NativeAdService.AdViewListener getCallback() {
        return callback;
    }

    public void setCallback(NativeAdService.AdViewListener callback) {
        this.callback = callback;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public AdType getType() {
        return type;
    }

    public int getSlot() {
        return slot;
    }

    public void setSlot(int slot) {
        this.slot = slot;
    }
}
