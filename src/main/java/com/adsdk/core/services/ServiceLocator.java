/*
 * Contract AdSdkManager uses to count pending services, set a readiness listener, then start them.
 */
package com.adsdk.core.services;

public interface ServiceLocator {
    int getPendingCount();

    void setInitListener(Listener initListener);

    void start();

    interface Listener {
        void onServiceReady(ManagedService paramManagedService);
    }
}
