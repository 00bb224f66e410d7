/*
 * Translates method-channel calls from the Flutter side into SDK calls, and pushes data back to
 * Dart through one FlutterPluginHandle per FlutterView. FlutterViewTracker creates those handles
 * and marks them dirty. When LifecycleRegistry reports ON_VIEW_STATES_CREATED, each dirty handle
 * refreshes: it checks through reflection whether its plugin is initialized, sends configuration
 * and cached resources once, and requests the page HTML for recording. initializeWithSubscription
 * starts the SDK, or restarts the session when a plugin's options hash changes. It also registers
 * a session-cookie listener whose updates reach every handle through sendSessionCookies.
 */
package com.lanvotro.instrument.internal;

import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.lanvotro.instrument.EventType;
import com.lanvotro.instrument.LanvoTro;

import io.flutter.embedding.android.FlutterSurfaceView;
import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.ref.WeakReference;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public class FlutterBridge {

    /**
     * Set by the first initializeWithSubscription and cleared on SDK_STOP, so the next
     * initialization registers a new listener.
     */
    private SessionCookieListener sessionCookieListener;
    /**
     * Maps a plugin's hashCode to the last options hash it sent; a missing entry counts as 0,
     * meaning no previous hash.
     */
    private final HashMap<Integer, Integer> subscriptionHashes = new HashMap<>();
    /* package */static boolean pendingStart;
    /* package */static String flutterAppVersion = "";
    /* package */final WeakHashMap<FlutterView, FlutterPluginHandle> pluginsByView = new WeakHashMap<>();

    private static FlutterBridge instance;

    /**
     * Registers one lifecycle listener for the bridge; the registry's listener list is only
     * changed under LifecycleRegistry.lock.
     */
    private FlutterBridge() {

        LifecycleRegistry lifecycleRegistry = LifecycleRegistry.getInstance();
        StateListener listener = new StateListener() {
            @Override
            public final void onStateChanged(Object lifecycleEvent) {
                LifecycleRegistry.LifecycleEvent event = (LifecycleRegistry.LifecycleEvent) lifecycleEvent;
                if (event == LifecycleRegistry.LifecycleEvent.ON_VIEW_STATES_CREATED) {
                    try {
                        // Only handles marked dirty by FlutterViewTracker are refreshed, and
                        // refresh clears that flag; any error a refresh throws is swallowed here.
                        for (Map.Entry<FlutterView, FlutterPluginHandle> entry : pluginsByView.entrySet()) {
                            FlutterPluginHandle handle = entry.getValue();
                            if (handle.dirty) {
                                handle.refresh(entry.getKey());
                            }
                        }
                    } catch (Throwable ignored) {}
                } else if (event == LifecycleRegistry.LifecycleEvent.SDK_STOP) {
                    sessionCookieListener = null;
                }
            }

        };
        synchronized (LifecycleRegistry.lock) {
            lifecycleRegistry.listeners.add(listener);
        }
    }

    public static FlutterBridge getInstance() {
        if (instance == null) {
            synchronized (FlutterBridge.class) {
                // double check in case instance was initialized while waiting for lock.
                if (instance == null) {
                    instance = new FlutterBridge();
                }
            }
        }
        return instance;
    }

    /**
     * Clearing initialized makes each handle resend configuration and caches on its next ready
     * refresh; the page is resent, and the cookies go to every handle only when both ids are
     * non-empty.
     */
    private void restartSession() {
        for (Map.Entry<FlutterView, FlutterPluginHandle> entry : pluginsByView.entrySet()) {
            FlutterPluginHandle handle = entry.getValue();
            if (handle != null) {
                handle.initialized = false;
            }
        }
        LanvoTro.sendPage();
        if (!Utils.anyEmpty(new String[]{SessionIds.sessionId, SessionIds.userId})) {
            sendSessionCookies(SessionIds.sessionId, SessionIds.userId);
        }
    }

    /**
     * Arguments arrive untyped, and anything that is not a MethodCall with a MethodChannel.Result
     * is ignored. Every error is swallowed, and only the encrypt action replies through result, so
     * other calls get no answer from here.
     */
    @SuppressWarnings("unchecked")
    public final void handleMethodCall(Object mCall, Object mResult, Object plugin, Activity activity) {

        try {
            if (!(mCall instanceof MethodCall) || !(mResult instanceof MethodChannel.Result)) {
                return;
            }

            MethodCall call = (MethodCall) mCall;
            MethodChannel.Result result = (MethodChannel.Result) mResult;
            boolean shouldRestart = false;

            switch (call.method) {
                case "initializeWithSubscription":
                    String subscription = call.argument("subscription");
                    String userId = call.argument("uid");
                    Map<String, Object> optionsMap = call.argument("options");
                    // With no earlier entry for this plugin, the previous hash is 0.
                    Integer currentOptionsHash = subscriptionHashes.get(plugin.hashCode());
                    int previousOptionsHash = currentOptionsHash != null ? currentOptionsHash : 0;
                    Object page = null;

                    // Without both subscription and uid nothing is started, no restart happens and
                    // page stays null; the handle refresh and listener registration below still
                    // run.
                    if (subscription != null && userId != null) {
                        LanvoTro.Builder builder = LanvoTro.initialize(subscription, userId, activity);

                        if (optionsMap != null) {
                            Object testModeEnabled = optionsMap.get("testModeEnabled");
                            Object disableCrashReporting = optionsMap.get("disableCrashReporting");
                            Object optionsHash = optionsMap.get("hash");
                            Object version = optionsMap.get("version");
                            page = optionsMap.get("page");

                            if (testModeEnabled instanceof Boolean && (Boolean) testModeEnabled) {
                                builder.enableTestMode();
                            }

                            if (disableCrashReporting instanceof Boolean && (Boolean) disableCrashReporting) {
                                builder.disableCrashReporting();
                            }

                            // A restart is chosen only when this plugin sent a nonzero hash before
                            // and the new one differs. For example, a first call with hash 7
                            // stores 7 and starts; a later call with 9 restarts instead of
                            // starting; a repeat of 7 starts again.
                            if (optionsHash instanceof Integer) {
                                int hash = (int) optionsHash;
                                subscriptionHashes.put(plugin.hashCode(), hash);
                                shouldRestart = previousOptionsHash != 0 && previousOptionsHash != hash;
                            }

                            if (version instanceof String) {
                                flutterAppVersion = (String) version;
                            }
                        }

                        // pendingStart is raised before start when no engine exists yet and a
                        // Flutter app version has been supplied.
                        if (LanvoTro.engine == null && !Utils.isEmpty(flutterAppVersion)) {
                            pendingStart = true;
                        }

                        if (!shouldRestart) {
                            builder.start();
                        }
                    }

                    if (shouldRestart) {
                        restartSession();
                    }

                    // The page option is applied after the start or restart, and only when it is a
                    // String.
                    if (page instanceof String) {
                        Settings.getInstance().page = page.toString();
                    }

                    // refresh only the first handle that belongs to this plugin and is not ready yet
                    try {
                        // The plugin is compared by reference to the weakly held referent, so a
                        // handle whose plugin was collected never matches.
                        for (Map.Entry<FlutterView, FlutterPluginHandle> entry : pluginsByView.entrySet()) {
                            FlutterPluginHandle handle = entry.getValue();
                            if (handle != null && !handle.pluginReady && handle.pluginRef.get() == plugin) {
                                handle.refresh(entry.getKey());
                                break;
                            }
                        }
                    } catch (Throwable ignored) {}

                    if (sessionCookieListener == null) {
                        sessionCookieListener = new SessionCookieListener(this);
                        LanvoTro.addSessionCookieOnChangeListener(sessionCookieListener);
                    }
                    break;
                case "logRequest":
                    // Numbers from Dart may arrive as Integer or Long, so they are read as Number;
                    // missing values become 0.
                    Number responseTimeArg = call.argument("responseTime");
                    long responseTime = responseTimeArg != null ? responseTimeArg.longValue() : 0L;
                    Number sentAtArg = call.argument("sendRequestTime");
                    long sentAt = sentAtArg != null ? sentAtArg.longValue() : 0L;
                    Number statusArg = call.argument("status");
                    LanvoTro.logRequest(call.argument("url"), call.argument("method"),
                            responseTime, sentAt, statusArg != null ? statusArg.intValue() : 0,
                            call.argument("requestBody"), call.argument("responseBody"),
                            call.argument("requestHeaders"), call.argument("responseHeaders")
                    );
                    break;
                case "sendBridgeAction":
                    // Bridge actions carry a key k and a value v; a missing map, a non-String key
                    // or a null value does nothing.
                    Map<String, Object> actionMap = call.argument("actionMap");
                    if (actionMap == null) {
                        break;
                    }

                    Object k = actionMap.get("k");
                    Object v = actionMap.get("v");

                    if (k instanceof String && v != null) {
                        String key = (String) k;

                        if (key.equals("replay") && v instanceof List) {
                            // Each non-null map in the list becomes a ReplayEvent sent on the
                            // replay-only path; nothing is sent while no engine exists.
                            List<HashMap> events = (List<HashMap>) v;
                            MetricsEngine engine = Utils.getEngine();
                            for (HashMap map : events) {
                                if (engine != null && map != null) {
                                    engine._sendReplayOnlyEvent(new ReplayEvent(map));
                                }
                            }
                        } else if (key.equals("image") && v instanceof String) {
                            final String url = (String) v;
                            if (!Utils.isEmpty(url)) {
                                ResourceCache.getInstance().cacheImage(url);
                            }
                        } else if (key.equals("font") && v instanceof String) {
                            final String url = (String) v;
                            if (!Utils.isEmpty(url)) {
                                ResourceCache.getInstance().cacheFont(url);
                            }
                        } else if (key.equals("oobArray") && v instanceof HashMap) {
                            // The value nests its own k and v: the String k names the out-of-band
                            // event, and the map v becomes its ReplayEvent.
                            HashMap<String, Object> event = (HashMap<String, Object>) v;
                            MetricsEngine engine = Utils.getEngine();
                            Object oobKey = event.get("k");
                            Object oobValue = event.get("v");

                            if (engine != null && oobKey instanceof String && oobValue instanceof HashMap) {
                                engine.eventQueue.addOobEvent((String) oobKey, new ReplayEvent((HashMap<String, Object>) oobValue));
                            }
                        } else if (key.equals("hot-restart")) {
                            // v must be non-null to reach this branch but is otherwise unused; the
                            // restart resets every handle's one-time payloads.
                            restartSession();
                        } else if (key.equals("encrypt") && v instanceof String) {
                            // This is the only branch that answers the channel, and it replies
                            // with the encrypted form of v.
                            result.success(Crypto.encrypt((String) v));
                        } else if (key.equals("newPage") && v instanceof HashMap) {
                            // A non-String name fails the cast and is swallowed by the outer
                            // catch; an empty name is ignored.
                            String pageName = (String) ((HashMap) v).get("name");
                            if (!Utils.isEmpty(pageName)) {
                                LanvoTro.sendNewPageNamed(pageName);
                            }
                        } else if (key.equals("sendEvent") && v instanceof HashMap) {
                            HashMap actionValue = (HashMap) v;
                            Object eventId = actionValue.get("id");
                            Object eventName = actionValue.get("v");
                            Object eventType = actionValue.get("f");
                            // id, v and f must arrive as Integer, String and Integer; f is wrapped
                            // in an EventType.
                            if ((eventId instanceof Integer) && (eventName instanceof String) && (eventType instanceof Integer)) {
                                EventType type = new EventType((Integer) eventType);
                                LanvoTro.sendEvent((int) eventId, (String) eventName, type);
                            }
                        } else if (key.equals("scrollMiles") && v instanceof HashMap) {
                            Object scrollMiles = ((HashMap) v).get("scrollMiles");
                            if (scrollMiles instanceof Integer) {
                                InputStats.addScrollMiles(0, (int) scrollMiles);
                            }

                        } else if (key.equals("charsTyped") && v instanceof HashMap) {
                            Object charsTyped = ((HashMap) v).get("charsTyped");
                            if (charsTyped instanceof Integer) {
                                InputStats.addCharsTyped((int) charsTyped);
                            }

                        } else if (key.equals("sdk_status") && v instanceof HashMap) {
                            // status is cast to String; values other than stop, pause and resume
                            // are ignored, and a non-String value ends in the outer catch.
                            Object sdkStatus = ((HashMap) v).get("status");
                            if (sdkStatus != null) {
                                switch ((String) sdkStatus) {
                                    case "stop":
                                        LanvoTro.stop();
                                        break;
                                    case "pause":
                                        LanvoTro.pause();
                                        break;
                                    case "resume":
                                        LanvoTro.resume();
                                        break;
                                }
                            }
                        }
                    }
            }
        } catch (Throwable ignored) {}
    }

    /* package */void sendSessionCookies(String sid, String uid) {
        // Each handle gets its own two-element list with the session id first. callDart swallows
        // failures, so a handle whose plugin is gone is passed over.
        for (FlutterBridge.FlutterPluginHandle handle : pluginsByView.values()) {
            // sends the follow in an array to plugin:  [ sid, uid ]
            List<Object> list = new ArrayList<>();
            list.add(sid);
            list.add(uid);

            handle.callDart("provideSessionCookies", list, null);
        }
    }

    /* The handle to interact with the Flutter plugin class of the integrating App. */
    static final class FlutterPluginHandle {

        /**
         * Both methods are looked up with getDeclaredMethod, so they must be declared on the
         * plugin's own class; a failed lookup leaves that field null, and refresh then returns
         * early.
         */
        private Method triggerMethod;
        private Method isInitializedMethod;
        /**
         * Held weakly so the handle does not keep the plugin alive; every use re-reads the
         * referent.
         */
        final WeakReference<FlutterPlugin> pluginRef;

        /**
         * initialized means the one-time payloads were sent and is reset by restartSession. dirty
         * is set by FlutterViewTracker and cleared by refresh. pluginReady is set once
         * isInitialized returns true and is never cleared here.
         */
        boolean initialized;
        boolean dirty;
        boolean pluginReady;

        FlutterPluginHandle(@NonNull FlutterPlugin plugin) {
            pluginRef = new WeakReference<>(plugin);
            try {
                Class<?> pluginClass = plugin.getClass();
                triggerMethod = pluginClass.getDeclaredMethod("triggerDartFunction", String.class, Object.class, MethodChannel.Result.class);
                isInitializedMethod = pluginClass.getDeclaredMethod("isInitialized");
            } catch (Throwable ignored) {
            }
        }

        /**
         * Sends the flutter section of the loaded config as a JSON string, or "{}" when that
         * section is absent; nothing goes out before the config loads.
         */
        private void sendConfiguration() {
            JSONObject conf = LanvoTro.config;
            if (conf != null) {
                JSONObject config = conf.optJSONObject("flutter");
                if (config == null) config = new JSONObject();
                callDart("provideConfiguration", config.toString(), null);
            }
        }

        /**
         * An empty or missing font cache is not sent.
         */
        private void sendFontCache() {
            JSONObject fontCache = ResourceCache.getInstance().fontCache.entries;
            if (fontCache != null && fontCache.length() > 0) {
                callDart("provideFontCache", fontCache.toString(), null);
            }
        }

        /**
         * Only the isInitialized call can throw out of this method, and callers catch it;
         * everything after the readiness check is guarded.
         */
        final void refresh(FlutterView flutterView) throws InvocationTargetException, IllegalAccessException {
            dirty = false;
            FlutterPlugin plugin = pluginRef.get();
            // isInitialized is only queried until it first returns true; any non-Boolean result
            // counts as not ready.
            if (plugin != null && !pluginReady && isInitializedMethod != null) {
                Object initialized = isInitializedMethod.invoke(plugin);
                pluginReady = initialized instanceof Boolean && (boolean) initialized;
            }
            // Returns early while the plugin is not ready, has been collected, or either reflected
            // method is missing.
            if (!pluginReady || pluginRef.get() == null || triggerMethod == null || isInitializedMethod == null) {
                return;
            }

            try {
                // One-time payloads go only on the first ready refresh once the config has loaded.
                // restartSession resets this.
                if (!initialized && LanvoTro.config != null) {
                    initialized = true;
                    sendConfiguration();

                    JSONObject imageCache = ResourceCache.getInstance().imageCache;
                    if (imageCache != null && imageCache.length() > 0) {
                        callDart("provideImageCache", imageCache.toString(), null);
                    }
                    sendFontCache();
                }

                // The page HTML is requested on every ready refresh, not just the first.
                callDart("getHtmlForPage", null, new MethodChannel.Result() {
                    @Override
                    public void success(@Nullable Object result) {
                        if (result instanceof String) {
                            String html = (String) result;
                            if (!html.isEmpty()) {
                                // Only a FlutterSurfaceView as the first child is recorded; other
                                // render surfaces, and an empty string, are skipped.
                                View child = flutterView.getChildAt(0);
                                // record the page HTML against the Flutter surface
                                if (child instanceof FlutterSurfaceView) {
                                    HtmlRecorder.putHtml(HtmlRecorder.containerOf(child), 0, null, html);
                                }
                            }
                        }
                    }

                    // Errors and missing implementations on the Dart side are ignored, so no HTML
                    // is recorded for that refresh.
                    @Override
                    public void error(@NonNull String errorCode, @Nullable String errorMessage, @Nullable Object errorDetails) {}

                    @Override
                    public void notImplemented() {}
                });
            } catch (Throwable ignored) {}
        }

        /**
         * Calls triggerDartFunction(method, data, result) on the plugin; failures from a missing
         * method or a collected plugin are swallowed, so callers need no checks.
         */
        final void callDart(String method, Object data, MethodChannel.Result result) {
            try {
                this.triggerMethod.invoke(this.pluginRef.get(), method, data, result);
            } catch (Throwable ignored) {
            }
        }
    }
}
