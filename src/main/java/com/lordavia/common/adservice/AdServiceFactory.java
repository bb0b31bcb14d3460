/*
 * Builds and holds the ad backends and hands them out by provider type. init must be called with
 * the Application before the manager singletons first ask for backends, because each manager
 * captures the returned object only once. Every create method rejects types other than Default,
 * AdMob and Facebook with a debug log and null. Default and AdMob are served from the default
 * fields and Facebook from the Facebook fields. init fills the default config, banner and
 * interstitial plus the Facebook native service, then initFacebookAds creates and preloads the
 * shared native placements on NativeAdManager.
 */
package com.lordavia.common.adservice;

import android.app.Application;

import com.lordavia.ads.AdConfig;
import com.lordavia.ads.AdLog;
import com.lordavia.ads.AdProviderFactory;
import com.lordavia.ads.BannerAd;
import com.lordavia.ads.BannerFactory;
import com.lordavia.ads.InterstitialAdBase;
import com.lordavia.ads.NativeAdService;
import com.lordavia.ads.facebook.FacebookBannerService;
import com.lordavia.ads.facebook.FacebookInitializer;
import com.lordavia.ads.facebook.FacebookInterstitialService;
import com.lordavia.ads.facebook.FacebookNativeAdService;
import com.lordavia.ads.model.AdCacheEntry;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.shortvideoeditor.R;

public class AdServiceFactory implements AdProviderFactory {
    /**
     * Only the fields assigned in init are ever non-null; facebookInterstitialService,
     * defaultNativeService, facebookConfig and facebookBannerFactory are never assigned in this
     * class, so requests routed to them get null.
     */
    private InterstitialAdBase defaultInterstitialService;//默认广告服务
    private BannerFactory defaultBannerFactory;
    private AdConfig defaultConfig;
    private InterstitialAdBase facebookInterstitialService;
    private NativeAdService defaultNativeService; // 默认的原生视图广告

    // add for facebook ad
    private AdConfig facebookConfig;
    private NativeAdService facebookNativeService;
    private BannerFactory facebookBannerFactory;

    private Application application;

    /**
     * Typed as the interface, so callers see only AdProviderFactory methods.
     */
    private static AdProviderFactory instance;
    /**
     * Private, so getInstance, which creates the single instance lazily under the class lock, is
     * the only way to obtain one.
     */
    private AdServiceFactory(){}
    public static synchronized AdProviderFactory getInstance(){
        if(instance == null){
            instance = new AdServiceFactory();
        }
        return instance;
    }

    @Override
    public void init(Application application) {
        this.application = application;
        // The ad switch and the Facebook native service are both built with false as their
        // flag, and initFacebookAds needs facebookNativeService already set here.
        defaultConfig = new FacebookInitializer(application, false);
        facebookNativeService = new FacebookNativeAdService(false, this.application);
        // The banner and the page-switch full-screen ad are served by Facebook too.
        defaultBannerFactory = new FacebookBannerService("YOUR_FACEBOOK_PLACEMENT_ID_BANNER");
        defaultInterstitialService = new FacebookInterstitialService("YOUR_FACEBOOK_PLACEMENT_ID_INTERSTITIAL");
        // Must run after facebookNativeService is assigned, because initFacebookAds returns early
        // when it is null.
        initFacebookAds();
    }

    @Override
    public AdConfig createConfig(AdProviderType type){
        // For example, createConfig(Facebook) passes this check, fails the next one and returns
        // facebookConfig, while AdMob and Default both fall through to defaultConfig.
        if (type != AdProviderType.Default && type != AdProviderType.AdMob && type != AdProviderType.Facebook) {
            AdLog.debug(type + " unsupported in this AdServiceFactory" );
            return null;
        }
        if (type != AdProviderType.Default && type != AdProviderType.AdMob) {
            return facebookConfig;
        }
        return defaultConfig;
    }

    /**
     * 创建全屏广告服务
     */
    @Override
    public InterstitialAdBase createAd(AdProviderType type) {
        if (type != AdProviderType.Default && type != AdProviderType.AdMob && type != AdProviderType.Facebook) {
            AdLog.debug(type + " unsupported in this AdServiceFactory" );
            return null;
        }
        if (type != AdProviderType.Default && type != AdProviderType.AdMob) {
            return facebookInterstitialService;
        }
        return defaultInterstitialService;
    }

    @Override
    public BannerAd createBannerAd(AdProviderType type){
        // Every type, supported or not, is logged as unsupported and yields null.
        AdLog.debug(type + " unsupported in this AdServiceFactory" );
        return null;
    }

    @Override
    public BannerFactory createBannerFactory(AdProviderType type){
        if (type != AdProviderType.Default && type != AdProviderType.AdMob && type != AdProviderType.Facebook) {
            AdLog.debug(type + " unsupported in this AdServiceFactory" );
            return null;
        }
        if (type != AdProviderType.Default && type != AdProviderType.AdMob) {
            return facebookBannerFactory;
        }
        return defaultBannerFactory;
    }

    /**
     * 创建原生广告
     */
    @Override
    public NativeAdService createNativeAd(AdProviderType type){
        if (type != AdProviderType.Default && type != AdProviderType.AdMob && type != AdProviderType.Facebook) {
            AdLog.debug(type + " unsupported in this AdServiceFactory" );
            return null;
        }
        if (type != AdProviderType.Default && type != AdProviderType.AdMob) {
            return facebookNativeService;
        }
        return defaultNativeService;
    }

    private void initFacebookAds(){
        if(facebookNativeService == null){
            return;
        }

        // 大列表广告
        NativeAdManager.bigListAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_BIG_LIST", AdCacheEntry.AdType.TYPE_FACEBOOK_ALL);
        // Each entry gets its layout resource through setSlot before it is preloaded, so the slot
        // is already on the entry when the service receives it.
        NativeAdManager.bigListAd.setSlot(R.layout.list_facebook_ad_big_view);
        facebookNativeService.preload(NativeAdManager.bigListAd);

        // 切换广告
        NativeAdManager.loadingAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_LOADING", AdCacheEntry.AdType.TYPE_FACEBOOK_ALL);
        NativeAdManager.loadingAd.setSlot(R.layout.loading_facebook_ad_view);
        facebookNativeService.preload(NativeAdManager.loadingAd);

        // 退出广告
        NativeAdManager.exitAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_EXIT", AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL);
        NativeAdManager.exitAd.setSlot(R.layout.list_ad_small_view_exit);
        facebookNativeService.preload(NativeAdManager.exitAd);

        NativeAdManager.settingAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_SETTING", AdCacheEntry.AdType.TYPE_FACEBOOK_SMALL);
        NativeAdManager.settingAd.setSlot(R.layout.list_ad_small_view_setting);
        facebookNativeService.preload(NativeAdManager.settingAd);

        NativeAdManager.splashAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_SPLASH", AdCacheEntry.AdType.TYPE_FACEBOOK_ALL);
        NativeAdManager.splashAd.setSlot(R.layout.native_splash_facebook_ad);
        facebookNativeService.preload(NativeAdManager.splashAd);

        // the "Select a video" grid's header
        NativeAdManager.defaultAd = new AdCacheEntry("YOUR_FACEBOOK_PLACEMENT_ID_DEFAULT", AdCacheEntry.AdType.TYPE_FACEBOOK_ALL);
        // defaultAd reuses the big-list layout and is the one entry that
        // NativeAdManager.createView still renders during a temporary ad-free window.
        NativeAdManager.defaultAd.setSlot(R.layout.list_facebook_ad_big_view);
        facebookNativeService.preload(NativeAdManager.defaultAd);
    }
}
