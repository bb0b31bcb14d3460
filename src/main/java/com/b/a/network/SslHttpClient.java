/*
 * DefaultHttpClient whose connection manager is a thread-safe pool, with plain http on port 80 and
 * https on port 443. TLS sockets come from a TLS context with the platform's default trust
 * managers, and host names are checked with the browser-compatible verifier. If building the TLS
 * socket factory fails, the library's default SSL socket factory is used instead.
 */
package com.b.a.network;

import android.content.Context;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;

/**
 * SDK的SSL请求客户端
 */
public class SslHttpClient extends DefaultHttpClient {
    private Context context;
    private ThreadSafeClientConnManager connManager;

    public SslHttpClient(Context context) {
        // Keeps the application context, so the client does not hold on to a shorter-lived
        // Context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // Cached, so repeated calls return the same pool instead of building a new one.
        if (this.connManager == null) {
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", this.createSslSocketFactory(), 443));
            BasicHttpParams params = new BasicHttpParams();
            // Waits up to 15 s (15000 ms) for a free pooled connection before giving up.
            params.setLongParameter("http.conn-manager.timeout", 15000L);
            this.connManager = new ThreadSafeClientConnManager(params, registry);
        }

        return this.connManager;
    }

    private SSLSocketFactory createSslSocketFactory() {
        try {
            KeyStore trusted = KeyStore.getInstance(KeyStore.getDefaultType());
            // load(null, null) makes an empty store. The overridden socket methods take their
            // sockets from the class's own sslContext rather than from this store.
            trusted.load(null, null);
            SSLSocketFactory sf = new SystemTrustSocketFactory(trusted);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
            return sf;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure above, such as a key store or TLS setup error, falls back to the
            // library's default factory.
            return SSLSocketFactory.getSocketFactory();
        }
    }

    public static class SystemTrustSocketFactory extends SSLSocketFactory {
        /**
         * getInstance can throw NoSuchAlgorithmException here, which is why the constructor
         * declares it.
         */
        SSLContext sslContext = SSLContext.getInstance("TLS");

        public SystemTrustSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
            super(truststore);
            // default trust managers: server certificates are checked against the system CA store
            this.sslContext.init(null, null, null);
        }

        public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
            // Layers TLS over an already connected socket, such as a proxy tunnel. The verifier
            // throws when the certificate does not match the host, so a mismatched socket is never
            // returned.
            SSLSocket sslSocket = (SSLSocket) this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
            getHostnameVerifier().verify(host, sslSocket);
            return sslSocket;
        }

        @Override
        public Socket createSocket() throws IOException {
            // Returns an unconnected socket from the same TLS context for the caller to connect.
            return this.sslContext.getSocketFactory().createSocket();
        }
    }

}
