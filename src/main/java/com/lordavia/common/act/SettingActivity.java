/*
 * Builds the settings page, wires its three text rows to rating the app, sharing it and the
 * developer's page, and puts the settings native ad into the lvAds container. The ad view can come
 * back from createView at once or be handed later to the listener's isViewValid; both paths end in
 * showAd, which adds the view and makes the container visible.
 */
package com.lordavia.common.act;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.ads.NativeAdService;
import com.lordavia.common.ShareUtils;
import com.lordavia.common.ad.NativeAdManager;
import com.lordavia.common.market.MarketLauncher;
import com.lordavia.shortvideoeditor.R;

/**
 * Settings page: rate the app, share it, the developer's other apps, and the settings ad.
 */
public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout adContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        findViewById(R.id.tv_rate).setOnClickListener(this);
        findViewById(R.id.tv_share).setOnClickListener(this);
        findViewById(R.id.tv_more_apps).setOnClickListener(this);
        adContainer = findViewById(R.id.lvAds);
        // A view passed to isViewValid is added only while the page is not finishing, and the
        // return value tells whether it was taken.
        View adView = NativeAdManager.getInstance().createView(NativeAdManager.settingAd, new NativeAdService.AdViewListener() {
            @Override
            public boolean isViewValid(View view) {
                if (isFinishing()) return false;
                showAd(view);
                return true;
            }

            @Override
            public void onAdLoaded() {
            }
        });
        // A null result leaves the container as it is.
        if (adView != null) {
            showAd(adView);
        }
    }

    private void showAd(View adView) {
        adContainer.addView(adView);
        adContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_rate) {
            MarketLauncher.rateApp(this);
        } else if (v.getId() == R.id.tv_share) {
            ShareUtils.share(this, ShareUtils.ShareTarget.OTHER);
        } else if (v.getId() == R.id.tv_more_apps) {
            MarketLauncher.openDeveloperPage(this);
        }
    }
}
