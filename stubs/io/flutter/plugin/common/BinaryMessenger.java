// Stand-in for the Flutter embedding (not served): messages are method calls, not encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void send(String channel, MethodCall call, MethodChannel.Result result);

    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
