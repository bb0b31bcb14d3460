/*
 * Abstract factory that takes the Application in init and, for a chosen provider type, builds a
 * config, an interstitial, a banner, a native ad service or a banner factory.
 */
package com.lordavia.ads;

import android.app.Application;

public interface AdProviderFactory {
    void init(Application app);
    AdConfig createConfig(AdProviderType type);
    InterstitialAdBase createAd(AdProviderType type);
    BannerAd createBannerAd(AdProviderType type);
    NativeAdService createNativeAd(AdProviderType type);
    BannerFactory createBannerFactory(AdProviderType type);

    enum AdProviderType {
        Default,
        AdMob,
        Facebook,
        XiaoMi,
        Oppo,
        GDT,
        Baidu,
        AdHub
    }
}
