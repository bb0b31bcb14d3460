package com.lantemex.core.manager;

import android.annotation.SuppressLint;
import android.app.Activity;

import com.bumptech.glide.RequestManager;

import java.util.HashSet;

/**
 * Forwards fragment lifecycle events to an {@link ActivityFragmentLifecycle}.
 */
public class RequestManagerFragment extends android.support.v4.app.Fragment {
    private final ActivityFragmentLifecycle lifecycle;
    private RequestManager requestManager;
    private RequestManagerFragment parentFragment;
    /**
     * Never null: every fragment gets its own no-op listener.
     */
    private final LifecycleListener lifecycleListener = new NoOpLifecycleListener();
    private final HashSet<RequestManagerFragment> childFragments = new HashSet<>();

    /**
     * The platform recreates fragments through the no-argument constructor, so a lifecycle passed
     * in here does not survive recreation.
     */
    @SuppressLint("ValidFragment")
    public RequestManagerFragment(ActivityFragmentLifecycle lifecycle) {
        this.lifecycle = lifecycle;
    }

    /**
     * Each fragment built this way gets its own new lifecycle.
     */
    public RequestManagerFragment() {
        this(new ActivityFragmentLifecycle());
    }

    /**
     * Sets the current {@link RequestManager}.
     *
     * @param requestManager The request manager or null
     */
    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    ActivityFragmentLifecycle getFragmentLifecycle() {
        return lifecycle;
    }

    /**
     * Returns the current {@link RequestManager}.
     */
    public RequestManager getRequestManager() {
        return requestManager;
    }

    /**
     * Returns the {@link LifecycleListener} for this {@link RequestManagerFragment}.
     */
    public LifecycleListener getLifecycleListener() {
        return lifecycleListener;
    }

    private void addChildFragment(RequestManagerFragment child) {
        childFragments.add(child);
    }

    private void removeChildFragment(RequestManagerFragment child) {
        childFragments.remove(child);
    }

    // Registers this fragment with the fragment returned for the activity's fragment manager.
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment returned for the outer manager can be this very instance; the identity
        // check keeps it out of its own child set.
        parentFragment = RequestManagerRetriever.get().getRequestManagerFragment(getActivity().getSupportFragmentManager());
        if (parentFragment != this) {
            parentFragment.addChildFragment(this);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The null check lets this run when onAttach() never set a parent or when it runs twice; clearing
        // the field stops a stale parent being touched later.
        if (parentFragment != null) {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The superclass runs first, then the lifecycle forwards start.
        lifecycle.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        lifecycle.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        lifecycle.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // The manager may be unset or set to null, so low-memory events are dropped until one is
        // given.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    /**
     * Declares no methods, so it adds nothing beyond LifecycleListener itself.
     */
    private class NoOpLifecycleListener implements LifecycleListener {
    }
}
