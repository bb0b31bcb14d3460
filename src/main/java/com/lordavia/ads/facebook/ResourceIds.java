/*
 * Collects view ids from the library's R class as int constants in the nested ViewIds class, so
 * code such as FacebookNativeAdService can use ResourceIds.ViewIds names when finding views in
 * inflated layouts. Of these, FacebookNativeAdService reads only eight of the ad ids.
 */
package com.lordavia.ads.facebook;

/**
 * Holds no state of its own; all values live in the nested class.
 */
public final class ResourceIds {
    /**
     * View ids from the library's resources.
     */
    public static final class ViewIds {
        /**
         * R is unqualified, so it resolves to the R class of this package, and each constant
         * equals the id generated there for the same name.
         */
        public static final int none = R.id.none;
        public static final int rlContent = R.id.rlContent;
        public static final int action0 = R.id.action0;
        public static final int action_container = R.id.action_container;
        public static final int action_divider = R.id.action_divider;
        public static final int action_image = R.id.action_image;
        public static final int action_text = R.id.action_text;
        public static final int actions = R.id.actions;

        /**
         * The call-to-action Button a custom layout must contain; buildAdView returns null without
         * it.
         */
        public static final int ad_action_btn = R.id.ad_action_btn;

        /**
         * FacebookNativeAdService reads none of these four ids.
         */
        public static final int ad_adhub_price = R.id.ad_adhub_price;
        public static final int ad_adhub_stars = R.id.ad_adhub_stars;
        public static final int ad_adhub_store_advertiser = R.id.ad_adhub_store_advertiser;
        public static final int ad_baidu_logo = R.id.ad_baidu_logo;
        /**
         * Optional TextView for the ad body text.
         */
        public static final int ad_body = R.id.ad_body;
        /**
         * Required LinearLayout that receives the AdOptionsView.
         */
        public static final int ad_choices_container = R.id.ad_choices_container;
        public static final int ad_container = R.id.ad_container;
        public static final int ad_group_image1 = R.id.ad_group_image1;
        public static final int ad_group_image2 = R.id.ad_group_image2;
        public static final int ad_group_image3 = R.id.ad_group_image3;
        /**
         * MediaView used as the icon when registering either ad kind for interaction.
         */
        public static final int ad_icon = R.id.ad_icon;
        public static final int ad_image_group = R.id.ad_image_group;
        /**
         * Optional MediaView; a NativeAd registers it, and its play, pause and complete events
         * reach the container.
         */
        public static final int ad_media = R.id.ad_media;
        public static final int ad_popularize = R.id.ad_popularize;
        /**
         * Optional TextView for the social context text.
         */
        public static final int ad_social_context = R.id.ad_social_context;
        /**
         * Optional TextView for the sponsored translation text.
         */
        public static final int ad_sponsored_label = R.id.ad_sponsored_label;
        /**
         * Required TextView that shows the advertiser name.
         */
        public static final int ad_title = R.id.ad_title;

        /**
         * FacebookNativeAdService reads none of the ids from here to the end of the class.
         */
        public static final int async = R.id.async;
        public static final int auto = R.id.auto;
        public static final int blocking = R.id.blocking;
        public static final int bottom = R.id.bottom;
        public static final int cancel_action = R.id.cancel_action;
        public static final int center = R.id.center;
        public static final int chronometer = R.id.chronometer;
        public static final int end = R.id.end;
        public static final int end_padder = R.id.end_padder;
        public static final int forever = R.id.forever;
        public static final int icon = R.id.icon;
        public static final int icon_group = R.id.icon_group;
        public static final int info = R.id.info;
        public static final int italic = R.id.italic;
        public static final int item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        public static final int left = R.id.left;
        public static final int line1 = R.id.line1;
        public static final int line3 = R.id.line3;
        public static final int media_actions = R.id.media_actions;
        public static final int normal = R.id.normal;
        public static final int notification_background = R.id.notification_background;
        public static final int notification_main_column = R.id.notification_main_column;
        public static final int notification_main_column_container = R.id.notification_main_column_container;
        public static final int radio = R.id.radio;
        public static final int right = R.id.right;
        public static final int right_icon = R.id.right_icon;
        public static final int right_side = R.id.right_side;

        public static final int start = R.id.start;
        public static final int status_bar_latest_event_content = R.id.status_bar_latest_event_content;
        public static final int tag_transition_group = R.id.tag_transition_group;

        public static final int text = R.id.text;
        public static final int text2 = R.id.text2;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
        public static final int top = R.id.top;
        public static final int wrap_content = R.id.wrap_content;

        public static final int line = R.id.line;
    }
}
