/*
 * Robolectric tests that play Dart's side of the bridge through FlutterHost. They make method
 * calls and sendBridgeAction maps, then check what the loopback collector received and what the
 * plugin was sent back toward Dart. Each test builds a new FlutterHost, which stops any engine
 * left by an earlier test and empties the collector, because SDK state such as LanvoTro.engine,
 * SessionIds and Settings is static and carries over between tests. Sends happen on the engine's
 * sender thread, so assertions come after settle or stopSdk, which wait for that thread and the
 * main looper.
 */
package com.lanvotro.instrument.internal;

import static com.lanvotro.instrument.internal.FlutterHost.collector;
import static com.lanvotro.instrument.internal.FlutterHost.events;
import static com.lanvotro.instrument.internal.FlutterHost.map;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import collector.CollectorServer;

import com.lanvotro.instrument.LanvoTro;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlutterBridgeTest {

    @Test
    public void initializeStartsWithItsOptionsAndAChangedHashRestarts() throws Exception {
        FlutterHost host = new FlutterHost();
        // A no-op default handler is installed before starting so that, with disableCrashReporting
        // set, the later assertSame can show the SDK left it in place.
        Thread.UncaughtExceptionHandler previous = (t, e) -> {};
        Thread.setDefaultUncaughtExceptionHandler(previous);
        // With no uid in the arguments, initialization is expected not to create an engine.
        host.call("initializeWithSubscription", "subscription", "sub1");
        assertNull(LanvoTro.engine);

        // The options map to batch-level fields: testModeEnabled becomes testMode and version
        // becomes appVersion on the first posted batch, and page "Home" becomes the first page
        // event.
        host.start("testModeEnabled", true, "disableCrashReporting", true, "version", "3.2.1", "page", "Home", "hash", 5);
        MetricsEngine engine = LanvoTro.engine;
        assertEquals("sub1", engine.storageKey);
        assertEquals("user1", SessionIds.userId);
        assertSame(previous, Thread.getDefaultUncaughtExceptionHandler());
        JSONObject batch = new JSONObject(collector.batches.get(0));
        assertTrue(batch.getBoolean("testMode"));
        assertEquals("3.2.1", batch.getString("appVersion"));
        assertEquals("Home", events("page").get(0).getString("page"));

        // Same subscription, but hash 7 instead of 5: the engine object is expected to stay the
        // same while a second page event is sent.
        host.call("initializeWithSubscription", "subscription", "sub1", "uid", "user1", "options", map("hash", 7));
        // The second page event is posted from the sender thread, so it is only counted after
        // settling.
        FlutterHost.settle();
        assertSame(engine, LanvoTro.engine);
        assertEquals(2, events("page").size());
    }

    @Test
    public void logRequestRecordsTheRequest() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // responseHeaders is passed as null to show a missing header map is accepted. The fields
        // are renamed on the way: url becomes "request" and sendRequestTime becomes "sentAt".
        host.call("logRequest", "url", "https://api.test/items", "method", "POST", "responseTime", 120,
                "sendRequestTime", 1700000000000L, "status", 201, "requestBody", "{}", "responseBody", "[]",
                "requestHeaders", map("Accept", "json"), "responseHeaders", null);
        // No settle here: the test relies on stopping the SDK to deliver the queued request event
        // before the sender shuts down.
        FlutterHost.stopSdk();
        JSONObject request = events("request").get(0);
        assertEquals("https://api.test/items", request.getString("request"));
        assertEquals("POST", request.getString("method"));
        assertEquals(120, request.getLong("responseTime"));
        assertEquals(1700000000000L, request.getLong("sentAt"));
        assertEquals(201, request.getInt("status"));
        assertEquals("json", request.getJSONObject("requestHeaders").getString("Accept"));
    }

    @Test
    public void replayAndOobEventsAreRecordedOnlyWhileAnEngineRuns() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // The null entry in the replay list must not become an event, which is why only one replay
        // event is counted at the end.
        host.action("replay", Arrays.asList(map("t", "tap"), null));
        host.action("oobArray", map("k", "net", "v", map("ms", 5)));
        FlutterHost.stopSdk();
        // Sent after the stop, with no engine running, so it must be dropped rather than kept.
        host.action("replay", Arrays.asList(map("t", "late")));
        // Starting and stopping again gives a new engine the chance to flush anything held over
        // from the late replay; the count of 1 shows nothing was.
        host.start();
        FlutterHost.stopSdk();
        assertEquals(1, events("replay").size());
        assertEquals("tap", events("replay").get(0).getJSONObject("replay").getString("t"));
        assertEquals(5, events("oob").get(0).getJSONObject("data").getInt("ms"));
    }

    @Test
    public void cachedUrlsReachDartOnTheNextReadyRefresh() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        host.action("image", "https://cdn.test/logo.png");
        host.action("font", "https://cdn.test/sans.ttf");
        // An empty URL must not enter the image cache.
        host.action("image", "");
        // The hot restart triggers a ready refresh, which sends the cached URLs; last() takes the
        // newest provideImageCache send.
        host.action("hot-restart", true);
        FlutterHost.settle();
        JSONObject images = new JSONObject((String) last(host.plugin.sentTo("provideImageCache")));
        assertTrue(images.has("https://cdn.test/logo.png"));
        assertFalse(images.has(""));
        assertTrue(new JSONObject((String) last(host.plugin.sentTo("provideFontCache"))).has("https://cdn.test/sans.ttf"));
    }

    @Test
    public void hotRestartSendsThePageAndTheCookiesAgain() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // Each count is 2: one send at start and one after the hot restart.
        host.action("hot-restart", true);
        FlutterHost.settle();
        assertEquals(2, events("page").size());
        assertEquals(2, host.plugin.sentTo("provideSessionCookies").size());
        assertEquals(2, host.plugin.sentTo("provideConfiguration").size());
    }

    @Test
    public void encryptAnswersTheValueEncryptedWithTheConfiguredKey() throws Exception {
        FlutterHost host = new FlutterHost();
        // A fresh RSA pair per run; its public key reaches the SDK as the Base64 of its standard
        // encoded form, inside the collector's config.
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        String publicKey = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        collector.config = new JSONObject().put("publicKey", publicKey).toString();
        host.start();
        // answers holds only encrypt replies here, so indexes 0 and 1 depend on
        // initializeWithSubscription not answering success.
        host.action("encrypt", "card 4242");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
        // The reply must be Base64 of an RSA/ECB/PKCS1Padding ciphertext that decrypts back to the
        // plain value.
        assertEquals("card 4242", new String(cipher.doFinal(Base64.decode((String) host.answers.get(0), Base64.DEFAULT)), "UTF-8"));

        FlutterHost.stopSdk();
        // A new engine started with a config that has no publicKey is expected to answer null.
        collector.config = "{}";
        host.start();
        host.action("encrypt", "card 4242");
        assertNull(host.answers.get(1));
    }

    @Test
    public void newPageAndSendEventRecordANamedPageAndTheEvent() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // The action's map fields id, v and f are expected to appear unchanged on the event.
        host.action("sendEvent", map("id", 7, "v", "bought", "f", 3));
        host.action("newPage", map("name", "Cart"));
        FlutterHost.settle();
        JSONObject event = events("id").get(0);
        assertEquals(7, event.getInt("id"));
        assertEquals("bought", event.getString("v"));
        assertEquals(3, event.getInt("f"));
        assertEquals("Cart", last(events("page")).getString("page"));
    }

    @Test
    public void inputTotalsGoWithThePageThatEndsAndStartFromZero() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // Scroll totals add up within a page: 30 + 12 gives 42 on the first pageEnd, which ends
        // the page open since start.
        host.action("scrollMiles", map("scrollMiles", 30));
        host.action("scrollMiles", map("scrollMiles", 12));
        host.action("charsTyped", map("charsTyped", 5));
        host.action("newPage", map("name", "Search"));
        host.action("newPage", map("name", "Results"));
        FlutterHost.settle();
        List<JSONObject> ends = events("pageEnd");
        assertEquals(42, ends.get(0).getInt("scrollMiles"));
        assertEquals(5, ends.get(0).getInt("charsTyped"));
        // The second pageEnd closes "Search" and, because totals restart at each new page, carries
        // scrollMiles 0.
        assertEquals("Search", ends.get(1).getString("pageEnd"));
        assertEquals(0, ends.get(1).getInt("scrollMiles"));
    }

    @Test
    public void sdkStatusPausesResumesAndStops() throws Exception {
        FlutterHost host = new FlutterHost();
        List<Object> fired = new ArrayList<>();
        // The listener list is changed under LifecycleRegistry.lock, and the listener is added
        // before start so that it sees the stop.
        synchronized (LifecycleRegistry.lock) {
            LifecycleRegistry.getInstance().listeners.add((StateListener) fired::add);
        }
        host.start();
        host.action("sdk_status", map("status", "pause"));
        // Sent while paused, this event is expected to be dropped; only the "resumed" one reaches
        // the collector.
        host.action("sendEvent", map("id", 1, "v", "paused", "f", 0));
        host.action("sdk_status", map("status", "resume"));
        host.action("sendEvent", map("id", 2, "v", "resumed", "f", 0));
        host.action("sdk_status", map("status", "stop"));
        FlutterHost.settle();
        assertNull(LanvoTro.engine);
        assertTrue(fired.contains(LifecycleRegistry.LifecycleEvent.SDK_STOP));
        assertEquals(1, events("id").size());
        assertEquals("resumed", events("id").get(0).getString("v"));
    }

    @Test
    public void aPageCaptureSendsTheConfigurationAndRecordsTheFlutterHtml() throws Exception {
        FlutterHost host = new FlutterHost();
        // While the plugin is not ready, start must neither request page HTML nor send the
        // configuration.
        host.plugin.ready = false;
        host.start();
        assertTrue(host.plugin.sentTo("getHtmlForPage").isEmpty());
        assertTrue(host.plugin.sentTo("provideConfiguration").isEmpty());

        host.plugin.ready = true;
        LanvoTro.sendPage();
        FlutterHost.settle();
        // The constructor's collector config is {"flutter":{"mask":true}}; only its flutter
        // member, {"mask":true}, is expected to reach Dart.
        assertEquals(Arrays.asList("{\"mask\":true}"), host.plugin.sentTo("provideConfiguration"));
        // The captured Flutter HTML is filed under a container named after the FlutterSurfaceView
        // inside the FlutterView.
        assertEquals("<p>flutter page</p>", FlutterHost.htmlOf("FlutterSurfaceView"));
    }

    @Test
    public void theConfigurationReachesDartWhenItLoadsAfterTheFirstReadyRefresh() throws Exception {
        FlutterHost host = new FlutterHost();
        // Clearing the config makes the new engine fetch it. The socket below accepts that fetch
        // but holds the answer back, so the page is captured before any config exists.
        LanvoTro.config = null;
        try (ServerSocket slowCollector = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Settings.getInstance().collectorUrl = "http://127.0.0.1:" + slowCollector.getLocalPort();
            host.call("initializeWithSubscription", "subscription", "sub1", "uid", "user1", "options", map());
            try (Socket configFetch = slowCollector.accept()) {
                // The URL goes back to the real collector before replying, so later posts land in
                // collector.batches.
                Settings.getInstance().collectorUrl = collector.url();
                host.action("newPage", map("name", "Home"));
                // The HTML request goes out even though the configuration has not arrived.
                assertEquals(1, host.plugin.sentTo("getHtmlForPage").size());
                // A minimal HTTP reply with body "{}" ends the fetch; that config is then expected
                // to be sent to Dart once.
                configFetch.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\n\r\n{}".getBytes());
            }
        }
        FlutterHost.settle();
        assertEquals(Arrays.asList("{}"), host.plugin.sentTo("provideConfiguration"));
    }

    @Test
    public void dartGetsTheSessionCookiesOnceTheSdkRuns() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        // Cookies go to Dart as a list of the session id and the uid given at start.
        assertEquals(Arrays.asList(Arrays.asList(SessionIds.sessionId, "user1")), host.plugin.sentTo("provideSessionCookies"));
        assertNotNull(SessionIds.sessionId);
    }

    @Test
    public void aFailedSendKeepsTheEventsForTheNextFlush() throws Exception {
        FlutterHost host = new FlutterHost();
        host.start();
        collector.batches.clear();
        // The server is stopped right after starting, so its URL has nothing listening and the
        // flush must fail.
        CollectorServer gone = new CollectorServer("{}");
        gone.stop();
        Settings.getInstance().collectorUrl = gone.url();
        LanvoTro.sendEvent(9, "kept", null);
        LanvoTro.engine.eventQueue.flush();
        FlutterHost.settle();
        // A failed send is expected to mark the SDK offline and keep the event.
        assertTrue(Prefs.offline);
        assertTrue(collector.batches.isEmpty());

        Settings.getInstance().collectorUrl = collector.url();
        // With the URL restored, the next flush clears offline and delivers the kept event.
        LanvoTro.engine.eventQueue.flush();
        FlutterHost.settle();
        assertFalse(Prefs.offline);
        assertEquals("kept", events("id").get(0).getString("v"));
    }

    /**
     * An empty list throws IndexOutOfBoundsException.
     */
    private static <T> T last(List<T> list) {
        return list.get(list.size() - 1);
    }
}
