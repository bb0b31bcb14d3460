/*
 * Wraps another HttpClient and, before each execute call, picks a proxy for the target host and
 * sets it on that request as the default-proxy route parameter. resolveProxy first uses the SDK
 * config proxy when it is enabled with a non-empty host. Otherwise it falls back to the system
 * properties, then the android.net.Proxy default, then the secure http_proxy setting. needsProxy
 * checks the host against the config bypass list, and a match means no proxy in either branch. The
 * connection manager and params come straight from the delegate.
 */
package com.b.a.network;

import android.content.Context;
import android.net.Proxy;
import android.provider.Settings;
import android.text.TextUtils;

import com.adsdk.core.AdSdkManager;
import com.adsdk.core.config.AdSdkConfig;

import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

/**
 * 代理 HttpClient
 */
public class ProxyHttpClient implements HttpClient {
    private HttpClient delegate;
    private Context context;
    /**
     * Built on the first needsProxy call and never rebuilt, so later changes to the bypass list in
     * config have no effect.
     */
    private volatile Pattern[] bypassPatterns;

    public ProxyHttpClient(HttpClient delegate, Context context) {
        this.delegate = delegate;
        this.context = context;
    }

    /**
     * Uses the host of the request URI and writes only to that request's params. When no proxy is
     * chosen, the parameter is left as it was.
     */
    protected void applyProxy(HttpUriRequest request, Context context) {
        HttpHost host = this.resolveProxy(request.getURI().getHost(), context);
        if (host != null) {
            request.getParams().setParameter("http.route.default-proxy", host);
        }

    }

    /**
     * Variant for execute calls that pass the target separately; the host name is taken from the
     * target, not from the request line.
     */
    public void applyProxy(HttpHost target, HttpRequest request, Context context) {
        HttpHost host = this.resolveProxy(target.getHostName(), context);
        if (host != null) {
            request.getParams().setParameter("http.route.default-proxy", host);
        }

    }

    protected HttpHost resolveProxy(String host, Context context) {
        AdSdkConfig config = AdSdkManager.getInstance().getConfig();
        // A config proxy takes priority. A bypassed host then gets null right away, with no fall
        // back to the system proxies.
        if (config.isProxyEnabled() && config.getProxyHost().length() > 0) {
            if (this.needsProxy(host)) {
                return new HttpHost(config.getProxyHost(), config.getProxyPort(), "http");
            }


        } else if (this.needsProxy(host)) {
            String proxyHost;
            int proxyPort;
            // System properties come before the Android proxy settings.
            if (System.getProperty("http.proxyHost") != null && System.getProperty("http.proxyHost").length() > 0) {
                String portProp = System.getProperty("http.proxyPort");
                proxyHost = System.getProperty("http.proxyHost");
                // A missing or non-numeric http.proxyPort keeps the default port, as in the
                // settings branch below.
                proxyPort = 80;
                try {
                    proxyPort = Integer.parseInt(portProp);
                } catch (NumberFormatException e) {
                    // keep the default port
                }
            } else if (Proxy.getDefaultHost() != null && Proxy.getDefaultHost().length() > 0) {
                proxyHost = Proxy.getDefaultHost();
                proxyPort = Proxy.getDefaultPort();
            } else {
                proxyPort = 0;
                String proxySetting = Settings.Secure.getString(context.getContentResolver(), "http_proxy");
                if (!TextUtils.isEmpty(proxySetting)) {
                    // For example, "host:8080" gives host "host" and port 8080, while "host" or
                    // "host:abc" gives port 80.
                    String[] hostAndPort = proxySetting.split(":");
                    proxyHost = hostAndPort[0];
                    proxyPort = 80;
                    if (hostAndPort.length > 1) {
                        try {
                            proxyPort = Integer.parseInt(hostAndPort[1]);
                        } catch (NumberFormatException e) {
                            // keep the default port
                        }
                    }
                } else {
                    proxyHost = null;
                }
            }

            // An empty host means no proxy; a setting of ":8080" splits to an empty host and ends
            // here.
            if (proxyHost != null && proxyHost.length() > 0) {
                return new HttpHost(proxyHost, proxyPort, "http");
            }
        }

        return null;
    }

    /**
     * Returns false when the host fully matches any bypass pattern, otherwise true. An empty
     * bypass list splits to one empty pattern, which matches only an empty host.
     */
    protected boolean needsProxy(String host) {
        if (this.bypassPatterns == null) {
            String bypassProp = AdSdkManager.getInstance().getConfig().getProxyBypassList();
            String[] bypass = bypassProp.split(";");
            // Filled before it is published, so another thread never sees a half-filled array.
            Pattern[] patterns = new Pattern[bypass.length];

            for (int i = 0; i < bypass.length; ++i) {
                // Dots become literal and each star matches one label. For example, "*.lan"
                // becomes "([^.]+)\.lan", which matches "printer.lan" but not "a.b.lan" or "lan";
                // other regex characters pass through unescaped.
                String pattern = bypass[i].replaceAll("\\.", "\\\\.").replaceAll("\\*", "([^.]+)");
                patterns[i] = Pattern.compile(pattern);
            }
            this.bypassPatterns = patterns;
        }

        for (int i = 0; i < this.bypassPatterns.length; ++i) {
            // matches() needs the whole host to match, not just a part of it.
            if (this.bypassPatterns[i] != null && this.bypassPatterns[i].matcher(host).matches()) {
                return false;
            }
        }

        return true;
    }

    @Override
    public HttpResponse execute(HttpUriRequest request) throws IOException, ClientProtocolException {
        // Each execute overload sets the proxy first and then hands the request unchanged to the
        // delegate.
        this.applyProxy(request, this.context);
        return this.delegate.execute(request);
    }

    @Override
    public HttpResponse execute(HttpUriRequest request, HttpContext context) throws IOException, ClientProtocolException {
        // The stored Android context is used for proxy lookup; the HttpContext argument goes only
        // to the delegate.
        this.applyProxy(request, this.context);
        return this.delegate.execute(request, context);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest) throws IOException, ClientProtocolException {
        this.applyProxy(httpHost, httpRequest, this.context);
        return this.delegate.execute(httpHost, httpRequest);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        this.applyProxy(request, this.context);
        // The unchecked cast is sound because the delegate returns what the handler produces.
        return (T) this.delegate.execute(request, responseHandler);
    }

    @Override
    public HttpResponse execute(HttpHost httpHost, HttpRequest httpRequest, HttpContext httpContext) throws IOException, ClientProtocolException {
        this.applyProxy(httpHost, httpRequest, this.context);
        return this.delegate.execute(httpHost, httpRequest, httpContext);
    }

    @Override
    public <T> T execute(HttpUriRequest request, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        this.applyProxy(request, this.context);
        return (T) this.delegate.execute(request, responseHandler, context);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler) throws IOException, ClientProtocolException {
        this.applyProxy(httpHost, httpRequest, this.context);
        return (T) this.delegate.execute(httpHost, httpRequest, responseHandler);
    }

    @Override
    public <T> T execute(HttpHost httpHost, HttpRequest httpRequest, ResponseHandler<? extends T> responseHandler, HttpContext context) throws IOException, ClientProtocolException {
        this.applyProxy(httpHost, httpRequest, this.context);
        return (T) this.delegate.execute(httpHost, httpRequest, responseHandler, context);
    }

    @Override
    public ClientConnectionManager getConnectionManager() {
        return this.delegate.getConnectionManager();
    }

    @Override
    public HttpParams getParams() {
        return this.delegate.getParams();
    }
}
