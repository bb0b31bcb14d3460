/*
 * Bundles an app id and a unit id, with timeoutMillis defaulting to 5000.
 */
package com.lordavia.ads.model;

public class AdRequest {
    private String appId;
    private String unitId;
    private long timeoutMillis = 5000;

    public AdRequest(String appId, String unitId) {
        this.appId = appId;
        this.unitId = unitId;
    }
}
