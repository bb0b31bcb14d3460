/*
 * Gates banner creation behind two flags in the PRE_DEFAULT preferences: a remove-ad purchase and
 * a time-limited ad-free window. When both let it through, it delegates to the banner factory that
 * AdServiceFactory returns for the Default provider; a null result means no banner.
 */
package com.lordavia.common.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ads.AdLifecycle;
import com.lordavia.ads.AdProviderFactory;
import com.lordavia.ads.BannerFactory;
import com.lordavia.common.adservice.AdServiceFactory;

public class BannerAdProvider implements BannerFactory {
    private BannerFactory ad;
    private static BannerAdProvider instance;
    private BannerAdProvider() {
        // Captured once at the first getInstance call; defaultBannerFactory is set in
        // AdServiceFactory.init, so a first call before init leaves this null and every banner
        // request returns null.
        ad = AdServiceFactory.getInstance().createBannerFactory(AdProviderFactory.AdProviderType.Default);
    }
    public static final synchronized BannerAdProvider getInstance(){
        if(instance == null){
            instance = new BannerAdProvider();
        }

        return instance;
    }

    @Override
    public AdLifecycle createBanner(Context context, BannerSize size, String adMobId) {
        // 检查是否购买了去除广告的功能
        SharedPreferences prefs = context.getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        if(prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            return null;
        }
        // 检查是否有临时免广告标志
        long noAdExpire = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
        // -1 means there is no ad-free window. For example, an expiry 1000 ms after now suppresses
        // banners until that moment, and any expiry at or before now lets them through.
        if(noAdExpire != -1L && System.currentTimeMillis() < noAdExpire){
            // 指定时间内，没到免广告时间
            return null;
        }
        if(ad != null){
            return ad.createBanner(context, size, adMobId);
        } else {
            return null;
        }
    }
}
