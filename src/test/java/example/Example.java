/*
 * A runnable walk-through that prints instead of asserting. It puts a placed node in the Compose
 * tree, then starts the SDK and sends a request, an event, scrolling and a page change. It stops
 * the SDK, prints every batch the collector got and every call sent to Dart, then sets one
 * printing handler for three managed types and fires one callback on each peer.
 */
package example;

import static com.lanvotro.instrument.internal.FlutterHost.collector;
import static com.lanvotro.instrument.internal.FlutterHost.map;

import android.view.View;

import androidx.compose.ui.node.LayoutNode;

import com.lanvotro.instrument.internal.FlutterHost;

import drarino.MasterPageRenderer;
import drarino.OnItemClickListenerSelectedBackground;

import java.util.Arrays;

import mono.android.Runtime;
import mono.com.lanvotro.instrument.EventListenerImplementor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hosts' part: a Flutter and Compose activity using the SDK, then the Xamarin peers. Run alone (README). */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        FlutterHost host = new FlutterHost();
        // A placed 320 by 240 node at the root gives the Compose view laid-out content to capture.
        host.composeView.getRoot().insertAt(0, new LayoutNode(320, 240));
        host.start("version", "1.4.0", "page", "Home", "hash", 1);
        host.call("logRequest", "url", "https://api.shop.test/cart", "method", "GET", "responseTime", 85, "status", 200);
        host.action("sendEvent", map("id", 12, "v", "checkout", "f", 1));
        host.action("scrollMiles", map("scrollMiles", 640));
        host.action("newPage", map("name", "Cart"));
        // Stopping before settling makes the SDK flush what it queued, so the printed batches
        // include it.
        host.action("sdk_status", map("status", "stop"));
        FlutterHost.settle();
        for (String batch : collector.batches) {
            System.out.println("collector received: " + batch);
        }
        for (Object[] call : host.plugin.sent) {
            System.out.println("Dart was sent: " + call[0] + " " + call[1]);
        }

        // One handler serves all three managed types and prints the peer's class, the method name
        // and the arguments.
        Runtime.Handler print = (peer, method, args) ->
                System.out.println("managed " + peer.getClass().getSimpleName() + "." + method + " " + Arrays.toString(args));
        Runtime.setHandler("Com.Lanvotro.Instrument.IEventListenerImplementor, QMBindingAndroid", print);
        Runtime.setHandler("TXU.Mobile.Droid.Renderers.MasterPageRenderer, TXU.Mobile.Android", print);
        Runtime.setHandler("TXU.Mobile.Droid.Renderers.OnItemClickListenerSelectedBackground, TXU.Mobile.Android", print);
        new EventListenerImplementor().onEvent("cart updated");
        new MasterPageRenderer(host.activity).addView(new View(host.activity));
        // The null parent and view go straight through to the handler.
        new OnItemClickListenerSelectedBackground().onItemClick(null, null, 2, 7L);
    }
}
