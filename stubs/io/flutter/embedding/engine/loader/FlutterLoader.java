// Stand-in for the Flutter embedding (not served). See README.
package io.flutter.embedding.engine.loader;

public class FlutterLoader {
    /** Where a Flutter app keeps its compiled Dart bundle inside the APK's assets. */
    public String findAppBundlePath() {
        return "flutter_assets";
    }
}
