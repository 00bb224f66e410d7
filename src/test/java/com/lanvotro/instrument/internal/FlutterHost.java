/*
 * The host-app half of the tests. It builds a Robolectric activity showing a stub FlutterView,
 * attached to a FlutterEngine holding one LanvoTroPlugin, beside a Compose view. It passes
 * Dart-style calls straight to FlutterBridge.handleMethodCall, with the plugin and activity as
 * context, and records each answer. Every entry point calls seen() first, so the static engine
 * keeps the last running MetricsEngine even after a stop clears LanvoTro.engine. drain and settle
 * use that engine to wait for the SDK's background sends.
 */
package com.lanvotro.instrument.internal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import androidx.compose.ui.platform.AndroidComposeView;

import collector.CollectorServer;

import com.lanvotro.instrument.LanvoTro;
import com.lanvotro.instrument.flutter.LanvoTroPlugin;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;

/** The host app's part: an activity with a FlutterView running the app's plugin, and a Compose view. */
public final class FlutterHost {

    /**
     * One collector for the whole JVM, started when the class loads; it also points
     * Settings.collectorUrl at itself. A startup failure becomes an AssertionError that fails
     * class initialization.
     */
    public static final CollectorServer collector = startCollector();
    /** The engine last seen running, so that its sends can be waited for. */
    private static MetricsEngine engine;

    public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    public final LanvoTroPlugin plugin = new LanvoTroPlugin();
    public final AndroidComposeView composeView = new AndroidComposeView(activity);
    public final List<Object> answers = new ArrayList<>();

    /** Stops what an earlier test left running and starts from an empty collector. */
    public FlutterHost() throws Exception {
        // Stopping first lets the previous test's engine finish its sends before the batches are
        // cleared, so they cannot show up in this test's list.
        stopSdk();
        // The flutter member is what the bridge is expected to pass on to Dart; tests that need
        // another config overwrite this before starting.
        collector.config = "{\"flutter\":{\"mask\":true}}";
        collector.batches.clear();
        Settings.getInstance().page = null;
        FlutterEngine flutterEngine = new FlutterEngine();
        flutterEngine.getPlugins().add(plugin);
        FlutterView flutterView = new FlutterView(activity);
        flutterView.attachToFlutterEngine(flutterEngine);
        LinearLayout content = new LinearLayout(activity);
        content.addView(flutterView);
        content.addView(composeView);
        activity.setContentView(content);
    }

    private static CollectorServer startCollector() {
        try {
            CollectorServer server = new CollectorServer("{}");
            Settings.getInstance().collectorUrl = server.url();
            return server;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void call(String method, Object... pairs) {
        // error and notImplemented are ignored, so answers holds only success results, nulls
        // included.
        FlutterBridge.getInstance().handleMethodCall(new MethodCall(method, map(pairs)), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answers.add(result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {}

            @Override
            public void notImplemented() {}
        }, plugin, activity);
        // Called after the call so an engine the call just started is remembered.
        seen();
    }

    public void action(String key, Object value) {
        // Every bridge action travels as sendBridgeAction with actionMap {k: key, v: value}.
        call("sendBridgeAction", "actionMap", map("k", key, "v", value));
    }

    public void start(Object... options) throws Exception {
        // The subscription "sub1" and uid "user1" are fixed, and options come as pairs:
        // start("hash", 5) sends options {hash=5}.
        call("initializeWithSubscription", "subscription", "sub1", "uid", "user1", "options", map(options));
        settle();
    }

    /** Lets the sender thread and then the main thread do what is queued, twice over. */
    public static void settle() throws Exception {
        seen();
        // Main-looper work can queue more sends, and sends can post back to the main thread, hence
        // two rounds of drain and idle plus a final drain.
        for (int i = 0; i < 2; i++) {
            drain();
            shadowOf(Looper.getMainLooper()).idle();
        }
        drain();
    }

    public static void stopSdk() throws Exception {
        seen();
        LanvoTro.stop();
        drain();
    }

    private static void seen() {
        if (LanvoTro.engine != null) {
            engine = LanvoTro.engine;
        }
    }

    private static void drain() throws Exception {
        if (engine == null) {
            return;
        }
        // Once stopped, the sender rejects new tasks, so termination is awaited instead.
        if (engine.sender.isShutdown()) {
            engine.sender.awaitTermination(10, TimeUnit.SECONDS);
        } else {
            // Blocks until a no-op task queued behind earlier work has run, failing with a
            // TimeoutException after 10 seconds.
            engine.sender.submit(() -> {}).get(10, TimeUnit.SECONDS);
        }
    }

    /** The events the collector received so far that carry key, in order. */
    public static List<JSONObject> events(String key) throws Exception {
        List<JSONObject> found = new ArrayList<>();
        // Copies the list because the server thread can add batches while this loop reads it.
        for (String batch : new ArrayList<>(collector.batches)) {
            JSONArray array = new JSONObject(batch).getJSONArray("events");
            for (int i = 0; i < array.length(); i++) {
                if (array.getJSONObject(i).has(key)) {
                    found.add(array.getJSONObject(i));
                }
            }
        }
        return found;
    }

    /** The HTML last received for a container of the given view class. */
    public static String htmlOf(String viewClass) throws Exception {
        String found = null;
        for (JSONObject html : events("html")) {
            // Containers are matched by the prefix "<viewClass>#"; the last matching event wins,
            // and null means none matched.
            if (html.getString("container").startsWith(viewClass + "#")) {
                found = html.getString("html");
            }
        }
        return found;
    }

    public static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        // Arguments are read two at a time: keys must be Strings, values may be null, a repeated
        // key keeps its last value, and an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }
}
