// Stand-in for the Flutter embedding's FlutterEngine: no Dart VM; it holds its DartExecutor, whose
// messenger carries the engine's method channels.
package io.flutter.embedding.engine;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();

    FlutterEngine() {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
