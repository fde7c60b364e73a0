// Stand-in for the Flutter embedding's RenderMode: how a FlutterFragment would draw its UI.
package io.flutter.embedding.android;

public enum RenderMode {
    /**
     * Flutter also has surface and image.
     */
    texture
}
