/*
 * Common parent for interstitial ads, holding the empty listener marker type.
 */
package com.lordavia.ads;

public interface InterstitialAdBase {
    interface AdListener {
    }
}
