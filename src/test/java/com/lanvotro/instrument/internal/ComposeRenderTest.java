/*
 * Checks under Robolectric that a page capture renders a Compose hierarchy into nested divs with
 * CSS-pixel sizes and ids that differ between levels.
 */
package com.lanvotro.instrument.internal;

import static com.lanvotro.instrument.internal.FlutterHost.events;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.compose.ui.node.LayoutNode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The xhdpi qualifier sets density 2, so the card's 200 by 101 device pixels are expected as
 * 100.0px by 50.5px.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class ComposeRenderTest {

    @Test
    public void aPageCaptureRecordsComposeContentAsNestedSizedDivs() throws Exception {
        FlutterHost host = new FlutterHost();
        // The root, the card and an inner child give three levels of div.
        LayoutNode card = new LayoutNode(200, 101);
        card.insertAt(0, new LayoutNode());
        host.composeView.getRoot().insertAt(0, card);
        host.start();

        String html = FlutterHost.htmlOf("AndroidComposeView");
        // Only the card carries a size; the root and the innermost child are expected with an
        // empty style.
        Matcher m = Pattern.compile("<div id=\"(\\d+)\" style=\"\" class=\"s\">"
                + "<div id=\"(\\d+)\" style=\"width:100.0px;height:50.5px;\" class=\"s\">"
                + "<div id=\"(\\d+)\" style=\"\" class=\"s\"></div></div></div>").matcher(html);
        assertTrue(html, m.matches());
        // Ids differing between levels show that each node gets an id of its own.
        assertNotEquals(m.group(1), m.group(2));
        assertNotEquals(m.group(2), m.group(3));
        // Exactly one page event is expected from the single start.
        assertEquals(1, events("page").size());
    }
}
