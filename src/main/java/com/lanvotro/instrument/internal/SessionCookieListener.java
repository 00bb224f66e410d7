/*
 * Public holder that forwards each session change to a FlutterBridge; only package code can
 * construct it.
 */
package com.lanvotro.instrument.internal;

public final class SessionCookieListener {

    private final FlutterBridge bridge;

    SessionCookieListener(FlutterBridge bridge) {
        this.bridge = bridge;
    }

    public void onSessionChanged(String sid, String uid) {
        bridge.sendSessionCookies(sid, uid);
    }
}
