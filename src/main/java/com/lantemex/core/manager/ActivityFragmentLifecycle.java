package com.lantemex.core.manager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the listeners of one fragment's lifecycle and forwards its events to each of them.
 */
public class ActivityFragmentLifecycle {
    /**
     * Listeners are kept in the order added and are never removed. A listener added twice hears
     * each event twice.
     */
    private final List<LifecycleListener> listeners = new ArrayList<>();

    public void addListener(LifecycleListener listener) {
        listeners.add(listener);
    }

    /**
     * Adding a listener while an event is being sent makes the ArrayList iteration throw
     * ConcurrentModificationException.
     */
    void onStart() {
        for (LifecycleListener listener : listeners) {
            listener.onStart();
        }
    }

    void onStop() {
        for (LifecycleListener listener : listeners) {
            listener.onStop();
        }
    }

    void onDestroy() {
        for (LifecycleListener listener : listeners) {
            listener.onDestroy();
        }
    }
}
