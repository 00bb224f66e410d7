/*
 * Process-wide current session and user ids, set at start and read whenever a batch is built.
 */
package com.lanvotro.instrument.internal;

public final class SessionIds {

    public static volatile String sessionId;
    public static volatile String userId;

    private SessionIds() {}
}
