/*
 * Wraps a key and value map as the JSON payload of a replay event.
 */
package com.lanvotro.instrument.internal;

import java.util.HashMap;

import org.json.JSONObject;

/* package */final class ReplayEvent {

    final JSONObject data;

    ReplayEvent(HashMap<String, Object> map) {
        data = new JSONObject(map);
    }
}
