/*
 * Stand-in for Flutter's MethodChannel (see io.flutter.embedding.engine.FlutterEngine). It keeps
 * its handler, so that a call from the Dart side can be delivered to it, and keeps the calls made
 * to the Dart side in the order they were made.
 */
package io.flutter.plugin.common;

import io.flutter.embedding.engine.dart.DartExecutor;

import java.util.ArrayList;
import java.util.List;

public class MethodChannel {

    public interface Result {
        void success(Object result);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void notImplemented();
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }

    public MethodCallHandler handler;
    public final List<MethodCall> sentToDart = new ArrayList<>();

    public MethodChannel(DartExecutor messenger, String name) {
        messenger.channels.put(name, this);
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        this.handler = handler;
    }

    public void invokeMethod(String method, Object arguments) {
        sentToDart.add(new MethodCall(method, arguments));
    }
}
