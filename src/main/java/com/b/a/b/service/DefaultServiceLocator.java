/*
 * Registers named managed services and starts them in registration order as one task on the SDK
 * executor, passing each service's ready event through the inner ReadyListener to one outside
 * listener. register and the start task both lock the locator, so a registration made while the
 * task runs waits until every service has been started. After the loop the task clears starting
 * and wakes any thread waiting on pendingFlag. If the SDK has no executor, start() only sets
 * starting and no service is started.
 */
package com.b.a.b.service;

import android.app.Application;

import com.adsdk.core.AdSdkManager;
import com.adsdk.core.config.AdSdkConfig;
import com.adsdk.core.services.ManagedService;
import com.adsdk.core.services.ServiceLocator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import org.apache.log4j.Logger;

/**
 * 默认的服务定位器
 */
public class DefaultServiceLocator implements ServiceLocator {
    /**
     * Insertion order sets start order. Registering a name again replaces its service but keeps
     * the name's first position.
     */
    private LinkedHashMap<String, ManagedService> services = new LinkedHashMap<String, ManagedService>();
    private ServiceLocator.Listener listener;
    private ReadyListener readyListener = new ReadyListener();
    /**
     * A one-element array used as both a monitor and a flag; the start task clears it and calls
     * notifyAll only when it finds it set.
     */
    private boolean[] pendingFlag = {false};
    private boolean starting = false;

    public DefaultServiceLocator(Application app, AdSdkConfig config) {

    }

    public synchronized void register(String serviceName, ManagedService service) {
        this.services.put(serviceName, service);
    }

    @Override
    public void start() {
        this.starting = true;

        // With a null executor the task never runs, so starting stays true and no ready events
        // ever arrive.
        ExecutorService executorService = AdSdkManager.getInstance().getExecutor();
        if (executorService != null) {
            executorService.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (DefaultServiceLocator.this) {
                        Iterator<Map.Entry<String, ManagedService>> iterator = DefaultServiceLocator.this.services.entrySet().iterator();

                        while (iterator.hasNext()) {
                            Map.Entry<String, ManagedService> entry = iterator.next();
                            ManagedService service = entry.getValue();
                            // Set before start() so that readiness reported while start() is
                            // running still goes through ReadyListener.
                            service.setInitListener(readyListener);
                            service.start();
                            String name = entry.getKey();
                            logger().info("Create Service " + name);
                        }


                        starting = false;
                        // wake up any thread waiting for the start to finish
                        synchronized (pendingFlag) {
                            if (pendingFlag[0]) {
                                pendingFlag[0] = false;
                                pendingFlag.notifyAll();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void setInitListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public int getPendingCount() {
        // Counts every registered service; the number does not drop as services report ready.
        return services.size();
    }

    protected class ReadyListener implements Listener {
        @Override
        public void onServiceReady(ManagedService service) {
            // Ready events that arrive before setInitListener() is called are dropped, not queued.
            if (DefaultServiceLocator.this.listener != null) {
                if (service != null) {
                    String name = DefaultServiceLocator.this.nameOf(service);
                    logger().info(name + " is ready!");
                }

                DefaultServiceLocator.this.listener.onServiceReady(service);
            }
        }
    }

    /**
     * Linear search by identity rather than equals: returns the first name mapped to this exact
     * object, or null when it was never registered.
     */
    public String nameOf(ManagedService service) {
        Iterator<Map.Entry<String, ManagedService>> iter = this.services.entrySet().iterator();

        Map.Entry<String, ManagedService> entry;
        do {
            if (!iter.hasNext()) {
                return null;
            }

            entry = iter.next();
        }
        while (entry.getValue() != service);

        return entry.getKey();
    }

    /**
     * Looks the logger up by name on every call rather than caching it.
     */
    private static Logger logger() {
        return Logger.getLogger("DefaultServiceLocator");
    }

}
