/*
 * Lists the GPUImage filter presets, each pairing a name string, an icon drawable and a FilterType
 * with an enabled flag. The array is built on the first request and kept afterwards. Every caller
 * therefore gets the same FilterItem objects and sees changes that other callers make to the
 * enabled flags.
 */
package com.lordavia.videoformatconversion.util;

import com.lordavia.shortvideoeditor.R;

import jp.co.cyberagent.android.gpuimage.GPUImageFilterPresets;

/**
 * GPUImage预设
 */
public class FilterPresets {
    /**
     * One preset entry; its fields are public and callers may change them.
     */
    public static class FilterItem {
        /**
         * String resource id of the filter's name.
         */
        public int nameRes;
        /**
         * Drawable resource id of the filter's icon.
         */
        public int iconRes;
        /**
         * GPUImage preset that this entry applies.
         */
        public GPUImageFilterPresets.FilterType filterType;
        /**
         * Mutable flag seen by every holder of the array, because getPresets hands out the same
         * objects.
         */
        public boolean enabled;

        public FilterItem(int nameRes, int iconRes, GPUImageFilterPresets.FilterType filterType, boolean enabled) {
            this.nameRes = nameRes;
            this.iconRes = iconRes;
            this.filterType = filterType;
            this.enabled = enabled;
        }
    }

    /**
     * Null until the first getPresets call.
     */
    private static FilterItem[] presets;

    public static FilterItem[] getPresets() {
        if (presets == null) {
            // Seventeen entries, each starting disabled, in FilterType order, so index 0 holds
            // FILTER_1 and index 16 holds FILTER_17.
            presets = new FilterItem[]{
                    new FilterItem(R.string.camera_filter_ambient, R.drawable.camera_filter_ambient, GPUImageFilterPresets.FilterType.FILTER_1,false),
                    new FilterItem(R.string.camera_filter_summer, R.drawable.camera_filter_summer, GPUImageFilterPresets.FilterType.FILTER_2,false),
                    new FilterItem(R.string.camera_filter_sunset, R.drawable.camera_filter_sunset, GPUImageFilterPresets.FilterType.FILTER_3, false),
                    new FilterItem(R.string.camera_filter_fresh, R.drawable.camera_filter_fresh, GPUImageFilterPresets.FilterType.FILTER_4, false),
                    new FilterItem(R.string.camera_filter_beautiful, R.drawable.camera_filter_beautiful, GPUImageFilterPresets.FilterType.FILTER_5, false),
                    new FilterItem(R.string.camera_filter_delicious, R.drawable.camera_filter_delicious, GPUImageFilterPresets.FilterType.FILTER_6, false),
                    new FilterItem(R.string.camera_filter_country, R.drawable.camera_filter_country, GPUImageFilterPresets.FilterType.FILTER_7, false),
                    new FilterItem(R.string.camera_filter_soft, R.drawable.camera_filter_soft, GPUImageFilterPresets.FilterType.FILTER_8, false),
                    new FilterItem(R.string.camera_filter_moonlight, R.drawable.camera_filter_moonlight, GPUImageFilterPresets.FilterType.FILTER_9, false),
                    new FilterItem(R.string.camera_filter_romantic, R.drawable.camera_filter_romantic, GPUImageFilterPresets.FilterType.FILTER_10, false),
                    new FilterItem(R.string.camera_filter_noir, R.drawable.camera_filter_noir, GPUImageFilterPresets.FilterType.FILTER_11, false),
                    new FilterItem(R.string.camera_filter_glamorous, R.drawable.camera_filter_glamorous, GPUImageFilterPresets.FilterType.FILTER_12, false),
                    new FilterItem(R.string.camera_filter_dawn, R.drawable.camera_filter_dawn, GPUImageFilterPresets.FilterType.FILTER_13, false),
                    new FilterItem(R.string.camera_filter_transfer, R.drawable.camera_filter_transfer, GPUImageFilterPresets.FilterType.FILTER_14, false),
                    new FilterItem(R.string.camera_filter_instant, R.drawable.camera_filter_instant, GPUImageFilterPresets.FilterType.FILTER_15, false),
                    new FilterItem(R.string.camera_filter_colorful, R.drawable.camera_filter_colorful, GPUImageFilterPresets.FilterType.FILTER_16, false),
                    new FilterItem(R.string.camera_filter_mocha, R.drawable.camera_filter_mocha, GPUImageFilterPresets.FilterType.FILTER_17, false),

            };

        }
        // Returns the cached array itself, not a copy, so writes to its slots also reach later
        // callers.
        return presets;
    }
}
