/*
 * Holds proxy and logging settings exposed through getters; with no setters, each stays at its
 * field default: proxy disabled, host null, port 8080, HTTPS and debug off.
 */
package com.adsdk.core.config;

public class AdSdkConfig {
    private boolean enabled = false;
    private String host = ProxyDefaults.DEFAULT_HOST;
    private int port = 8080;
    /**
     * Entries are separated by semicolons, with a trailing one after the last.
     */
    private String bypassList =
            "192.168.*.*;" +
                    "localhost;" +
                    "127.0.0.1;";
    private boolean useHttps = false;
    /**
     * Defaults to false, which selects the INFO branch in AdSdkManager.setupLogging.
     */
    private boolean debug;

    public boolean isDebug() {
        return debug;
    }

    public boolean isProxyEnabled() {
        return this.enabled;
    }

    public String getProxyHost() {
        return this.host;
    }

    public int getProxyPort() {
        return this.port;
    }

    public String getProxyBypassList() {
        return this.bypassList;
    }

}
