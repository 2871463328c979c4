/*
 * Opens upimeActivity for the Robolectric tests, with a RecordingWebView taking the page's place
 * so that every script the activity runs is kept and answered from a table. open builds the
 * activity, swaps in the page and then runs setup. userInfo fills the page's answers and must come
 * before the call that asks for that user. joinClass feeds the manager the page's setup call and
 * its layout numbers, and column and tile read back the result.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import java.time.Duration;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Opens upimeActivity as the program does, with the page's side played by the test. */
abstract class LiveClassTestBase {

    static final String URL = "http://127.0.0.1:18089/liveclass?id=1";

    ActivityController<upimeActivity> controller;
    upimeActivity activity;
    RecordingWebView page;
    BriretixVideoLiveClassManager manager;

    void open(boolean granted, Intent extras) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = new Intent(app, upimeActivity.class).putExtra(upimeActivity.EXTRA_URL, URL).putExtras(extras);
        controller = Robolectric.buildActivity(upimeActivity.class, intent);
        activity = controller.get();
        page = new RecordingWebView(activity);
        // The page is set before controller.setup(), so the URL load and the bridges added while
        // the activity is created reach it.
        activity.webView = page;
        controller.setup();
        // Read after setup; the start test expects it to be null when camera and microphone were
        // not granted.
        manager = activity.mManager;
    }

    void open(Intent extras) {
        open(true, extras);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the page answers to getUserInfoByMediaId for a user. */
    void userInfo(Object uid, String name, int status, String role) {
        // RecordingWebView answers only an exact script, so the id is written the way the activity
        // writes it: 1234 gives window.getUserInfoByMediaId(1234), and "u-1" gives
        // window.getUserInfoByMediaId("u-1").
        String js = uid instanceof String ? "window.getUserInfoByMediaId(" + JSONObject.quote((String) uid) + ")"
                : "window.getUserInfoByMediaId(" + uid + ")";
        page.answers.put(js, String.format("{\"loginName\":\"%s-login\",\"name\":\"%s\",\"status\":%d,\"upimeRole\":\"%s\"}", name, name, status, role));
    }

    /** The page's setupAgoreSDK for a video class on backend type, then its setWidthInfo. */
    void joinClass(int type, Object uid) {
        // For type 2 and uid 1234 this is [0,2,1234,"sig",88,1400]. It is sent as one quoted
        // string inside [..,0,2]. The tests then expect channel or room 88 and app id 1400.
        String access = "[0," + type + "," + (uid instanceof String ? JSONObject.quote((String) uid) : uid) + ",\"sig\",88,1400]";
        manager.setupAgoreSDK("[" + JSONObject.quote(access) + ",0,2]");
        // the page answers once it is laid out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The start test expects a column width of 160, a height of 600 and a top margin of 40
        // from these numbers.
        manager.setWidthInfo(100, 160, 600, 0, 40);
        idle();
    }

    LinearLayout column() {
        return (LinearLayout) activity.findViewById(R.id.view_container);
    }

    VideoView tile(Object uid) {
        return manager.listener.getVideoView(uid);
    }

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
