package com.adsdk.core.config;

public class ProxyDefaults {
    /**
     * Null, so getProxyHost() returns null unless the field is changed.
     */
    public final static String DEFAULT_HOST = null;
}
