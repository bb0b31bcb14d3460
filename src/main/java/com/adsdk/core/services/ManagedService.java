/*
 * Base class for services that report readiness to a ServiceLocator.Listener. setReady(true) with
 * a listener set posts to the main thread through AdSdkManager's handler, where the listener is
 * called and then cleared, so readiness reaches a given listener once.
 */
package com.adsdk.core.services;

import android.app.Application;

import com.adsdk.core.AdSdkManager;
import com.adsdk.core.config.AdSdkConfig;

public abstract class ManagedService {

    private Application application;
    private ServiceLocator.Listener initListener;
    private boolean ready;
    private AdSdkConfig config;

    public ManagedService(Application application, AdSdkConfig config) {
        this.application = application;
        this.config = config;
    }

    public void setInitListener(ServiceLocator.Listener listener) {
        initListener = listener;
    }

    public ServiceLocator.Listener getInitListener() {
        return initListener;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * setReady(false) only stores the flag and posts nothing.
     */
    public void setReady(boolean isReady) {
        this.ready = isReady;
        if (this.ready && getInitListener() != null) {
            AdSdkManager.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The listener is read again when the post runs, after setReady has returned;
                    // a second post finds it already cleared.
                    if (getInitListener() == null) {
                        return;
                    }
                    getInitListener().onServiceReady(ManagedService.this);
                    setInitListener(null); // clear the listener
                }
            });
        }
    }

    /**
     * Subclasses override this for their start-up work.
     */
    public void start() {
        // default implementation does nothing
    }
}
