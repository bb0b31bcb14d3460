/*
 * Wraps the local broadcast manager for the application context so app components can send and
 * receive in-process broadcasts, and defines action names prefixed with the app's package name.
 * Every helper gets the manager from MyApp's stored context, so they work only after
 * MyApp.onCreate has set it.
 */
package com.lordavia.common;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

public class AppBroadcasts {
    /**
     * Evaluated when this class is first loaded; if MyApp's context is still null then, class
     * initialization throws and none of the action constants become usable.
     */
    public static final String packageName = MyApp.getContext().getPackageName();

    public static final String ACTION_COMMENTED = packageName + ".COMMENTED";
    public static final String ACTION_DELETE_VIDEO = packageName + ".DELETE_VIDEO";
    public static final String ACTION_REMOVE_AD = packageName + ".ACTION_REMOVE_AD";
    public static final String ACTION_REFRESH_VIDEO = packageName + ".REFRESH_VIDEO";

    public static void sendBroadcast(Intent intent) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).sendBroadcast(intent);
    }

    public static void register(BroadcastReceiver receiver, IntentFilter filter) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(receiver, filter);
    }

    public static void unregister(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(receiver);
    }

    public static void sendCommentedBroadcast() {
        Intent intent = new Intent();
        intent.setAction(ACTION_COMMENTED);
        sendBroadcast(intent);
    }

    public static void registerRemoveAd(BroadcastReceiver receiver) {
        // The filter matches only ACTION_REMOVE_AD, and the receiver must later be passed to
        // unregister.
        register(receiver, new IntentFilter(ACTION_REMOVE_AD));
    }

}
