/*
 * Interstitial without a context: load, show, and add or remove listeners.
 */
package com.lordavia.ads;

public interface InterfaceAd extends InterstitialAdBase {

    void load();

    void addListener(AdListener listener);

    void show();

    void removeListener(AdListener listener);

}
