/*
 * Managed service with no work of its own: it marks itself ready as soon as the base start()
 * returns.
 */
package com.b.a.b.service;

import android.app.Application;

import com.adsdk.core.config.AdSdkConfig;
import com.adsdk.core.services.ManagedService;

public class StartableService extends ManagedService {

    public StartableService(Application app, AdSdkConfig config) {
        super(app, config);
    }

    @Override
    public void start() {
        super.start();
        setReady(true);
    }

}
