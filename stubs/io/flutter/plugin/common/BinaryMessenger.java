// Stand-in for the Flutter embedding's BinaryMessenger: the engine's end of its channels. It keeps
// the MethodChannels bound to it by name, so a caller playing the Dart side can find them.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, MethodChannel> channels = new HashMap<>();

    synchronized void bind(String name, MethodChannel channel) {
        channels.put(name, channel);
    }

    public synchronized MethodChannel getMethodChannel(String name) {
        return channels.get(name);
    }
}
