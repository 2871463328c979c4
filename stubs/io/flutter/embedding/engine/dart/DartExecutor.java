/*
 * Stand-in for Flutter's DartExecutor (see FlutterEngine): no Dart runs. It is the messenger the
 * channels are named on, so that the Dart side's calls can be delivered to a channel's handler.
 */
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class DartExecutor {

    public final Map<String, MethodChannel> channels = new HashMap<>();

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
