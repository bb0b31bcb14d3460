/*
 * Application subclass whose onCreate turns ad logging off, creates a main-thread handler, stores
 * itself as the static context and initializes the ad SDK and ad service factory. Other classes
 * reach that context, a shared worker pool and main-thread posting through its static accessors,
 * which depend on onCreate having run first. The channel checks compare fixed strings, so their
 * results never change at runtime.
 */
package com.lordavia.common;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.adsdk.core.AdSdkManager;
import com.adsdk.core.config.AdSdkConfig;
import com.lordavia.ads.AdLog;
import com.lordavia.common.adservice.AdServiceFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyApp extends Application {
    private static Context appContext;
    private boolean enabled = true;
    public static int sGridSpan = 4;

    public static boolean isNougatOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    /**
     * Created when the class loads and shared across the app; with four threads busy, further
     * tasks wait in the pool's queue.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);

    private static Handler mainHandler;
    public static int sLaunchCount = 0;
    public static int sVersionCode = 1;

    @Override
    public void onCreate() {
        super.onCreate();
        AdLog.setEnabled(false);
        // A no-argument Handler binds to the calling thread's looper; Application.onCreate runs on
        // the main thread, so runOnMainThread posts there.
        mainHandler = new Handler();
        // Set before the ad initializations below, so code they trigger can already call
        // getContext.
        appContext = this;
        AdSdkConfig adSdkConfig = new AdSdkConfig();
        AdSdkManager.getInstance().initialize(this, adSdkConfig);
        AdServiceFactory.getInstance().init(this);
    }

    /**
     * 是否是free版本的渠道
     */
    public static boolean isFreeVersion() {
        return "google_free".equals("google_free");
    }

    /**
     * 是否是pro渠道
     */
    public static boolean isProVersion() {
        return "google_free".equals("google_pro");
    }

    /**
     * 是否是oppo渠道
     */
    public static boolean isOppoChannel() {
        return "google_free".equals("oppo");
    }

    /**
     * 是否是阿里渠道
     */
    public static boolean isAlibabaChannel() {
        return "google_free".equals("alibaba");
    }

    /**
     * 是否为华为渠道
     */
    public static boolean isHuaweiChannel() {
        return "google_free".equals("huawei_domestic");
    }

    /**
     * 是否是gdt渠道
     */
    public static boolean isGdtChannel() {
        return "google_free".equals("gdtunion");
    }

    /**
     * 是否是小米渠道
     */
    public static boolean isXiaomiChannel() {
        return "google_free".equals("xiaomi");
    }

    /**
     * 是否是第三方Pro渠道
     */
    public static boolean isThirdMarketProChannel() {
        return "google_free".equals("thirdMarketPro");
    }

    /**
     * Both checks compare fixed strings, and isFreeVersion returns true, so this returns false.
     */
    public static boolean isNotFreeOrPro() {
        return !isFreeVersion() && !isProVersion();
    }

    public void enable() {
        enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void disable() {
        this.enabled = false;
    }

    public static Context getContext() {
        return appContext;
    }

    public static ExecutorService getExecutor() {
        return executor;
    }

    public static void runOnMainThread(Runnable task) {
        // Throws NullPointerException if called before onCreate has created the handler.
        mainHandler.post(task);
    }
}
