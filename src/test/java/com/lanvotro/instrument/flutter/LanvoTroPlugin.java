package com.lanvotro.instrument.flutter;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** The integrating app's plugin, answering as its Dart side would: it keeps what Dart was sent. */
public class LanvoTroPlugin implements FlutterPlugin {

    public boolean ready = true;
    public String html = "<p>flutter page</p>";
    /** Each call to Dart as {method, data}. */
    public final List<Object[]> sent = new ArrayList<>();

    public boolean isInitialized() {
        return ready;
    }

    public void triggerDartFunction(String method, Object data, MethodChannel.Result result) {
        sent.add(new Object[]{method, data});
        if (method.equals("getHtmlForPage")) {
            result.success(html);
        }
    }

    public List<Object> sentTo(String method) {
        List<Object> data = new ArrayList<>();
        for (Object[] call : sent) {
            if (call[0].equals(method)) {
                data.add(call[1]);
            }
        }
        return data;
    }
}
