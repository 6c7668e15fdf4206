// Stand-in for the Flutter embedding (not served). See README.
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngineGroup {
    public FlutterEngineGroup(Context context) {
    }

    /** Makes an engine and runs the Dart program registered for the entrypoint's function name. */
    public FlutterEngine createAndRunEngine(Context context, DartExecutor.DartEntrypoint entrypoint) {
        FlutterEngine engine = new FlutterEngine();
        engine.getDartExecutor().executeDartEntrypoint(entrypoint);
        return engine;
    }
}
