/*
 * Tracks a FlutterView and makes sure it has a FlutterPluginHandle in the shared bridge, flagging
 * the handle for refresh each time a tracker is built.
 */
package com.lanvotro.instrument.internal;

import android.view.View;

import io.flutter.embedding.android.FlutterView;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/* package */final class FlutterViewTracker extends ViewTracker {

    /**
     * Creates at most one handle per view, only when the engine has the LanvoTro plugin
     * registered.
     */
    FlutterViewTracker(View view) {

        super(view);

        FlutterBridge flutterBridge = FlutterBridge.getInstance();
        // The view must be a FlutterView; any other type fails this cast before the try block.
        FlutterView flutterView = (FlutterView) view;

        try {
            FlutterEngine engine = flutterView.getAttachedFlutterEngine();
            FlutterBridge.FlutterPluginHandle handle = flutterBridge.pluginsByView.get(flutterView);

            if (engine != null && handle == null) {
                // The plugin class is resolved by name; if it is absent, the exception is
                // swallowed and no handle is made.
                FlutterPlugin plugin = engine.getPlugins().get((Class) Class.forName("com.lanvotro.instrument.flutter.LanvoTroPlugin"));
                if (plugin != null) {
                    handle = new FlutterBridge.FlutterPluginHandle(plugin);
                    flutterBridge.pluginsByView.put(flutterView, handle);
                }
            }

            if (handle != null) {
                // Flagged so the next ON_VIEW_STATES_CREATED refreshes it, even when the handle
                // already existed.
                handle.dirty = true;
            }

        } catch (Throwable ignored) {}
    }
}
