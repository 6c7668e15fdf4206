// Stand-in for the Flutter embedding (not served). See README.
package io.flutter.embedding.android;

public class FlutterActivityLaunchConfigs {
    public enum BackgroundMode {
        opaque,
        transparent
    }
}
