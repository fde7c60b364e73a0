// Stand-in for the Flutter embedding's FlutterEngineGroup: makes engines that "run" a Dart
// entrypoint (logged; no Dart code runs here).
package io.flutter.embedding.engine;

import android.content.Context;
import android.util.Log;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    /**
     * Unlike Flutter, later engines aren't spawned from the first.
     */
    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint entrypoint) {
        Log.i("Flutter", "engine runs " + entrypoint.pathToBundle + ":" + entrypoint.dartEntrypointFunctionName);
        return new FlutterEngine();
    }
}
