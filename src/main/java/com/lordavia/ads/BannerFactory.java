/*
 * Builds banners of a standard size for a placement, returned as an AdLifecycle.
 */
package com.lordavia.ads;

import android.content.Context;

public interface BannerFactory {
    enum BannerSize {
        BANNER(0),
        LARGE_BANNER(1),
        MEDIUM_RECTANGLE(2),
        FULL_BANNER(3),
        LEADERBOARD(4),
        SMART_BANNER(5);

        /**
         * Width and height start at 0 and change only through the setters. Enum constants are
         * shared, so a size set on one is seen by every user.
         */
        private int value;
        private int width;
        private int height;

        BannerSize(int value) {
            this.value = value;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }
    }

    AdLifecycle createBanner(Context context, BannerSize bannerSize, String placementId);
}
