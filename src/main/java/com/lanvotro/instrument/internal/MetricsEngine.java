/*
 * Runs one SDK session: it installs the crash reporter, fetches the remote config, captures pages,
 * and owns the event queue and the single sender thread. The sender runs tasks in submission
 * order, so the config fetch queued by start comes before every batch that EventQueue.flush queues
 * later. capturePage walks the activity's view tree, which is why start posts the first capture to
 * the main looper. stop ends the page, sends the last batch and shuts the sender down.
 */
package com.lanvotro.instrument.internal;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lanvotro.instrument.LanvoTro;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public final class MetricsEngine {

    public final String storageKey;
    /**
     * Built during field initialisation with this; EventQueue only keeps the reference, so nothing
     * reads the rest of the engine yet.
     */
    public final EventQueue eventQueue = new EventQueue(this);
    /**
     * Read by app threads and by the sender, hence volatile.
     */
    public volatile boolean paused;
    /* package */final boolean testMode;
    /** All network work runs here, in order. */
    /* package */final ExecutorService sender = Executors.newSingleThreadExecutor();
    /**
     * Null until the first capture, so the first capture has no page to end.
     */
    private String page;

    public MetricsEngine(String storageKey, boolean testMode) {
        this.storageKey = storageKey;
        this.testMode = testMode;
    }

    /** Installs the crash reporter, fetches the config, then runs firstPage on the main thread. */
    public void start(boolean crashReporting, Runnable firstPage) {
        CrashReporter reporter = crashReporting ? CrashReporter.getInstance() : null;
        if (reporter != null) {
            Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
            // If the reporter is already the default handler, as after an earlier start, this
            // keeps it from being stored as its own fallback.
            if (previous != reporter) {
                reporter.defaultHandler = previous;
                Thread.setDefaultUncaughtExceptionHandler(reporter);
            }
            // An empty list is in place before the config arrives, and it stays if the fetch
            // fails.
            if (reporter.ignoredPackages == null) {
                reporter.ignoredPackages = new ArrayList<>();
            }
        }
        sender.execute(() -> {
            try {
                JSONObject config = new JSONObject(http("/config/" + storageKey, null));
                LanvoTro.config = config;
                if (reporter != null) {
                    reporter.sendOnCrash = config.optBoolean("sendOnCrash");
                    JSONArray ignored = config.optJSONArray("ignoredPackages");
                    ArrayList<String> packages = new ArrayList<>();
                    // The null test in the condition covers a config with no ignoredPackages
                    // array.
                    for (int i = 0; ignored != null && i < ignored.length(); i++) {
                        packages.add(ignored.getString(i));
                    }
                    reporter.ignoredPackages = packages;
                }
            } catch (Exception ignored) {
            }
            // Any failure above, such as no network or a reply that isn't JSON, leaves config as
            // it was, and the first page is still posted. It goes to the main looper because
            // capturePage reads the activity's views.
            new Handler(Looper.getMainLooper()).post(firstPage);
        });
    }

    public void _sendReplayOnlyEvent(ReplayEvent event) {
        eventQueue.add("replay", event.data);
    }

    /**
     * The page is named by name, else by Settings.page, else by the activity's class. The page that
     * ends is queued first with its input totals.
     */
    public void capturePage(String name) {
        Activity activity = Utils.getActivity();
        // The activity is held weakly, so it is null before attach or once it has been collected.
        if (paused || activity == null) {
            return;
        }
        String settingsPage = Settings.getInstance().page;
        // The old page's totals are queued before page is reassigned, so pageEnd comes before the
        // new page event.
        endPage();
        // An empty name counts as absent: with name "" and Settings.page null, the page is the
        // activity's fully qualified class name.
        page = !Utils.isEmpty(name) ? name
                : !Utils.isEmpty(settingsPage) ? settingsPage : activity.getClass().getName();
        ViewTracker.trackAll(activity.getWindow().getDecorView());
        LifecycleRegistry.getInstance().fire(LifecycleRegistry.LifecycleEvent.ON_VIEW_STATES_CREATED, this);
        eventQueue.add("page", page);
        // Each capture sends what was queued, including the page event itself.
        eventQueue.flush();
    }

    public void stop() {
        endPage();
        eventQueue.flush();
        LifecycleRegistry.getInstance().fire(LifecycleRegistry.LifecycleEvent.SDK_STOP, this);
        // ExecutorService.shutdown still runs tasks already queued, so the final batch submitted
        // by the flush above goes out.
        sender.shutdown();
    }

    private void endPage() {
        if (page != null) {
            InputStats.endPage(eventQueue, page);
        }
    }

    /** A GET, or a JSON POST when body is given, to the collector named in Settings. */
    /* package */static String http(String path, String body) throws IOException {
        // While collectorUrl is null, the text starts with "null", which has no protocol, so new
        // URL throws MalformedURLException, an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(Settings.getInstance().collectorUrl + path).openConnection();
        try {
            // Ten-second connect and read limits keep the sender from waiting without end on a
            // collector that doesn't answer.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            // Integer division accepts the whole 2xx range: 204 / 100 is 2, while 302 or 404
            // throw.
            if (connection.getResponseCode() / 100 != 2) {
                throw new IOException("collector answered " + connection.getResponseCode());
            }
            return Utils.read(connection.getInputStream());
        } finally {
            // Disconnecting in finally releases the connection whether the call returns or throws.
            connection.disconnect();
        }
    }
}
