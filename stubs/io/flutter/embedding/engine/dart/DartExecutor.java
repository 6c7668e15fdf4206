// Stand-in for the Flutter embedding (not served): no Dart VM runs here. Each engine has a platform
// side (getBinaryMessenger) and a Dart side; a call on one side reaches the handler that the other
// side set under the same channel name, or gets notImplemented. The "Dart program" of an entrypoint
// is Java code registered by the host with registerDartProgram; it gets the Dart-side messenger.
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor {
    private static final Map<String, Consumer<BinaryMessenger>> programs = new HashMap<>();

    /** Host control: the program that an engine runs for this Dart function name. */
    public static void registerDartProgram(String functionName, Consumer<BinaryMessenger> program) {
        programs.put(functionName, program);
    }

    private final Side platformSide = new Side();
    private final Side dartSide = new Side();

    public DartExecutor() {
        platformSide.peer = dartSide;
        dartSide.peer = platformSide;
    }

    public BinaryMessenger getBinaryMessenger() {
        return platformSide;
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        Consumer<BinaryMessenger> program = programs.get(entrypoint.dartEntrypointFunctionName);
        if (program != null) {
            program.accept(dartSide);
        }
    }

    private static class Side implements BinaryMessenger {
        private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
        private Side peer;

        @Override
        public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
            handlers.put(channel, handler);
        }

        @Override
        public void send(String channel, MethodCall call, MethodChannel.Result result) {
            MethodChannel.MethodCallHandler handler = peer.handlers.get(channel);
            MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
                public void success(Object o) { }
                public void error(String code, String message, Object details) { }
                public void notImplemented() { }
            };
            if (handler == null) {
                reply.notImplemented();
            } else {
                handler.onMethodCall(call, reply);
            }
        }
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
