/*
 * Callback that LifecycleRegistry.fire runs when the SDK stops, given the event's source.
 */
package com.lanvotro.instrument.internal;

/* package */interface SdkStopListener<T> {

    void onSdkStop(T t);
}
