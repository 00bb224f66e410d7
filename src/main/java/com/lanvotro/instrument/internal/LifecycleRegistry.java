/*
 * Process-wide list of lifecycle listeners, told when page view states have been created and when
 * the SDK stops. fire copies the list under lock and calls the listeners outside it, so a listener
 * may register or unregister during a call.
 */
package com.lanvotro.instrument.internal;

import java.util.ArrayList;
import java.util.List;

/* package */final class LifecycleRegistry {

    enum LifecycleEvent { ON_VIEW_STATES_CREATED, SDK_STOP }

    static final Object lock = new Object();
    private static final LifecycleRegistry instance = new LifecycleRegistry();

    /** StateListeners hear every event; SdkStopListeners hear SDK_STOP. Guarded by lock. */
    final List<Object> listeners = new ArrayList<>();

    static LifecycleRegistry getInstance() {
        return instance;
    }

    @SuppressWarnings("unchecked")
    void fire(LifecycleEvent event, Object source) {
        List<Object> current;
        synchronized (lock) {
            current = new ArrayList<>(listeners);
        }
        for (Object listener : current) {
            // StateListener is tested first, so an object implementing both interfaces hears
            // SDK_STOP only through onStateChanged.
            if (listener instanceof StateListener) {
                ((StateListener) listener).onStateChanged(event);
            } else if (listener instanceof SdkStopListener && event == LifecycleEvent.SDK_STOP) {
                ((SdkStopListener<Object>) listener).onSdkStop(source);
            }
        }
    }
}
