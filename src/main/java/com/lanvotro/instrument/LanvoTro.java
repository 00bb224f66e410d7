/*
 * Static facade through which the host app drives the SDK. initialize stores the activity and
 * returns a Builder. start then creates the single MetricsEngine held in engine and, once the
 * config fetch is over, captures the first page and tells the cookie listeners the new session.
 * Each later call reads engine once into a local and does nothing while it is null, so calls made
 * before start or after stop are ignored. The engine fills in config and Crypto reads it.
 */
package com.lanvotro.instrument;

import android.app.Activity;

import com.lanvotro.instrument.internal.MetricsEngine;
import com.lanvotro.instrument.internal.SessionCookieListener;
import com.lanvotro.instrument.internal.SessionIds;
import com.lanvotro.instrument.internal.Utils;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public final class LanvoTro {

    /**
     * Null before start and after stop; volatile so that calls from any thread see the swap.
     */
    public static volatile MetricsEngine engine;
    public static volatile JSONObject config;

    /**
     * Copy-on-write, so start's callback can iterate on the main thread while listeners are added
     * or cleared on other threads.
     */
    private static final List<SessionCookieListener> cookieListeners = new CopyOnWriteArrayList<>();

    private LanvoTro() {}

    /**
     * Only records the activity; nothing is sent until start is called on the returned Builder.
     */
    public static Builder initialize(String subscription, String uid, Activity activity) {
        Utils.attach(activity);
        return new Builder(subscription, uid);
    }

    public static final class Builder {

        private final String subscription;
        private final String uid;
        private boolean testMode;
        /**
         * Crash reporting stays on unless disableCrashReporting is called before start.
         */
        private boolean crashReporting = true;

        private Builder(String subscription, String uid) {
            this.subscription = subscription;
            this.uid = uid;
        }

        public Builder enableTestMode() {
            testMode = true;
            return this;
        }

        public Builder disableCrashReporting() {
            crashReporting = false;
            return this;
        }

        /**
         * The first page is captured once the config has been fetched, and the cookie listeners
         * hear the new session after it, so that they reach the views that capture tracked.
         */
        public void start() {
            // A second start while an engine exists keeps the running session and its ids.
            if (engine != null) {
                return;
            }
            // The ids are set before the engine exists, so the first batch already carries them.
            SessionIds.userId = uid;
            SessionIds.sessionId = UUID.randomUUID().toString();
            engine = new MetricsEngine(subscription, testMode);
            // The callback runs on the main thread after the config fetch, whether or not that
            // fetch succeeded.
            engine.start(crashReporting, () -> {
                sendPage();
                for (SessionCookieListener listener : cookieListeners) {
                    listener.onSessionChanged(SessionIds.sessionId, SessionIds.userId);
                }
            });
        }
    }

    public static void sendPage() {
        sendNewPageNamed(null);
    }

    public static void sendNewPageNamed(String name) {
        // Reading the field once means a stop between the null check and the call can't leave e
        // null.
        MetricsEngine e = engine;
        if (e != null) {
            e.capturePage(name);
        }
    }

    public static void sendEvent(int id, String value, EventType type) {
        MetricsEngine e = engine;
        if (e != null) {
            e.eventQueue.addEvent(id, value, type);
        }
    }

    public static void logRequest(String url, String method, long responseTime, long sentAt, int status,
                                  String requestBody, String responseBody, Map requestHeaders, Map responseHeaders) {
        MetricsEngine e = engine;
        if (e != null) {
            // Keys alternate with values, and EventQueue.add wraps the header maps into JSON
            // objects.
            e.eventQueue.add("request", url, "method", method, "responseTime", responseTime, "sentAt", sentAt,
                    "status", status, "requestBody", requestBody, "responseBody", responseBody,
                    "requestHeaders", requestHeaders, "responseHeaders", responseHeaders);
        }
    }

    public static void addSessionCookieOnChangeListener(SessionCookieListener listener) {
        cookieListeners.add(listener);
        // Once the engine runs, a new listener hears the current session at once; before that, it
        // waits for start's callback.
        if (engine != null) {
            listener.onSessionChanged(SessionIds.sessionId, SessionIds.userId);
        }
    }

    public static synchronized void stop() {
        MetricsEngine e = engine;
        if (e == null) {
            return;
        }
        // engine is cleared before e.stop, so calls racing with the shutdown find null and return.
        engine = null;
        cookieListeners.clear();
        e.stop();
    }

    public static void pause() {
        MetricsEngine e = engine;
        if (e != null) {
            // While paused, events and page captures are dropped, not buffered, until resume.
            e.paused = true;
        }
    }

    public static void resume() {
        MetricsEngine e = engine;
        if (e != null) {
            e.paused = false;
        }
    }
}
