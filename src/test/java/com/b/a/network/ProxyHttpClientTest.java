/*
 * Robolectric tests for which proxy ProxyHttpClient.resolveProxy returns for a host. The SDK
 * config's proxy is used when it is enabled, otherwise the http.proxyHost and http.proxyPort
 * system properties, otherwise none, and local or private addresses get none in every case.
 * clientWith initialises the SDK services with a config stub before building the client, and
 * @After clears the properties. One more test checks that the internal logs folder gets owner-only
 * permissions.
 */
package com.b.a.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.adsdk.core.AdSdkManager;
import com.adsdk.core.config.AdSdkConfig;
import com.b.a.b.service.DefaultServiceLocator;

import org.apache.http.HttpHost;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProxyHttpClientTest {

    /**
     * Only isProxyEnabled varies. The fixed SDK host and port (3128) differ from the system ones
     * (8888), so each assertion shows which source won.
     */
    private ProxyHttpClient clientWith(final boolean enabled) {
        Application app = RuntimeEnvironment.getApplication();
        AdSdkConfig config = new AdSdkConfig() {
            @Override
            public boolean isProxyEnabled() {
                return enabled;
            }

            @Override
            public String getProxyHost() {
                return "sdk-proxy.test";
            }

            @Override
            public int getProxyPort() {
                return 3128;
            }
        };
        // Services are re-initialised with this config on every call, before the client is built.
        AdSdkManager.getInstance().initializeServices(app, config, new DefaultServiceLocator(app, config));
        return new ProxyHttpClient(null, app);
    }

    @After
    public void clearProperties() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    @Test
    public void sdkProxyWinsUnlessTheHostIsBypassed() {
        System.setProperty("http.proxyHost", "system-proxy.test");
        System.setProperty("http.proxyPort", "8888");
        ProxyHttpClient client = clientWith(true);
        HttpHost proxy = client.resolveProxy("ads.example.com", RuntimeEnvironment.getApplication());
        assertEquals("sdk-proxy.test", proxy.getHostName());
        assertEquals(3128, proxy.getPort());
        // A private-range address and localhost get null even while the SDK proxy is on.
        assertNull(client.resolveProxy("192.168.1.20", RuntimeEnvironment.getApplication()));
        assertNull(client.resolveProxy("localhost", RuntimeEnvironment.getApplication()));
    }

    @Test
    public void systemPropertyIsUsedWhenTheSdkProxyIsOff() {
        System.setProperty("http.proxyHost", "system-proxy.test");
        System.setProperty("http.proxyPort", "8888");
        ProxyHttpClient client = clientWith(false);
        HttpHost proxy = client.resolveProxy("ads.example.com", RuntimeEnvironment.getApplication());
        assertEquals("system-proxy.test", proxy.getHostName());
        assertEquals(8888, proxy.getPort());
        assertNull(client.resolveProxy("127.0.0.1", RuntimeEnvironment.getApplication()));
        // without a port property the proxy takes port 80
        System.clearProperty("http.proxyPort");
        assertEquals(80, client.resolveProxy("ads.example.com", RuntimeEnvironment.getApplication()).getPort());
    }

    @Test
    public void theInternalFallbackFolderStaysPrivate() throws Exception {
        // With external storage removed, getStorageDir falls back to an internal folder, which
        // must be rwx for its owner only.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_REMOVED);
        java.io.File dir = FileUtils.getStorageDir(RuntimeEnvironment.getApplication(), "logs");
        assertEquals("rwx------", java.nio.file.attribute.PosixFilePermissions.toString(
                java.nio.file.Files.getPosixFilePermissions(dir.toPath())));
    }

    @Test
    public void noProxyWithoutAnySource() {
        // With the SDK proxy off and the properties cleared by @After, no source is left and the
        // result is null.
        assertNull(clientWith(false).resolveProxy("ads.example.com", RuntimeEnvironment.getApplication()));
    }
}
