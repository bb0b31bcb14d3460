/*
 * Builds the SDK HTTP client: an SSL-configured client wrapped in the proxy-routing client for the
 * same context.
 */
package com.b.a.network;

import android.content.Context;

public class HttpClientFactory {
    public HttpClientFactory() {

    }

    public static ProxyHttpClient create(Context context) {
        SslHttpClient client = new SslHttpClient(context);
        return new ProxyHttpClient(client, context);
    }

}
