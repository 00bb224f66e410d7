/*
 * Buffers events as JSON objects and sends them in batches. Public calls and HtmlRecorder add
 * events through add, which turns key and value pairs into one object. flush takes everything
 * queued, wraps it with the session ids, app version and test flag, and posts it to the collector
 * on the engine's single sender thread.
 */
package com.lanvotro.instrument.internal;

import com.lanvotro.instrument.EventType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class EventQueue {

    private final MetricsEngine engine;
    /**
     * Guarded by its own monitor, since app threads add events and the sender thread puts them
     * back.
     */
    private final List<JSONObject> events = new ArrayList<>();

    EventQueue(MetricsEngine engine) {
        this.engine = engine;
    }

    public void addEvent(int id, String value, EventType type) {
        // A null type is sent as flags 0.
        add("id", id, "v", value, "f", type != null ? type.flags : 0);
    }

    /* package */void addOobEvent(String key, ReplayEvent event) {
        add("oob", key, "data", event.data);
    }

    /** Queues one event made of key and value pairs; nothing is recorded while paused. */
    public void add(Object... pairs) {
        // Checked before building the object, so a paused call leaves no trace.
        if (engine.paused) {
            return;
        }
        JSONObject event = new JSONObject();
        try {
            for (int i = 0; i < pairs.length; i += 2) {
                // JSONObject.wrap turns maps, collections and arrays into JSON and null into
                // JSONObject.NULL. A non-finite double makes put throw, and then the whole event
                // is dropped.
                event.put((String) pairs[i], JSONObject.wrap(pairs[i + 1]));
            }
        } catch (JSONException ignored) {
            return;
        }
        synchronized (events) {
            events.add(event);
        }
    }

    /** Sends what is queued as one batch; a failed send keeps it at the front for the next flush. */
    public void flush() {
        final List<JSONObject> batch;
        synchronized (events) {
            // Copying and clearing under the lock means events added during the send start a new
            // batch.
            batch = new ArrayList<>(events);
            events.clear();
        }
        if (batch.isEmpty()) {
            return;
        }
        final String body;
        try {
            // The body is built now with the current ids, so a batch that is put back and resent
            // later carries the ids of that later flush.
            body = new JSONObject().put("sessionId", SessionIds.sessionId).put("userId", SessionIds.userId)
                    .put("appVersion", Utils.getAppVersion()).put("testMode", engine.testMode)
                    .put("events", new JSONArray(batch)).toString();
        } catch (JSONException e) {
            return;
        }
        engine.sender.execute(() -> {
            try {
                MetricsEngine.http("/events/" + engine.storageKey, body);
                Prefs.offline = false;
            } catch (Exception e) {
                Prefs.offline = true;
                synchronized (events) {
                    // Putting the batch back at index 0 keeps the order: with a and b sent and c
                    // queued meanwhile, a failure leaves a, b, c.
                    events.addAll(0, batch);
                }
            }
        });
    }
}
