/*
 * Holds one lazily created manager that sets up log4j logging, keeps the application, config and
 * service locator, and tracks when the locator's pending services have all reported ready.
 * initialize registers two services under string keys and hands off to initializeServices. That
 * method resets the ready state and either marks ready at once when nothing is pending, or
 * installs a ServiceReadyListener and starts the locator. The listener counts reports and, at the
 * pending count, sets state 2 and runs and clears pendingCallbacks under that list's lock. A
 * main-looper Handler and a lazily built four-thread pool give callers main-thread and background
 * execution.
 */
package com.adsdk.core;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.config.AdSdkConfig;
import com.b.a.network.FileUtils;
import com.adsdk.core.services.ManagedService;
import com.adsdk.core.services.ServiceLocator;
import com.b.a.b.service.DefaultServiceLocator;
import com.b.a.b.service.HttpService;
import com.b.a.b.service.StartableService;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class AdSdkManager {

    private static AdSdkManager instance;

    public static AdSdkManager getInstance() {
        // Created on the first call; every later call returns that same object.
        if (instance == null) instance = new AdSdkManager();
        return instance;
    }

    protected AdSdkManager() {

    }

    /**
     * Set to 0 by initializeServices and to 2 once ready; the shown code sets no other value.
     */
    private int state = 0;
    private ServiceLocator serviceLocator;
    private Application application;
    private AdSdkConfig config;
    private String logFilePath;
    /**
     * Counts onServiceReady calls since the last initializeServices and is compared against the
     * locator's pending count.
     */
    private int readyServiceCount = 0;
    private ArrayList<ReadyCallback> pendingCallbacks = new ArrayList<ReadyCallback>(1);
    private Throwable initError;
    /**
     * Bound to the main looper when the manager is constructed, so runnables posted through it run
     * on the main thread whatever thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;

    public interface ReadyCallback {
        void onReady();
    }

    public void initialize(Application application, AdSdkConfig config) {
        DefaultServiceLocator locator = new DefaultServiceLocator(application, config);
        locator.register("DOWNLOAD_SERVICE", new HttpService(application, config));
        locator.register("PREFERENCE_SERVICE", new StartableService(application, config));
        // Registration happens first because initializeServices reads the locator's pending count
        // straight away.
        initializeServices(application, config, locator);
    }

    public void initializeServices(Application application, AdSdkConfig config, ServiceLocator locator) {
        // Logging is configured before anything else so the later ready message reaches the
        // configured output.
        setupLogging(application, config);
        state = 0;
        initError = null;
        // Resetting here lets a repeated call count ready services from zero again.
        readyServiceCount = 0;
        this.application = application;
        this.config = config;
        this.serviceLocator = locator;
        if (locator.getPendingCount() > 0) {
            // The listener is set before start() so a service that reports ready once started
            // finds it in place.
            locator.setInitListener(new ServiceReadyListener());
            locator.start();
        } else {
            // No pending services, so WallF is immediately ready
            state = 2;

            synchronized (pendingCallbacks) {
                // Notify any pending callbacks that WallF is ready
                for (int i = 0; i < pendingCallbacks.size(); i++) {
                    ReadyCallback callback = pendingCallbacks.get(i);
                    if (callback != null) callback.onReady();
                }
                pendingCallbacks.clear();
            }
        }
    }

    protected class ServiceReadyListener implements ServiceLocator.Listener {
        @Override
        public void onServiceReady(ManagedService service) {
            readyServiceCount++;
            // With a pending count of 2, the first call gives 1 < 2 and does nothing, and the
            // second gives 2 >= 2 and marks ready.
            if (readyServiceCount >= serviceLocator.getPendingCount()) {
                // WallF is fully ready now!
                state = 2;

                synchronized (pendingCallbacks) {
                    // Notify any pending callbacks that WallF is ready
                    for (int i = 0; i < pendingCallbacks.size(); i++) {
                        ReadyCallback callback = pendingCallbacks.get(i);
                        if (callback != null) callback.onReady();
                    }
                    pendingCallbacks.clear();

                    // Detaching from the locator stops further readiness reports reaching this
                    // listener.
                    serviceLocator.setInitListener(null); // remove the listener

                    getLogger().info("WallF is ready!");
                }
            }
        }
    }

    public ExecutorService getExecutor() {
        if (executor == null) {
            // Built on the first call with four threads and reused by every later call.
            executor = Executors.newFixedThreadPool(4);
        }
        return executor;
    }

    public void runOnMainThread(Runnable runnable) {
        // Queued on the main thread's message queue, so the runnable runs after the current
        // main-thread work, not inside this call.
        mainHandler.post(runnable);
    }

    protected void setupLogging(Application application, AdSdkConfig config) {
        de.mindpipe.android.logging.log4j.LogConfigurator logConfigurator = new de.mindpipe.android.logging.log4j.LogConfigurator();

        // With isDebug() true the configurator gets DEBUG and 150 backups; otherwise only INFO.
        if (config.isDebug()) {
            logConfigurator.setRootLevel(Level.DEBUG);
            logConfigurator.setMaxBackupSize(150);
        } else logConfigurator.setRootLevel(Level.INFO);

        // When the directory or file is unavailable, no file name is set and logFilePath keeps its
        // earlier value, null on the first call.
        File logPath = FileUtils.getStorageDir(application, "logs");

        if (logPath != null) {
            File logFile = FileUtils.ensureFile(logPath, "wallF.log");
            if (logFile != null) {
                logFilePath = logFile.getAbsolutePath();
                logConfigurator.setFileName(logFilePath);
            }
        }

        logConfigurator.configure();
    }

    public Application getApplication() {
        return application;
    }

    public AdSdkConfig getConfig() {
        return config;
    }

    private static Logger getLogger() {
        // Every caller gets the same logger, named "WallF".
        return Logger.getLogger("WallF");
    }
}
