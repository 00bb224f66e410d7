package com.lanvotro.instrument.internal;

public final class Settings {

    private static final Settings instance = new Settings();

    /** Names the pages that are captured without a name of their own. */
    public volatile String page;
    /** The collector's base URL; events go nowhere until the host sets it. */
    public volatile String collectorUrl;

    public static Settings getInstance() {
        return instance;
    }
}
