/*
 * Acts as the uncaught-exception handler for the SDK. On a crash it queues the description and
 * stack trace as events, flushes them, saves a JSON crash record to a file keyed by the engine's
 * storage key, and asks the SDK to stop. If sendOnCrash is set, it then polls up to maxWaitTicks
 * times for the SDK_STOP notice, which CrashReportListener delivers, before passing the crash to
 * defaultHandler; otherwise it hands off at once. The constructor reads the record saved by an
 * earlier crash back into session.
 */
package com.lanvotro.instrument.internal;

import android.content.Context;

import androidx.annotation.NonNull;

import com.lanvotro.instrument.LanvoTro;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

final class CrashReporter implements Thread.UncaughtExceptionHandler {

    /**
     * Registered with LifecycleRegistry during a crash; its callback sets the sdkStopped flag that
     * the crashing thread polls.
     */
    final class CrashReportListener<T> implements SdkStopListener<T> {

        @Override
        public final void onSdkStop(final T t) {

            sdkStopped = true;

        }
    }

    /* package */final static class SessionInfo {
        /**
         * These fields mirror the keys the crash record is written with; missing keys read back as
         * empty strings or false.
         */
        String userId;
        String sessionId;
        String qmVersion;
        String appVersion;
        boolean qmEnabled;
        boolean offline;
    }

    private static CrashReporter instance;

    /* package */CrashReporter.SessionInfo session;

    /* package */boolean waiting;
    /* package */boolean captureEnabled = true;
    /* package */boolean sendEnabled = true;
    /* package */boolean sendOnCrash;
    /* package */ List<String> ignoredPackages;

    /**
     * Volatile because the SDK_STOP callback may write it from another thread while the crashing
     * thread loops on it.
     */
    private volatile boolean sdkStopped;
    /* package */Thread.UncaughtExceptionHandler defaultHandler;
    /* package */ CrashReportListener crashListener;
    /* package */boolean testMode;
    /* package */int maxWaitTicks = 30;

    private final String userIdKey = "user_id";
    private final String sessionIdKey = "session_id";
    private final String qmVersionKey = "qm_version";
    private final String appVersionKey = "app_version";
    private final String qmKey = "QM";
    private final String offlineKey = "offline";
    private final String traceKey = "trace";
    private final String descKey = "desc";

    /**
     * Rebuilds the previous crash's session from the saved file; with no engine or an empty file
     * the JSON stays empty, so every string becomes empty and every flag false.
     */
    private CrashReporter() {

        // Any read or parse failure is swallowed, so constructing the reporter never throws.
        try {
            JSONObject json = new JSONObject();

            MetricsEngine engine = LanvoTro.engine;
            if (engine != null) {
                String prefsStr = Utils.readFile(Prefs.crashFileName(engine.storageKey));
                if (!Utils.isEmpty(prefsStr)) {
                    json = new JSONObject(prefsStr);
                }
            }

            session = new CrashReporter.SessionInfo();
            session.userId = json.optString(userIdKey);
            session.sessionId = json.optString(sessionIdKey);
            session.qmVersion = json.optString(qmVersionKey);
            session.appVersion = json.optString(appVersionKey);
            session.qmEnabled = json.optBoolean(qmKey);
            session.offline =  json.optBoolean(offlineKey);

        } catch (Exception ignored) {
        }
    }

    /* package */static CrashReporter getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    @Override
    public final void uncaughtException(@NonNull Thread t, @NonNull Throwable e) {

        // Becomes true only when the crash was recorded and sendOnCrash asks to wait for the SDK
        // to stop.
        boolean isSelfCrashHandled = false;

        try {
            // Nothing is recorded unless the engine exists and a session id is set; otherwise the
            // crash goes straight to defaultHandler.
            if (LanvoTro.engine != null && !Utils.isEmpty(SessionIds.sessionId)) {

                // desc holds the exception text plus its top frame, e.g.
                // "java.lang.IllegalStateException: boom\nFoo.bar(Foo.java:10)"; stackTrace holds
                // every frame.
                String desc = e + "\n" + e.getStackTrace()[0];
                String stackTrace = e + "\n" + Arrays.toString(e.getStackTrace());

                boolean isQMException = false;
                // A crash counts as the SDK's own only when the trace mentions its package and
                // none of ignoredPackages; a trace that also contains an ignored package name is
                // attributed to the app.
                if (stackTrace.contains("com.lanvotro.instrument")) {
                    isQMException = true;
                    for (String pkg : ignoredPackages) {
                        if (stackTrace.contains(pkg)) {
                            isQMException = false;
                            break;
                        }
                    }
                }
                if (isQMException) {
                    desc += " QM";
                }

                // Registered before the flush so that the SDK_STOP raised by the later stop
                // reaches it.
                crashListener = new CrashReportListener();
                synchronized (LifecycleRegistry.lock) {
                    LifecycleRegistry.getInstance().listeners.add(crashListener);
                }
                MetricsEngine engine = LanvoTro.engine;
                engine.eventQueue.addEvent(-44, desc, null);
                engine.eventQueue.addEvent(-18, stackTrace, null);
                engine.eventQueue.flush();

                try {
                    // Uses the same keys the constructor reads back, plus trace and desc; offline
                    // is written only when true, so its absence reads as false.
                    String file = Prefs.crashFileName(LanvoTro.engine.storageKey);

                    JSONObject json = new JSONObject();
                    json.put(userIdKey, SessionIds.userId);
                    json.put(sessionIdKey, SessionIds.sessionId);
                    json.put(qmVersionKey, "2.1.0");
                    json.put(appVersionKey, Utils.getAppVersion());
                    json.put(qmKey, isQMException);
                    json.put(traceKey, stackTrace);
                    json.put(descKey, desc);
                    if (Prefs.offline) {
                        json.put(offlineKey, true);
                    }

                    Context c = Utils.getContext();
                    if (c != null) {
                        Utils.writeFile(file, json.toString(), c);
                    }

                } catch (Exception ignored) {
                }

                // The SDK stops once the flush is done, and its SDK_STOP ends the wait below.
                engine.sender.execute(LanvoTro::stop);

                isSelfCrashHandled = sendOnCrash;
            }
        } catch (Throwable ignored) {
        }

        if (!isSelfCrashHandled) {
            defaultHandler.uncaughtException(t, e);
            return;
        }

        // if enabled, wait for the flush, or time out after maxWaitTicks * 100 ms
        try {
            int ticks = 0;
            // Each pass sleeps 100 ms; with the default of 30 ticks the loop gives up after about
            // 3 seconds if sdkStopped is never set.
            while (!sdkStopped) {
                if (ticks < maxWaitTicks) {
                    ticks++;
                    Thread.sleep(100);
                }
                else break;
            }

            defaultHandler.uncaughtException(t, e);

        } catch (Throwable ignored) {
            // Whatever goes wrong while waiting, the crash still goes to defaultHandler, and any
            // error from that handler is swallowed.
            try {
                defaultHandler.uncaughtException(t, e);
            } catch (Throwable ignoredAgain) {
            }
        }
    }
}
