package com.lantemex.core.manager;

/**
 * Hears the start, stop and destroy of the fragment that holds it; each does nothing by default.
 */
public interface LifecycleListener {
    /**
     * Implementers override only the events they need; the rest stay no-ops.
     */
    default void onStart() {
    }

    default void onStop() {
    }

    default void onDestroy() {
    }
}
