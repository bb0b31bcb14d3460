/*
 * Loads Audience Network native ads into AdCacheEntry slots and hands out the views they produce.
 * preload and createView record entries in adList, matched by equals, and start loadAd, which
 * makes a NativeAd for the ALL type and a NativeBannerAd for every other type. The ad listener
 * builds a view through buildAdView, then either stores it on the entry or offers it to a waiting
 * callback and starts a refill load. The nativeAd field is shared by all loads and must hold the
 * finished ad when buildAdView runs. Each entry's loaded flag works as an in-flight guard, and
 * failures reset the entry and retry after 8000 ms while the SDK flag is set.
 */
package com.lordavia.ads.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.MediaViewListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.lordavia.ads.AdLog;
import com.lordavia.ads.NativeAdService;
import com.lordavia.ads.model.AdCacheEntry;
import com.lordavia.ads.model.AdCacheEntry.AdType;

import java.util.ArrayList;
import java.util.List;

public class FacebookNativeAdService implements NativeAdService {
    /**
     * Used both to create ad objects and to inflate custom layouts.
     */
    private Context context;
    /**
     * Overwritten by every load; each listener assigns its own ad here just before buildAdView
     * reads it.
     */
    private NativeAdBase nativeAd;
    private long lastLoadTime = 0;
    /**
     * Bound to the main looper, so delayed retries posted from the listeners run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds one entry per equals-key; createView finds the stored entry by equals, so a caller's
     * new entry object can reach a view loaded earlier.
     */
    private List<AdCacheEntry> adList = new ArrayList<>();

    public FacebookNativeAdService(Boolean debug, Context context) {
        this.context = context;
    }

    @Override
    public void preload(AdCacheEntry entry) {
        // A duplicate preload is ignored, so it never starts a second request for the same entry.
        if (adList.contains(entry)) return;
        adList.add(entry);
        // Before the SDK is initialized the entry is only recorded; a later createView on it
        // starts the load.
        if (FacebookInitializer.initialized)
            loadAd(entry);
    }

    @Override
    public View createView(AdCacheEntry entry, AdViewListener callback) {
        // Only the five Facebook types are accepted; any other type throws before the cache is
        // touched.
        if (entry.getType() != AdType.TYPE_FACEBOOK_ALL
                && entry.getType() != AdType.TYPE_FACEBOOK_SMALL
                && entry.getType() != AdType.TYPE_FACEBOOK_TEMPLATE_50
                && entry.getType() != AdType.TYPE_FACEBOOK_TEMPLATE_100
                && entry.getType() != AdType.TYPE_FACEBOOK_TEMPLATE_120) {
            throw new RuntimeException("Admob NativeAdService not support adType:" + entry.getType());
        }

        if (adList.contains(entry)) {
            AdCacheEntry retrieveEntry = adList.get(adList.indexOf(entry));
            // The timestamp is read before takeView so it can be copied onto the caller's entry
            // with the view.
            long timestamp = retrieveEntry.getTimestamp();
            View adView = retrieveEntry.takeView();
            // A refill load is started right after taking the view, so the stored entry is filled
            // again for the next request.
            if (FacebookInitializer.initialized)
                loadAd(retrieveEntry);
            if (adView != null) {
                // With no callback the view is handed over by storing it, with its original
                // timestamp, on the caller's entry, and null is returned.
                if (callback == null) {
                    entry.setViewWithTimestamp(adView, timestamp);
                    return null;
                } else {
                    return adView;
                }
            } else {
                // No view is ready, so the callback waits on the stored entry for the listener to
                // deliver one. When initialized, loadAd already ran above; otherwise it is started
                // here.
                retrieveEntry.setCallback(callback);
                if (!FacebookInitializer.initialized)
                    loadAd(retrieveEntry);
            }
        } else {
            // An entry seen for the first time is recorded and loaded at once, whatever the SDK
            // flag; its view arrives through the callback, so null is returned.
            entry.setCallback(callback);
            adList.add(entry);
            loadAd(entry);
            return null;
        }
        return null;
    }

