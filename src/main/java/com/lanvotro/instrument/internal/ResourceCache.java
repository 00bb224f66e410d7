/*
 * Singleton holding JSON objects keyed by URL. Caching the same URL again rewrites its entry, so
 * each URL appears once.
 */
package com.lanvotro.instrument.internal;

import org.json.JSONException;
import org.json.JSONObject;

/** The image and font URLs seen in the app, each recorded once. */
/* package */final class ResourceCache {

    /**
     * Font URLs are kept in a nested object, apart from the images.
     */
    static final class FontCache {
        final JSONObject entries = new JSONObject();
    }

    private static final ResourceCache instance = new ResourceCache();

    final JSONObject imageCache = new JSONObject();
    final FontCache fontCache = new FontCache();

    static ResourceCache getInstance() {
        return instance;
    }

    /**
     * JSONObject.put with a boolean value throws only for a null name.
     */
    void cacheImage(String url) throws JSONException {
        imageCache.put(url, true);
    }

    void cacheFont(String url) throws JSONException {
        fontCache.entries.put(url, true);
    }
}
