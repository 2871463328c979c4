/*
 * Tests StudentZyFragment as hosted by Main: the page it loads and the JavaScript interfaces it
 * registers, back and lifecycle handling, broadcasts turned into page scripts, media capture and
 * picking, video upload and token errors. Scripts are read back through the ShadowWebView of the
 * fragment's WebView, taking the last evaluated one. Broadcasts are delivered by idling the main
 * looper, and uploads go to a BackendServer started for each case.
 */
package com.briretix.student.lib.fragment.pad;

import static com.briretix.TestSupport.folderWith;
import static com.briretix.TestSupport.startServer;
import static com.briretix.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.briretix.server.BackendServer;
import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.service.DataService;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class StudentZyFragmentTest {

    private ActivityController<Main> controller;
    private Main main;
    private StudentZyFragment fragment;
    private ShadowWebView page;

    /**
     * Token and user id are set before Main is built, since the page URL is computed from them
     * when the fragment loads.
     */
    @Before
    public void setUp() {
        AppLike.getAppLike().token = "token-1";
        AppLike.getAppLike().briretixUserId = 7;
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        fragment = (StudentZyFragment) main.getFragmentManager().findFragmentById(R.id.fl_main);
        page = shadowOf(fragment.webView.getWebView());
    }

    private String lastScript() {
        return page.getLastEvaluatedJavascript();
    }

    @Test
    public void theHomeworkPageLoadsAndBackAsksThePageFirst() {
        assertEquals(SingleUrlGetter.studentZyFragment(), page.getLastLoadedUrl());
        // The same fragment is registered under both interface names, upimeNative_ and p403.
        assertTrue(page.getJavascriptInterface("upimeNative_") == fragment);
        assertTrue(page.getJavascriptInterface("p403") == fragment);

        // Back first asks the page through window.nativeBack(); a "true" reply means the page
        // handled it, while "null" sends the task to the back without finishing Main.
        main.onBackPressed();
        assertEquals("window.nativeBack();", lastScript());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("true");
        assertFalse(shadowOf(main).isTaskMovedToBack());
        page.getLastEvaluatedJavascriptCallback().onReceiveValue("null");
        assertTrue(shadowOf(main).isTaskMovedToBack());
        assertFalse(main.isFinishing());
    }

    @Test
    public void resumeAndPauseTellThePage() {
        // Pausing and resuming the activity each notify the page.
        controller.pause();
        assertEquals("window.applicationEnterBackground();", lastScript());
        controller.resume();
        assertEquals("window.applicationEnterForeground();", lastScript());
    }

    /**
     * Sent with DataService.PERMISSION so a receiver registered with that permission gets it;
     * idling the main looper delivers it before the assertion.
     */
    private void broadcast(Intent intent) {
        main.sendBroadcast(intent, DataService.PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void eachBroadcastReachesThePage() {
        // Each action maps to one page function; extras are passed as JSON string literals, so
        // "[\"x.jpg\"]" arrives with its quotes escaped.
        broadcast(new Intent("action show news ZY"));
        assertEquals("window.updateZY();", lastScript());
        broadcast(new Intent("zy_submit_succ").putExtra("finish_editor", "e1"));
        assertEquals("window.finishEditor(\"e1\");", lastScript());
        broadcast(new Intent("zy_submit_fail"));
        assertEquals("window.finishEditor();", lastScript());
        broadcast(new Intent("publish_answer_succ").putExtra("answer", "a1"));
        assertEquals("window.publishAnswerSuccess(\"a1\");", lastScript());
        broadcast(new Intent("pizhu_succ").putExtra("data", "p1"));
        assertEquals("window.pizhuSuccess(\"p1\");", lastScript());
        broadcast(new Intent("share_picture_success"));
        assertEquals("window.sharePictureSuccess();", lastScript());
        broadcast(new Intent("picture_choose_list").putExtra("picture_choose_list", "[\"x.jpg\"]"));
        assertEquals("window.chooseMediaCallback(\"[\\\"x.jpg\\\"]\");", lastScript());
        // For assign_newzy_upime only the obj of a code-0 reply reaches the page.
        broadcast(new Intent("assign_newzy_upime").putExtra("zyUpime", "{\"code\":0,\"obj\":{\"id\":3}}"));
        assertEquals("window.assignNewZy(\"{\\\"id\\\":3}\");", lastScript());

        // A nonzero code shows the net_error toast and sends no script, so the last script is
        // still the earlier assignNewZy call.
        broadcast(new Intent("assign_newzy_upime").putExtra("zyUpime", "{\"code\":2}"));
        assertEquals(main.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
        assertEquals("window.assignNewZy(\"{\\\"id\\\":3}\");", lastScript());
    }

    @Test
    public void aPageBroughtBackFromTheBackStackStillHearsBroadcasts() {
        // Replacing the fragment onto the back stack and popping it brings the same instance back,
        // which must still get broadcasts; a replace without the back stack removes it.
        android.app.FragmentManager fragments = main.getFragmentManager();
        fragments.beginTransaction().replace(R.id.fl_main, new android.app.Fragment()).addToBackStack(null).commit();
        fragments.executePendingTransactions();
        fragments.popBackStackImmediate();
        broadcast(new Intent("action show news ZY"));
        assertEquals("window.updateZY();", lastScript());
        fragments.beginTransaction().replace(R.id.fl_main, new android.app.Fragment()).commit();
        fragments.executePendingTransactions();
        assertFalse(fragment.isAdded());
    }

    /** The one item of the array that the last window.chooseMediaCallback("...") handed the page. */
    private JSONObject chosenMedia() throws Exception {
        // Strips the function name and the final two characters, then JSONTokener decodes the
        // quoted string argument back to raw JSON text, which is parsed as an array of exactly one
        // item.
        String script = lastScript();
        assertTrue(script, script.startsWith("window.chooseMediaCallback("));
        String argument = (String) new JSONTokener(script.substring("window.chooseMediaCallback(".length(), script.length() - 2)).nextValue();
        JSONArray media = new JSONArray(argument);
        assertEquals(1, media.length());
        return media.getJSONObject(0);
    }

    @Test
    public void aRecordedVideosDurationAndChosenPicturesReachThePage() throws Exception {
        // Recording starts ACTION_VIDEO_CAPTURE for a result; the duration is registered for
        // fragment.videoPath and the OK result carries no data, so the video is found by that
        // path, and 90500 ms is reported as 90 seconds.
        fragment.recordVideo();
        ShadowActivity.IntentForResult recording = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, recording.intent.getAction());
        ShadowMediaMetadataRetriever.addMetadata(fragment.videoPath, MediaMetadataRetriever.METADATA_KEY_DURATION, "90500");
        shadowOf(main).receiveResult(recording.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject video = chosenMedia();
        assertEquals(90, video.getInt("duration"));
        assertEquals(fragment.videoPath, video.getString("path"));
        assertEquals("video", video.getString("type"));

        // choosePicture starts ACTION_GET_CONTENT, and a file URI result is reported by its path,
        // /sdcard/a.jpg, as type image.
        fragment.choosePicture(3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject picture = chosenMedia();
        assertEquals("/sdcard/a.jpg", picture.getString("path"));
        assertEquals("image", picture.getString("type"));
    }

    @Test
    public void aVideoUploadEndsInTheRecordCallbackOnBothPaths() throws Exception {
        File folder = folderWith();
        File video = File.createTempFile("clip", ".mp4");
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        // Runs the upload once against a server in each mode; the argument is a JSON array of the
        // file path and a callback id, and success ends in __record_callback with that id and
        // true.
        for (boolean ali : new boolean[]{false, true}) {
            BackendServer server = startServer(folder, ali);
            try {
                fragment.uploadVideo("[\"" + video.getAbsolutePath() + "\",\"cb-" + ali + "\"]");
                waitUntil(() -> ("javascript:window.__record_callback(\"cb-" + ali + "\",true);").equals(lastScript()));
            } finally {
                server.stop();
            }
        }
        // Each of the two uploads left one file in the served folder.
        assertEquals(2, folder.listFiles().length);

        // With both servers stopped, an upload followed by a get_token_success broadcast with
        // token and sign ends in the callback with false.
        fragment.uploadVideo("[\"" + video.getAbsolutePath() + "\",\"cb-down\"]");
        broadcast(new Intent("get_token_success").putExtra("token", "w").putExtra("sign", "s"));
        waitUntil(() -> "javascript:window.__record_callback(\"cb-down\",false);".equals(lastScript()));
    }

    @Test
    public void aTokenErrorIsBroadcast() {
        // tokenError broadcasts the "token error no tip" action, checked as the last sent intent.
        fragment.tokenError("expired");
        List<Intent> sent = shadowOf((Application) AppLike.getAppLike()).getBroadcastIntents();
        assertEquals("token error no tip", sent.get(sent.size() - 1).getAction());
    }
}
