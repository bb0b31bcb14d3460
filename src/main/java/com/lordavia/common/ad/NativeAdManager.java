/*
 * Routes native ad preloads and view creation to one of two NativeAdService backends, chosen by
 * the entry's AdType: the Facebook types go to the Facebook backend and the rest go to the default
 * one. The static AdCacheEntry fields are created and preloaded by
 * AdServiceFactory.initFacebookAds, and callers such as ExitDialog pass them back into createView.
 * Before routing, createView checks the remove-ad purchase flag and the temporary ad-free window
 * in the PRE_DEFAULT preferences.
 */
package com.lordavia.common.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

import com.lordavia.ads.AdProviderFactory;
import com.lordavia.ads.NativeAdService;
import com.lordavia.ads.model.AdCacheEntry;
import com.lordavia.common.MyApp;
import com.lordavia.common.adservice.AdServiceFactory;

public class NativeAdManager implements NativeAdService{
    /**
     * Shared placement entries, all null until AdServiceFactory.init has run; a null entry passed
     * to createView yields null.
     */
    public static AdCacheEntry splashAd;
    public static AdCacheEntry bigListAd;
    public static AdCacheEntry defaultAd;
    public static AdCacheEntry settingAd;
    public static AdCacheEntry exitAd;
    public static AdCacheEntry loadingAd;
    /**
     * Captured once in the constructor. AdServiceFactory never assigns defaultNativeService, so
     * this backend comes back null and non-Facebook entries produce no preload and no view.
     */
    private NativeAdService defaultAdService; // 默认的原生视图广告
    private NativeAdService facebookAdService; // facebook 广告
    private static NativeAdManager instance;
    private NativeAdManager() {
        defaultAdService = AdServiceFactory.getInstance().createNativeAd(AdProviderFactory.AdProviderType.Default);
        facebookAdService = AdServiceFactory.getInstance().createNativeAd(AdProviderFactory.AdProviderType.Facebook);
    }
    public static final synchronized NativeAdManager getInstance(){
        if(instance == null){
            instance = new NativeAdManager();
        }

        return instance;
    }

    @Override
    public void preload(AdCacheEntry entry){
        // Preload treats only FACEBOOK_ALL and FACEBOOK_SMALL as Facebook types, so the three
        // template types go to the default backend here, unlike in createView.
        if(entry.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_ALL
                || entry.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL){
            // facebook 的原生广告
            if(facebookAdService != null){
                facebookAdService.preload(entry);
            }
        } else {
            if(defaultAdService != null) {
                defaultAdService.preload(entry);
            }
        }
    }

    @Override
    public View createView(AdCacheEntry ad, NativeAdService.AdViewListener listener) {
        if (ad == null) {
            return null;
        }

        // 检查是否购买了去除广告的功能
        SharedPreferences prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        if(prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            return null;
        }

        // 检查是否有临时免广告标志
        long noAdExpire = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
        // defaultAd is exempt, by reference identity, from the temporary ad-free window but not
        // from the purchase flag checked above.
        if(defaultAd != ad && noAdExpire != -1L && System.currentTimeMillis() < noAdExpire){
            // 指定时间内，没到免广告时间
            return null;
        }

        if(ad.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_ALL
                || ad.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL
                || ad.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_TEMPLATE_50
                || ad.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_TEMPLATE_100
                || ad.getType() == AdCacheEntry.AdType.TYPE_FACEBOOK_TEMPLATE_120
        ){
            // facebook 的原生广告
            if(facebookAdService != null){
                return facebookAdService.createView(ad, listener);
            }
        } else {
            if(defaultAdService != null) {
                return defaultAdService.createView(ad, listener);
            }
        }
        // Reached when the backend selected for the entry's type is null.
        return null;
    }
}
