/*
 * Network service whose start() builds the proxy-aware HTTP client and the SQLite-backed storage
 * for the application, then marks itself ready.
 */
package com.b.a.b.service;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.config.AdSdkConfig;
import com.adsdk.core.services.ManagedService;
import com.adsdk.core.services.storage.Storage;
import com.adsdk.core.services.storage.sqlite.ContextStorage;
import com.adsdk.core.services.storage.sqlite.StorageImpl;
import com.b.a.network.HttpClientFactory;
import com.b.a.network.ProxyHttpClient;

import java.util.concurrent.ConcurrentHashMap;

/**
 * SDK网络请求服务
 */
public class HttpService extends ManagedService {
    private ProxyHttpClient client;//请求客户端
    private Storage storage; //存储
    private ConcurrentHashMap<String, Object> cache; //缓存
    private Handler handler;

    public HttpService(Application app, AdSdkConfig config) {
        super(app, config);
        this.cache = new ConcurrentHashMap<String, Object>();
        // Bound to the main looper, so anything posted through it runs on the UI thread.
        this.handler = new Handler(Looper.getMainLooper());
    }


    @Override
    public void start() {
        super.start();
        // 加载 SDK 的请求客户端
        this.client = HttpClientFactory.create(getApplication());

        // 加载 SDK 存储设施
        this.storage = new StorageImpl(new ContextStorage(getApplication()));

        // Reached only after both the client and the storage are built, so ready implies both
        // fields are set; if either constructor throws, readiness is never set.
        this.setReady(true);
    }
}
