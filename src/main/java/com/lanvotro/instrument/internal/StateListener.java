/*
 * Callback told of every event that LifecycleRegistry.fire delivers.
 */
package com.lanvotro.instrument.internal;

/* package */interface StateListener {

    void onStateChanged(Object lifecycleEvent);
}
