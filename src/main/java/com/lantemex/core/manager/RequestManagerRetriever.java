package com.lantemex.core.manager;

import android.support.v4.app.FragmentManager;

/**
 * Finds the RequestManagerFragment of a fragment manager, adding one when there is none.
 */
public class RequestManagerRetriever {
    static final String FRAGMENT_TAG = "com.lantemex.core.manager";
    private static final RequestManagerRetriever INSTANCE = new RequestManagerRetriever();

    public static RequestManagerRetriever get() {
        return INSTANCE;
    }

    RequestManagerFragment getRequestManagerFragment(FragmentManager fm) {
        RequestManagerFragment fragment = (RequestManagerFragment) fm.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new RequestManagerFragment();
            fm.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
        return fragment;
    }
}
