/*
 * Covers how upimeActivity starts: the real page and its bridges, the camera and microphone
 * request with refusal, grant or a move to the background, and the class start itself. Most tests
 * use open. The first builds the activity directly, so the real WebView is checked through
 * ShadowWebView. The join tests check that type 2 starts Agora and places tiles by role, that type
 * 3 starts Tencent, and that an engine that cannot start ends the class.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.briretix.plasoliveclassandroidsdk.access.AgoraOperation;
import com.briretix.plasoliveclassandroidsdk.access.Engines;
import com.briretix.plasoliveclassandroidsdk.access.TencentOperation;

import io.agora.rtc.RtcEngine;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpimeActivityStartTest extends LiveClassTestBase {

    @Test
    public void startsWithThePageAndItsBridges() {
        // Permissions are granted before the build, so creation loads the page at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(upimeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), upimeActivity.class).putExtra(upimeActivity.EXTRA_URL, URL)).setup().get();
        ShadowWebView web = shadowOf((WebView) activity.webView.getView());
        assertTrue(activity.webView instanceof DefaultWebView);
        assertEquals(URL, web.getLastLoadedUrl());
        // Two bridge names lead to the activity and one to its manager.
        assertTrue(web.getJavascriptInterface("upimeBridge") == activity);
        assertTrue(web.getJavascriptInterface("p403") == activity);
        assertTrue(web.getJavascriptInterface("upimeNative_") == activity.mManager);
        assertTrue(((WebView) activity.webView.getView()).getSettings().getJavaScriptEnabled());
    }

    @Test
    public void withoutCameraAndMicrophoneItAsksAndARefusalOffersTheWayOut() {
        open(false, new Intent());
        // 666 matches Permission.REQUEST_CAMERA_AUDIO, and no manager exists until the request is
        // answered.
        assertEquals(666, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(manager == null);
        // Grant codes 0 and -1 mean the second permission is refused. The names passed are
        // arbitrary, so only the codes decide. One refusal brings up the dialog whose confirm
        // finishes the activity.
        activity.onRequestPermissionsResult(666, new String[]{"a", "b"}, new int[]{0, -1});
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.button_confirm_liveclass).performClick();
        assertTrue(activity.isFinishing());
        // Driven through destroy so that teardown without a manager runs too.
        controller.pause().stop().destroy();
    }

    @Test
    public void goingToTheBackgroundBeforeTheAskIsAnsweredLeaves() {
        open(false, new Intent());
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        process.pkgList = new String[]{activity.getPackageName()};
        // A cached importance makes stopping count as going to the background, which finishes the
        // activity after about 150 ms.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void grantingAfterTheAskStartsTheClass() {
        open(false, new Intent());
        // With both codes 0, the URL loads into the recording page and the bridge is added to it.
        activity.onRequestPermissionsResult(666, new String[]{"a", "b"}, new int[]{0, 0});
        assertEquals(URL, page.url);
        assertTrue(page.bridges.get("upimeNative_") == activity.mManager);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void setupStartsAgoraThenTilesComeInRoleOrder() {
        open(new Intent());
        userInfo(1234, "Me", 0b101, "listener");
        joinClass(2, 1234);
        assertTrue(manager.avBase instanceof AgoraOperation);
        RtcEngine engine = Engines.agora(manager.avBase);
        // The channel comes from the fifth access element, 88, as a string. Local audio and video
        // both start off.
        assertEquals("88", engine.channel);
        assertEquals(1234, engine.joinedUid);
        assertFalse(engine.localAudioEnabled);
        assertFalse(engine.localVideoEnabled);
        assertTrue(page.ran("javascript:window.gotCameras([{\"name\":\"前置摄像头\",\"id\":\"1\",\"isUse\":true},{\"name\":\"后置摄像头\",\"id\":\"2\",\"isUse\":false}])"));

        // the column is placed and sized from the page's numbers
        android.widget.RelativeLayout.LayoutParams column = (android.widget.RelativeLayout.LayoutParams) activity.findViewById(R.id.scroll_view).getLayoutParams();
        // These are the second, third and fifth numbers given to setWidthInfo(100, 160, 600, 0,
        // 40).
        assertEquals(160, column.width);
        assertEquals(600, column.height);
        assertEquals(40, column.topMargin);
        assertTrue(shown(activity.findViewById(R.id.scroll_view)));

        // Before anyone else joins, the column holds only the user's own tile, named with
        // R.string.myself.
        assertEquals(1, column().getChildCount());
        assertEquals(activity.getString(R.string.myself), ((android.widget.TextView) tile(1234).findViewById(R.id.tv_video_name)).getText().toString());
        assertEquals(0b101, manager.status);

        userInfo(300, "Stu", 0b100, "listener");
        userInfo(200, "Helper", 0b100, "assistant");
        userInfo(100, "Tea", 0, "speaker");
        // Users join in the order 300, 200, 100, but tiles are placed by role. Speaker 100 is
        // expected at index 0 and assistant 200 at index 1, while listener 300 ends at index 3.
        for (int uid : new int[]{300, 200, 100}) {
            Engines.agoraEvents(manager.avBase).onUserJoined(uid, 0);
            idle();
        }
        assertTrue(column().getChildAt(0) == tile(100));
        assertTrue(column().getChildAt(1) == tile(200));
        assertTrue(column().getChildAt(3) == tile(300));
        assertEquals(activity.getString(R.string.teachers), ((android.widget.TextView) tile(100).findViewById(R.id.tv_video_name)).getText().toString());
        assertTrue(tile(100).isTeacher);
        assertTrue(tile(200).isAssistant);
        // The remote stream type is 1 for a tile in the column. The commands test expects 0 once
        // the tile is moved onto the board.
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(300));
    }

    @Test
    public void anEngineThatCannotStartEndsTheClassWithATip() {
        open(new Intent());
        userInfo(1234, "Me", 0b101, "listener");
        // The access differs from joinClass's only in its last element. The test expects the
        // toast, finishing, and no tile at all.
        manager.setupAgoreSDK("[" + org.json.JSONObject.quote("[0,2,1234,\"sig\",88,\"\"]") + ",0,2]");
        idle();
        assertEquals(activity.getString(R.string.err_join_class), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        assertEquals(0, column().getChildCount());
    }

    @Test
    public void typeThreeStartsTencent() {
        // A speaker with a string uid on type 3. The room id 88 and app id 1400 come from the
        // access array.
        open(new Intent().putExtra(upimeActivity.EXTRA_IS_SPEAKER, true));
        manager.upimeRole("[\"speaker\"]");
        userInfo("u-1", "Me", 0b101, "speaker");
        joinClass(3, "u-1");
        assertTrue(manager.avBase instanceof TencentOperation);
        com.tencent.trtc.TRTCCloud cloud = com.tencent.trtc.TRTCCloud.sharedInstance(activity);
        assertEquals(88, cloud.room.roomId);
        assertEquals("u-1", cloud.room.userId);
        assertEquals(1400, cloud.room.sdkAppId);
        assertTrue(cloud.localAudioStarted);
        assertFalse(cloud.localVideoMuted);
        // The encoder is expected at 640×480, and the user's own tile is placed first in the
        // column.
        assertEquals(com.tencent.trtc.TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480, cloud.encoderParam.videoResolution);
        assertTrue(column().getChildAt(0) == tile("u-1"));
    }
}
