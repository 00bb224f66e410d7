/*
 * Names a view's container and queues captured HTML as an event.
 */
package com.lanvotro.instrument.internal;

import android.view.View;

/* package */final class HtmlRecorder {

    /**
     * A view without an id gives its class name followed by #-1.
     */
    static String containerOf(View view) {
        return view.getClass().getSimpleName() + "#" + view.getId();
    }

    static void putHtml(String container, int index, String extra, String html) {
        MetricsEngine engine = Utils.getEngine();
        // Nothing is queued without a running engine.
        if (engine != null) {
            engine.eventQueue.add("html", html, "container", container, "index", index, "extra", extra);
        }
    }
}
