/*
 * Counts page switches in the PRE_DEFAULT preferences and, on every pageSwitchInterval-th switch,
 * triggers the interstitial that AdServiceFactory returns for the Default provider. A FullScreenAd
 * backend is loaded and shown against an Activity; any other backend is cast to InterfaceAd and
 * driven with load, show and listeners. showAd and showAdIfAllowed share the purchase and
 * ad-free-window checks, but showAd only loads the ad while showAdIfAllowed shows it.
 * onPageSwitched picks between the two using AdDelegate's switch.
 */
package com.lordavia.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.lordavia.ads.AdProviderFactory;
import com.lordavia.ads.FullScreenAd;
import com.lordavia.ads.InterfaceAd;
import com.lordavia.ads.InterstitialAdBase;
import com.lordavia.common.MyApp;
import com.lordavia.common.act.BaseActivity;
import com.lordavia.common.adservice.AdServiceFactory;

public class PageSwitchAdManager implements InterstitialAdBase{
    //启动多少个页面跳转后显示全屏广告
    public static int pageSwitchInterval = 12;
    private SharedPreferences prefs;
    private InterstitialAdBase ad;
    private static PageSwitchAdManager instance;
    private PageSwitchAdManager() {
        prefs = MyApp.getContext().getSharedPreferences("PRE_DEFAULT", Context.MODE_PRIVATE);
        ad = AdServiceFactory.getInstance().createAd(AdProviderFactory.AdProviderType.Default);
    }
    public static final synchronized PageSwitchAdManager getInstance(){
        if(instance == null){
            instance = new PageSwitchAdManager();
        }

        return instance;
    }

    /**
     * Only FullScreenAd backends are preloaded; for any other backend this does nothing.
     */
    public void preloadAd(Activity activity){
        if(ad instanceof FullScreenAd) {
            ((FullScreenAd)ad).loadAd(activity);
        }
    }

    public void showAd(Activity activity){
        // 检查是否购买了去除广告的功能
        if(prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            return;
        }
        // 检查是否有临时免广告标志
        long noAdExpire = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
        if(noAdExpire != -1L && System.currentTimeMillis() < noAdExpire){
            // 指定时间内，没到免广告时间
            return;
        }
        if(ad != null) {
            // 是全屏广告
            if(ad instanceof FullScreenAd) {
                ((FullScreenAd)ad).loadAd(activity);
            } else {
                ((InterfaceAd)ad).load();
            }
        }
    }
    private void showAdIfAllowed(Activity activity){
        // 检查是否购买了去除广告的功能
        if(prefs.getBoolean("KEY_IS_BUY_REMOVE_AD", false)){
            return;
        }
        // 检查是否有临时免广告标志
        long noAdExpire = prefs.getLong("KEY_NO_AD_EXPIRE", -1L);
        if(noAdExpire != -1L && System.currentTimeMillis() < noAdExpire){
            // 指定时间内，没到免广告时间
            return;
        }
        if(ad != null) {
            // 是全屏广告
            if(ad instanceof FullScreenAd) {
                // A null activity skips the full-screen show, while the InterfaceAd path needs no
                // activity.
                if(activity != null) {
                    ((FullScreenAd) ad).showAd(activity);
                }
            } else {
                ((InterfaceAd)ad).show();
            }
        }
    }

    public void loadAd(Activity activity, InterstitialAdBase.AdListener listener){
        if(ad != null) {
            // 是全屏广告
            if(ad instanceof FullScreenAd) {
                ((FullScreenAd)ad).loadAdWithListener(activity, listener);
            } else {
                ((InterfaceAd)ad).addListener(listener);
            }
        }
    }

    /**
     * On the FullScreenAd path the listener is not used here; it has to be attached earlier
     * through loadAd.
     */
    public void showAdWithListener(Activity activity, InterstitialAdBase.AdListener listener){
        if(ad != null) {
            // 是全屏广告
            if(ad instanceof FullScreenAd) {
                ((FullScreenAd)ad).showAd(activity);
            } else {
                ((InterfaceAd)ad).addListener(listener);
                ((InterfaceAd)ad).show();
            }
        }
    }

    public void onPageSwitched(BaseActivity activity){
        // When MyApp.isNotFreeOrPro is true, the counter is left untouched and nothing is shown.
        if(MyApp.isNotFreeOrPro()){
            return;
        }

        if(PageSwitchAdManager.pageSwitchInterval < 0) return;
        // The counter starts at 1 when absent. With an interval of 12, switches one to eleven
        // raise it to 12, and the twelfth takes the branch below, triggers the ad and resets the
        // counter to 1.
        int showPageSwitchAd = prefs.getInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        SharedPreferences.Editor editor = prefs.edit();
        if(showPageSwitchAd >= pageSwitchInterval) {
            //启动多少个页面跳转后显示全屏广告
            if (AdDelegate.getInstance().isEnabled()) {
                showAdIfAllowed(activity);
            } else {
                showAd(activity);
            }

            // The reset happens even when the purchase flag or the ad-free window stopped the ad
            // from appearing.
            editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", 1);
        } else {
            editor.putInt("KEY_SHOW_PAGE_SWITCH_AD", showPageSwitchAd + 1);
        }

        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // the next call already sees the new count.
        editor.apply();
    }
}
