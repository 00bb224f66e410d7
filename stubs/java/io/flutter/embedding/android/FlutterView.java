// Stand-in for Flutter's embedding (an engine, not served here): a FrameLayout that shows its
// content in a FlutterSurfaceView and can be attached to an engine.
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {

    private FlutterEngine engine;

    public FlutterView(Context context) {
        super(context);
        addView(new FlutterSurfaceView(context));
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        engine = flutterEngine;
    }

    public FlutterEngine getAttachedFlutterEngine() {
        return engine;
    }
}
