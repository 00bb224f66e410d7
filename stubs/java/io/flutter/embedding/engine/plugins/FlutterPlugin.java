// Stand-in for Flutter's embedding (an engine, not served here): what an app's plugin implements.
package io.flutter.embedding.engine.plugins;

public interface FlutterPlugin {
}
