package io.flutter.embedding.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.briretix.student.lib.AppLike;

import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class FlutterHelperTest {

    public static class Person {
        public String name;
        public int age;
        private String secret = "hidden";

        Person(String name, int age) {
            this.name = name;
            this.age = age;
        }
    }

    private AppLike app;
    private MethodChannel channel;
    private Object answer;

    @Before
    public void setUp() throws Exception {
        app = (AppLike) RuntimeEnvironment.getApplication();
        // The helper is one per process and inits once; each test's app starts it afresh, as
        // AppLike.onCreate does in a new process.
        java.lang.reflect.Field inited = FlutterHelper.class.getDeclaredField("inited");
        inited.setAccessible(true);
        inited.set(FlutterHelper.getInstance(), false);
        app.onCreate();
        channel = FlutterEngineCache.getInstance().get("my_engine_id").getDartExecutor().channels.get("briretix_inner_module");
    }

    private Object call(String method) {
        answer = null;
        channel.handler.onMethodCall(new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                answer = result;
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            @Override
            public void notImplemented() {
            }
        });
        return answer;
    }

    @Test
    @Config(qualifiers = "en-rUS")
    public void readyAnswersWithTheUserThenEnvAndLanguage() {
        app.user.student = new Person("Ann", 12);
        app.user.teacher = new Person("Tom", 40);
        Map<?, ?> params = (Map<?, ?>) call("ready");
        assertEquals("Ann", params.get("name"));
        assertEquals(12, params.get("age"));
        assertFalse(params.containsKey("secret"));
        assertEquals("b.vendor.example", params.get("env"));
        assertEquals(true, params.get("enLanguage"));

        app.user.student = null;
        assertEquals("Tom", ((Map<?, ?>) call("ready")).get("name"));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void aChineseLanguageIsNotEnglish() {
        assertEquals(false, ((Map<?, ?>) call("ready")).get("enLanguage"));
    }

    @Test
    public void successBroadcastsEvaluateSuccess() {
        call("success");
        List<Intent> sent = shadowOf((Application) app).getBroadcastIntents();
        assertEquals("evaluate_success", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void startUpimeAndEvaluateSendOnTheChannelThenOpenTheCachedEngine() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FlutterHelper.getInstance().startUpime(activity, "record-1");
        FlutterHelper.getInstance().startEvaluate(activity, "args");
        assertEquals("recorder", channel.sentToDart.get(0).method);
        assertEquals("record-1", channel.sentToDart.get(0).arguments);
        assertEquals("evaluate", channel.sentToDart.get(1).method);

        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(FlutterActivity.class.getName(), opened.getComponent().getClassName());
        FlutterActivity flutter = Robolectric.buildActivity(FlutterActivity.class, opened).setup().get();
        assertTrue(flutter.engine == FlutterEngineCache.getInstance().get("my_engine_id"));
    }
}