    /**
     * The loaded flag is set before the request and cleared on error, on a failed build and after
     * success, so repeated calls for one entry start only one request at a time.
     */
    private void loadAd(final AdCacheEntry entry) {
        if (entry.isLoaded()) return;
        entry.setLoaded(true);
        // ALL gets a full NativeAd with media; SMALL and the three template types get a
        // NativeBannerAd.
        if (entry.getType().equals(AdType.TYPE_FACEBOOK_ALL)) {
            // The field is replaced on every load; each listener puts its own ad back before
            // buildAdView reads the field, so a view is built from the ad that loaded.
            this.nativeAd = new NativeAd(context, entry.getPlacementId());
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    AdLog.warn("onAdClicked onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLog.warn("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    // A waiting callback is told through onAdLoaded even on failure, then the
                    // entry is reset so a later load can run.
                    if (entry.getCallback() != null) {
                        entry.getCallback().onAdLoaded();
                    }
                    entry.setCallback(null);
                    entry.setLoaded(false);
                    entry.setView(null);
                    // Retries only while the SDK flag is set; the loaded flag is already false, so
                    // the retry starts a new request 8000 ms later.
                    if (FacebookInitializer.initialized)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(entry);
                            }
                        }, 8000);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLog.debug("onAdLoaded  adParameter:" + entry);
                    // The shared field may have been replaced by another load since this one
                    // started, so it is pointed back at this ad.
                    nativeAd = (NativeAdBase) ad;
                    View adView = buildAdView(entry);
                    // A null view, from a slot of -1 or a layout lacking required views, is
                    // handled like a load error: reset and retry after 8000 ms.
                    if (adView == null) {
                        if (entry.getCallback() != null) {
                            entry.getCallback().onAdLoaded();
                        }
                        entry.setCallback(null);
                        entry.setLoaded(false);
                        entry.setView(null);
                        if (FacebookInitializer.initialized)
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(entry);
                                }
                            }, 8000);
                        return;
                    }

                    entry.setView(adView);
                    // The timestamp is read after setView, so it is the one stored with this view.
                    long timestamp = entry.getTimestamp();
                    // With a waiting callback, the view is taken and offered to isViewValid; if
                    // rejected it is put back with the same timestamp and stays cached. Either way
                    // the callback is dropped and another load starts while initialized. Without a
                    // callback the view simply waits on the entry for createView.
                    if (entry.getCallback() != null) {
                        if (!entry.getCallback().isViewValid(entry.takeView())) {
                            entry.setViewWithTimestamp(adView, timestamp);
                        }
                        entry.setCallback(null);
                        entry.setLoaded(false);
                        if (FacebookInitializer.initialized)
                            loadAd(entry);
                    } else {
                        entry.setLoaded(false);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLog.warn("onAdClicked ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLog.debug("onLoggingImpression ");
                }
            });
            nativeAd.loadAd();
        } else {
            this.nativeAd = new NativeBannerAd(context, entry.getPlacementId());
            // This listener matches the NativeAd one step for step, so a change to error, retry or
            // delivery handling must be made in both.
            nativeAd.setAdListener(new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    AdLog.warn("onAdClicked onMediaDownloaded");
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    AdLog.warn("onError error:" + adError.getErrorCode() + " " + adError.getErrorMessage());
                    if (entry.getCallback() != null) {
                        entry.getCallback().onAdLoaded();
                    }
                    entry.setCallback(null);
                    entry.setLoaded(false);
                    entry.setView(null);
                    if (FacebookInitializer.initialized)
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                loadAd(entry);
                            }
                        }, 8000);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    AdLog.debug("onAdLoaded  adParameter:" + entry);
                    nativeAd = (NativeAdBase) ad;
                    View adView = buildAdView(entry);
                    if (adView == null) {
                        if (entry.getCallback() != null) {
                            entry.getCallback().onAdLoaded();
                        }
                        entry.setCallback(null);
                        entry.setLoaded(false);
                        entry.setView(null);
                        if (FacebookInitializer.initialized)
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    loadAd(entry);
                                }
                            }, 8000);
                        return;
                    }

                    entry.setView(adView);
                    long timestamp = entry.getTimestamp();
                    if (entry.getCallback() != null) {
                        if (!entry.getCallback().isViewValid(entry.takeView())) {
                            entry.setViewWithTimestamp(adView, timestamp);
                        }
                        entry.setCallback(null);
                        entry.setLoaded(false);
                        if (FacebookInitializer.initialized)
                            loadAd(entry);
                    } else {
                        entry.setLoaded(false);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {
                    AdLog.warn("onAdClicked ");
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    AdLog.debug("onLoggingImpression ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * Reads the ad from the nativeAd field, not from an argument. Template types with a banner ad
     * get the SDK-rendered view; every other case inflates the entry's slot layout. Returns null
     * when no view can be built, and the listener then retries.
     */
    private View buildAdView(AdCacheEntry entry) {
        if ((entry.getType().equals(AdType.TYPE_FACEBOOK_TEMPLATE_50)
                || entry.getType().equals(AdType.TYPE_FACEBOOK_TEMPLATE_100)
                || entry.getType().equals(AdType.TYPE_FACEBOOK_TEMPLATE_120))
                && nativeAd instanceof NativeBannerAd) {
            // Each template type renders the SDK template at its own height.
            return NativeBannerAdView.render(context, (NativeBannerAd) nativeAd,
                    entry.getType().equals(AdType.TYPE_FACEBOOK_TEMPLATE_50) ? NativeBannerAdView.Type.HEIGHT_50
                            : entry.getType().equals(AdType.TYPE_FACEBOOK_TEMPLATE_120) ? NativeBannerAdView.Type.HEIGHT_120
                            : NativeBannerAdView.Type.HEIGHT_100);
        } else {
            View adView;
            LayoutInflater inflater = LayoutInflater.from(context);

            // The inflated layout goes inside this container, which also receives the media play,
            // pause and complete events and is what the caller gets.
            final CustomAdContainer container = new CustomAdContainer(context);
            lastLoadTime = System.currentTimeMillis();

            // Create native UI using the ad metadata.
            if (entry.getSlot() == -1) {
                // A slot of -1 means no layout resource was set, so there is nothing to inflate.
                AdLog.error("CustomAdView not set！");
                return null;
            }
            // Inflated with no parent and not attached; it is added to the container only after
            // the required views are found.
            adView = inflater.inflate(entry.getSlot(), null, false);

            // Icon, body, media, social context and sponsored label may be absent; absent ones are
            // skipped below.
            MediaView nativeAdIcon = adView.findViewById(ResourceIds.ViewIds.ad_icon);
            TextView nativeAdTitle = adView.findViewById(ResourceIds.ViewIds.ad_title);
            TextView nativeAdBody = adView.findViewById(ResourceIds.ViewIds.ad_body);
            MediaView nativeAdMedia = adView.findViewById(ResourceIds.ViewIds.ad_media);
            TextView nativeAdSocialContext = adView.findViewById(ResourceIds.ViewIds.ad_social_context);
            TextView sponsoredLabel = adView.findViewById(ResourceIds.ViewIds.ad_sponsored_label);
            Button nativeAdCallToAction = adView.findViewById(ResourceIds.ViewIds.ad_action_btn);

            // Container for the Ad Choices area.
            LinearLayout adChoicesContainer = adView.findViewById(ResourceIds.ViewIds.ad_choices_container);

            // Only these three views are required; if any is missing, null is returned before the
            // layout joins the container.
            if (nativeAdTitle == null
                    || nativeAdCallToAction == null
                    || adChoicesContainer == null) {
                AdLog.error("CustomAdView 必须包含控件 facebook_ad_title，facebook_ad_action_btn，facebook_ad_choices_container,facebook_ad_icon");
                return null;
            }
            container.addView(adView);
            // Set the Text.
            nativeAdTitle.setText(nativeAd.getAdvertiserName());
            // Each optional text is set only when both the ad value and its view exist.
            if (nativeAd.getAdBodyText() != null && nativeAdBody != null) {
                nativeAdBody.setText(nativeAd.getAdBodyText());
            }
            if (nativeAd.getAdSocialContext() != null && nativeAdSocialContext != null) {
                nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
            }
            if (nativeAd.getSponsoredTranslation() != null && sponsoredLabel != null) {
                sponsoredLabel.setText(nativeAd.getSponsoredTranslation());
            }
            // INVISIBLE keeps the button's space in the layout; its text is set either way.
            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());


            // Only the call-to-action button is registered as clickable.
            List<View> clickableViews = new ArrayList<>();
            clickableViews.add(nativeAdCallToAction);
            AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, container);
            // Cleared first so the choices area holds only this ad's options view.
            adChoicesContainer.removeAllViews();
            adChoicesContainer.addView(adOptionsView, 0);
            // A NativeAd registers its media view and icon; a NativeBannerAd has no media view and
            // registers the icon only.
            if (nativeAd instanceof NativeAd) {
                ((NativeAd) nativeAd).registerViewForInteraction(adView, nativeAdMedia, nativeAdIcon, clickableViews);

            } else if (nativeAd instanceof NativeBannerAd) {
                ((NativeBannerAd) nativeAd).registerViewForInteraction(adView, nativeAdIcon, clickableViews);
            }
            // Only pause, play and complete are forwarded to the container; the other media events
            // are ignored.
            if (nativeAdMedia != null) {
                nativeAdMedia.setListener(new MediaViewListener() {
                    @Override
                    public void onVolumeChange(MediaView mediaView, float v) {
                    }

                    @Override
                    public void onPause(MediaView mediaView) {
                        container.pause();
                    }

                    @Override
                    public void onPlay(MediaView mediaView) {
                        container.play();
                    }

                    @Override
                    public void onComplete(MediaView mediaView) {
                        container.complete();
                    }

                    @Override
                    public void onEnterFullscreen(MediaView mediaView) {
                    }

                    @Override
                    public void onExitFullscreen(MediaView mediaView) {
                    }

                    @Override
                    public void onFullscreenBackground(MediaView mediaView) {
                    }

                    @Override
                    public void onFullscreenForeground(MediaView mediaView) {
                    }
                });
            }
            return container;
        }
    }
}
