/*
 * Shared helpers: the attached activity and its application context, access to the running engine,
 * string checks, the app version, and reading and writing app-private files. attach must run
 * before the helpers that use the context; LanvoTro.initialize calls it.
 */
package com.lanvotro.instrument.internal;

import android.app.Activity;
import android.content.Context;

import com.lanvotro.instrument.LanvoTro;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

public final class Utils {

    /**
     * Weak, so the SDK doesn't keep a finished activity alive; the application context is held
     * strongly because it lives as long as the process.
     */
    private static WeakReference<Activity> activity = new WeakReference<>(null);
    private static Context context;

    private Utils() {}

    /**
     * A null activity fails on getApplicationContext.
     */
    public static void attach(Activity current) {
        activity = new WeakReference<>(current);
        context = current.getApplicationContext();
    }

    static Activity getActivity() {
        return activity.get();
    }

    static Context getContext() {
        return context;
    }

    static MetricsEngine getEngine() {
        return LanvoTro.engine;
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * Stops at the first null or empty entry; an empty array gives false.
     */
    static boolean anyEmpty(String[] values) {
        for (String value : values) {
            if (isEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    static String getAppVersion() {
        // A version reported by Flutter wins over the package's versionName.
        if (!isEmpty(FlutterBridge.flutterAppVersion)) {
            return FlutterBridge.flutterAppVersion;
        }
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return version != null ? version : "";
        } catch (Exception e) {
            // This also catches a call made before attach, where context is null, and falls back
            // to an empty string.
            return "";
        }
    }

    /** The file's text from the app's files dir, or null when it can't be read. */
    static String readFile(String name) {
        try (InputStream in = context.openFileInput(name)) {
            return read(in);
        } catch (IOException e) {
            // A missing file surfaces as FileNotFoundException, an IOException, so it reads as
            // null.
            return null;
        }
    }

    static void writeFile(String name, String data, Context c) throws IOException {
        // MODE_PRIVATE replaces any existing file of that name.
        try (OutputStream out = c.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies in 8 KB chunks until read reports the end of the stream.
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        // The whole stream is decoded at once, so multibyte characters split across chunks stay
        // intact.
        return out.toString("UTF-8");
    }
}
