// Stand-in for the Flutter embedding's FlutterLoader: names the app's Flutter asset bundle, which is
// the "flutter_assets" folder of the app's assets, as in Flutter's default build.
package io.flutter.embedding.engine.loader;

public final class FlutterLoader {
    private static final String APP_BUNDLE_PATH = "flutter_assets";

    public String findAppBundlePath() {
        return APP_BUNDLE_PATH;
    }
}
