// Stand-in for the Flutter embedding (not served): a plain Activity; the engine draws nothing here.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class FlutterActivity extends Activity {

    public static class CachedEngineIntentBuilder {
        private final Class<? extends FlutterActivity> activityClass;
        private final String cachedEngineId;
        private FlutterActivityLaunchConfigs.BackgroundMode backgroundMode =
                FlutterActivityLaunchConfigs.BackgroundMode.opaque;

        public CachedEngineIntentBuilder(Class<? extends FlutterActivity> activityClass, String engineId) {
            this.activityClass = activityClass;
            this.cachedEngineId = engineId;
        }

        public CachedEngineIntentBuilder backgroundMode(FlutterActivityLaunchConfigs.BackgroundMode backgroundMode) {
            this.backgroundMode = backgroundMode;
            return this;
        }

        /**
         * Omits the destroy-engine-with-activity extra that the Flutter embedding also puts in
         * this intent.
         */
        public Intent build(Context context) {
            return new Intent(context, activityClass)
                    .putExtra("cached_engine_id", cachedEngineId)
                    .putExtra("background_mode", backgroundMode.name());
        }
    }
}
