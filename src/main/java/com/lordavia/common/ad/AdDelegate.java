/*
 * Exposes one lazily created, process-wide ad switch: isEnabled forwards to the AdConfig that
 * AdServiceFactory returns for the Default provider, and reports false when that config is null.
 */
package com.lordavia.common.ad;

import com.lordavia.ads.AdConfig;
import com.lordavia.ads.AdProviderFactory;
import com.lordavia.common.adservice.AdServiceFactory;

// 广告代理，用来给给出是否要显示广告的提示，主要是用来做广告显示的开关
public class AdDelegate implements AdConfig {
    private AdConfig ad;
    private static AdDelegate instance;

    private AdDelegate() {
        // The config is fetched only once, so if AdServiceFactory.init has not yet assigned
        // defaultConfig, this stays null and isEnabled reports false for good.
        ad = AdServiceFactory.getInstance().createConfig(AdProviderFactory.AdProviderType.Default);
    }

    public static final synchronized AdDelegate getInstance(){
        if(instance == null){
            instance = new AdDelegate();
        }

        return instance;
    }

    @Override
    public boolean isEnabled(){
        if(ad != null){
            return ad.isEnabled();
        }

        return false;
    }
}
