package com.lanvotro.instrument;

/** The flags of an app event, sent as given. */
public final class EventType {

    public final int flags;

    public EventType(int flags) {
        this.flags = flags;
    }
}
