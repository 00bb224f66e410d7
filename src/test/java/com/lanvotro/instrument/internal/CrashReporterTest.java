/*
 * Robolectric tests of crash handling across simulated launches. launch resets CrashReporter's
 * singleton and the default handler as a new process would, then starts a host. crashIn feeds a
 * synthetic crash straight to the current default handler. The tests then check what was recorded,
 * what was written to the crash file, and what the next launch reads back.
 */
package com.lanvotro.instrument.internal;

import static com.lanvotro.instrument.internal.FlutterHost.collector;
import static com.lanvotro.instrument.internal.FlutterHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvotro.instrument.LanvoTro;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashReporterTest {

    /**
     * Collects every throwable that reaches the app's own handler, the one in place before the SDK
     * starts.
     */
    private final List<Throwable> handedOn = new ArrayList<>();

    /** A new process: no reporter yet, and the app's own default handler in place. */
    private FlutterHost launch(String config) throws Exception {
        FlutterHost host = new FlutterHost();
        // Clearing the private static instance by reflection means no reporter survives from an
        // earlier launch.
        Field instance = CrashReporter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Installed before start, so MetricsEngine.start saves it as the reporter's fallback
        // handler.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.add(e));
        collector.config = config;
        host.start();
        return host;
    }

    private static RuntimeException crashIn(String className) {
        RuntimeException crash = new RuntimeException("boom");
        // A one-frame stack trace places the crash in the named class, which the ignoredPackages
        // test relies on.
        crash.setStackTrace(new StackTraceElement[]{new StackTraceElement(className, "run", "X.java", 7)});
        // Calls the handler directly on this thread instead of throwing, so the test itself
        // survives the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
        return crash;
    }

    @Test
    public void aCrashIsRecordedWrittenAndHandedOnOnceTheSdkStops() throws Exception {
        launch("{\"sendOnCrash\":true}");
        String sessionId = SessionIds.sessionId;
        long started = System.nanoTime();
        RuntimeException crash = crashIn("com.lanvotro.instrument.internal.EventQueue");
        // The handler must return within 1.5 seconds, that is 1_500_000_000 nanoseconds.
        assertTrue(System.nanoTime() - started < 1_500_000_000L);
        assertEquals(1, handedOn.size());
        assertEquals(crash, handedOn.get(0));
        // After settling, the crash is expected to have stopped the SDK.
        FlutterHost.settle();
        assertNull(LanvoTro.engine);

        List<JSONObject> recorded = events("id");
        // The first id event is expected as -44, with a value ending in the crashing frame
        // followed by QM, and the next as -18.
        assertEquals(-44, recorded.get(0).getInt("id"));
        assertTrue(recorded.get(0).getString("v").endsWith("EventQueue.run(X.java:7) QM"));
        assertEquals(-18, recorded.get(1).getInt("id"));
        // The crash file, named crash_sub1.json by Prefs.crashFileName, is expected to hold the
        // session and user ids of the crashed run.
        JSONObject file = new JSONObject(Utils.readFile(Prefs.crashFileName("sub1")));
        assertEquals(sessionId, file.getString("session_id"));
        assertEquals("user1", file.getString("user_id"));
        assertEquals("2.1.0", file.getString("qm_version"));
    }

    @Test
    public void theNextStartRestoresTheLastCrashSession() throws Exception {
        // Here the crashing class is listed in ignoredPackages, yet the crash is still handed on
        // once.
        launch("{\"ignoredPackages\":[\"com.lanvotro.instrument.internal.EventQueue\"]}");
        String sessionId = SessionIds.sessionId;
        crashIn("com.lanvotro.instrument.internal.EventQueue");
        assertEquals(1, handedOn.size());

        // A fresh launch is expected to read the earlier crash's session back from its file.
        launch("{}");
        CrashReporter.SessionInfo restored = CrashReporter.getInstance().session;
        assertEquals(sessionId, restored.sessionId);
        assertEquals("user1", restored.userId);
        assertFalse(restored.qmEnabled);

        // With the crash file gone, the restored session holds empty strings rather than null
        // fields.
        Utils.getContext().deleteFile(Prefs.crashFileName("sub1"));
        launch("{}");
        assertEquals("", CrashReporter.getInstance().session.sessionId);
        assertEquals("", CrashReporter.getInstance().session.appVersion);
    }
}
