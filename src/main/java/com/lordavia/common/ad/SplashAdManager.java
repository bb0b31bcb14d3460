/*
 * Shows a splash ad through the BannerAd that AdServiceFactory returns for the Default provider,
 * and reports an error to the listener when there is none. A SplashAd backend is given the host
 * Activity and an AdRequest built from the app name and description strings. Any other backend
 * shows the ad directly into the container.
 */
package com.lordavia.common.ad;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.ViewGroup;

import com.lordavia.ads.AdProviderFactory;
import com.lordavia.ads.BannerAd;
import com.lordavia.ads.model.AdRequest;
import com.lordavia.ads.util.SplashAd;
import com.lordavia.common.adservice.AdServiceFactory;
import com.lordavia.shortvideoeditor.R;

// splash 广告管理器，用来控制返回不同的splash广告
public class SplashAdManager implements BannerAd{
    private BannerAd adService; // splash 广告
    private static SplashAdManager instance;
    private SplashAdManager() {
        // AdServiceFactory.createBannerAd returns null for every type, so with that factory show
        // always takes the error path.
        adService = AdServiceFactory.getInstance().createBannerAd(AdProviderFactory.AdProviderType.Default);
    }
    public static final synchronized SplashAdManager getInstance(){
        if(instance == null){
            instance = new SplashAdManager();
        }

        return instance;
    }

    @Override
    public void show(ViewGroup adContainer, BannerListener listener) {
        if(adService == null) {
            if (listener != null) {
                listener.onError("no splash ad service");
            }
            return;
        }

        if(adService instanceof SplashAd){
            // 是全屏广告
            AdRequest adRequest = new AdRequest(adContainer.getContext().getString(R.string.app_name), adContainer.getContext().getString(R.string.app_desc));
            ((SplashAd) adService).showSplash(findActivity(adContainer.getContext()) ,listener, adRequest);
        } else {
            adService.show(adContainer, listener);
        }
    }

    /**
     * Context 转 Activity
     */
    private Activity findActivity(Context context) {
        // Unwraps ContextWrapper layers until an Activity is found; if the chain ends at a context
        // that is not a wrapper, null is returned and the SplashAd receives null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
