package com.lanvotro.instrument.internal;

/* package */final class Prefs {

    static final String CSS_WIDTH = "width";
    static final String CSS_HEIGHT = "height";
    static final String CSS_UNIT = "px";

    /** Set by a failed send to the collector, cleared by a good one. */
    static volatile boolean offline;

    static String crashFileName(String storageKey) {
        return "crash_" + storageKey + ".json";
    }
}
