package com.lanvotro.instrument.internal;

import java.util.WeakHashMap;

/** Gives each rendered node an id of its own that stays while the node lives. */
/* package */final class NodeIds {

    private static final WeakHashMap<Object, Integer> ids = new WeakHashMap<>();
    private static int next;

    static synchronized void assign(Object key) {
        if (!ids.containsKey(key)) {
            ids.put(key, ++next);
        }
    }

    static synchronized int get(Object key) {
        return ids.get(key);
    }
}
