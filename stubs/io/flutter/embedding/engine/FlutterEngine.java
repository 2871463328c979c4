/*
 * Stand-in for the Flutter engine (a renderer and a Dart VM that is not rebuilt here): it holds a
 * DartExecutor, and nothing is rendered or run.
 */
package io.flutter.embedding.engine;

import android.content.Context;

import io.flutter.embedding.engine.dart.DartExecutor;

public class FlutterEngine {

    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterEngine(Context context) {
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }
}
