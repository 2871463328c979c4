/*
 * Keeps one Flutter engine running in the background, cached under a fixed id, and links it to
 * native code through a single method channel. init builds the engine, registers a handler that
 * answers Dart's "ready" call with the current user's public fields plus an environment host and
 * language flag, and turns "success" into an "evaluate_success" broadcast. It then starts Dart's
 * default entrypoint and caches the engine. startUpime and startEvaluate send a call over the
 * channel and open a FlutterActivity bound to that cached engine, so init must run before either
 * of them.
 */
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.util.LanguageUtil;
import com.briretix.util.BriretixProp;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Single shared owner of one cached Flutter engine and its "briretix_inner_module" channel; init must
 * run before startUpime or startEvaluate, which use the channel.
 */
public class FlutterHelper {

    private static final String CHANNEL = "briretix_inner_module";

    private static FlutterHelper instance = new FlutterHelper();
    private MethodChannel channel;

    private FlutterHelper() {
    }

    public static FlutterHelper getInstance() {
        return instance;
    }

    private Context context;

    private boolean inited = false;

    public void init(Context context) {
        // Later calls return here, so there is one engine and channel per process, and only the
        // first context is kept.
        if (inited) {
            return;
        }
        inited = true;
        this.context = context;
        FlutterEngine flutterEngine = new FlutterEngine(context);
        channel = new MethodChannel(flutterEngine.getDartExecutor(), CHANNEL);
        channel.setMethodCallHandler(new MethodChannel.MethodCallHandler() {
            @Override
            public void onMethodCall(MethodCall call, MethodChannel.Result result) {
                if (call.method.equals("ready")) {
                    String env = BriretixProp.getOem_server();
                    Map<String, Object> params = getMap();
                    // The server string is reduced to one host name; the language flag tells Dart
                    // whether the UI is non-Chinese.
                    params.put("env", getParameter(env));
                    params.put("enLanguage", enLanguage(context));
                    result.success(params);
                    Log.e("xxxxx", params.toString());
                    return;
                } else if (call.method.equals("success")) {
                    context.sendBroadcast(new Intent("evaluate_success"));
                    result.success(null);
                    return;
                }
                result.notImplemented();

            }
        });
        System.out.println("flutterlog method channel created");
        // The handler is registered before the entrypoint runs, so Dart's first "ready" call
        // already finds it.
        flutterEngine.getDartExecutor().executeDartEntrypoint(
                DartExecutor.DartEntrypoint.createDefault()
        );
        // This key must match engName, which startActivity uses to find the engine.
        FlutterEngineCache.getInstance().put(engName, flutterEngine);
    }

    final String engName = "my_engine_id";

    public void startUpime(Activity activity, String record) {
        // The call goes to the already-running engine before the activity opens, so Dart has the
        // record when the screen appears.
        channel.invokeMethod("recorder", record);
        startActivity(activity);
    }

    private void startActivity(Activity activity) {
        activity.startActivity(
                FlutterActivity
                        .withCachedEngine(engName)
                        .build(activity.getApplicationContext())
        );
    }

    public void startEvaluate(Activity activity, Object arguments) {
        channel.invokeMethod("evaluate", arguments);
        startActivity(activity);
    }


    /**
     * Substrings are tested in order and the first match wins: a value containing both "dev" and
     * "test" picks the dev host, and no match gives the default host.
     */
    private String getParameter(String env) {
        String result = "";
        if (env.contains("live.customer.example")) {
            result = "live.customer.example";
        } else if (env.contains("dev")) {
            result = "dev.vendor.example";
        } else if (env.contains("www")) {
            result = "www.vendor.example";
        } else if (env.contains("test")) {
            result = "test.vendor.example";
        } else if (env.contains("usa")) {
            result = "usa.vendor.example";
        } else {
            result = "b.vendor.example";
        }
        Log.e("xxxxxx", "参数为--" + result);
        return result;
    }

    public static Map<String, Object> toMap(Object o) {
        Map<String, Object> data = new HashMap<>();
        try {
            // getFields yields public fields only, inherited ones included; an exception stops the
            // loop and keeps whatever was copied so far.
            Field[] fields = Class.forName(o.getClass().getName()).getFields();
            for (Field f : fields) {
                f.setAccessible(true);
                data.put(f.getName(), f.get(o));
            }
        } catch (Exception e) {
        }

        return data;
    }

    private Map<String, Object> getMap() {
        // The student is preferred; the teacher's fields are used only when there is no student.
        if (AppLike.getAppLike().user.getStudent() != null) {
            return toMap(AppLike.getAppLike().user.getStudent());
        } else {
            return toMap(AppLike.getAppLike().user.getTeacher());
        }
    }

    private boolean enLanguage(Context context) {
        // "en" gives true and "zh_CN" gives false; any language string without "zh" counts as
        // non-Chinese.
        return !LanguageUtil.getCurrentLanguage(context).contains("zh");
    }
}
