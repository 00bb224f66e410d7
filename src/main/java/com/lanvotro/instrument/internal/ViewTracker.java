/*
 * Visits a view tree depth first from the decor view, handing Flutter views to FlutterViewTracker
 * and recording the HTML of each Compose host.
 */
package com.lanvotro.instrument.internal;

import android.view.View;
import android.view.ViewGroup;

import androidx.compose.ui.platform.AndroidComposeView;

import io.flutter.embedding.android.FlutterView;

/** Tracks one view of a page capture; a Compose host's content is rendered and recorded. */
/* package */class ViewTracker {

    ViewTracker(View view) {
        // Other views are visited but record nothing.
        if (view instanceof AndroidComposeView) {
            HtmlWriter htmlWriter = new HtmlWriter();
            new CssStyledDivRenderer(((AndroidComposeView) view).getRoot()).render(htmlWriter);
            // Recorded as index 0, with no extra, under the view's container name.
            HtmlRecorder.putHtml(HtmlRecorder.containerOf(view), 0, null, htmlWriter.builder.toString());
        }
    }

    static void trackAll(View view) {
        if (view instanceof FlutterView) {
            new FlutterViewTracker(view);
        } else {
            new ViewTracker(view);
        }
        // Children are visited after their parent, so a page's HTML events follow tree order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                trackAll(group.getChildAt(i));
            }
        }
    }
}
