/*
 * Callback interface that takes each event as an untyped Object through onEvent.
 */
package com.lanvotro.instrument;

public interface EventListener {
    void onEvent(Object event);
}
