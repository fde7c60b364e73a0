// Stand-in for the Flutter embedding's FlutterEngineCache: engines kept by id, for the fragments
// made with FlutterFragment.withCachedEngine (and for tests, which find a channel through
// get(id).getDartExecutor().getBinaryMessenger().getMethodChannel(name)).
package io.flutter.embedding.engine;

import java.util.HashMap;
import java.util.Map;

public class FlutterEngineCache {
    private static final FlutterEngineCache instance = new FlutterEngineCache();

    private final Map<String, FlutterEngine> engines = new HashMap<>();

    public static FlutterEngineCache getInstance() {
        return instance;
    }

    public synchronized void put(String engineId, FlutterEngine engine) {
        engines.put(engineId, engine);
    }

    public synchronized FlutterEngine get(String engineId) {
        return engines.get(engineId);
    }
}
