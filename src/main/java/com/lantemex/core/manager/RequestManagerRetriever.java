package com.lantemex.core.manager;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the RequestManagerFragment of a fragment manager, adding one when there is none.
 */
public class RequestManagerRetriever {
    static final String FRAGMENT_TAG = "com.lantemex.core.manager";
    /**
     * Created eagerly, so every caller shares one pending map and one handler.
     */
    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();
    /**
     * The fragment being added for each manager until its transaction has run, when the tag
     * lookup finds it; fragments attached in the meantime get this one rather than a second.
     */
    private final Map<FragmentManager, RequestManagerFragment> pendingFragments = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    /**
     * The map is unsynchronized and emptied on the main thread, so call this on the main thread.
     */
    RequestManagerFragment getRequestManagerFragment(final FragmentManager fm) {
        // A fragment whose add transaction has not run yet is not found by tag; the pending map
        // covers that gap.
        RequestManagerFragment fragment = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = pendingFragments.get(fm);
        }
        if (fragment == null) {
            fragment = new RequestManagerFragment();
            pendingFragments.put(fm, fragment);
            // This does not throw after the state is saved, but in that case the added fragment
            // can be lost on restore.
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
            // Posted after the commit, so it runs once the transaction has run.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    pendingFragments.remove(fm);
                }
            });
        }
        return fragment;
    }
}
