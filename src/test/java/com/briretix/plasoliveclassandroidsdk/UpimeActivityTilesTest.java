/*
 * Robolectric tests that drive the live-class activity by firing RTC engine callbacks and calling
 * the manager's page-facing methods, then check user tiles, the screen-share panel, engine flags
 * and the scripts handed to the page. Most tests go through joinAgora, which opens the activity,
 * registers the local user and joins with 2, after which Engines can reach the RtcEngine and its
 * event handler inside manager.avBase. The last test joins with 3 and string user ids and drives
 * TRTCCloud's listener instead. Callbacks post their UI work, so each step calls idle() before
 * asserting, and page.ran, page.last and page.scripts are how sent scripts are checked.
 */
package com.briretix.plasoliveclassandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.briretix.plasoliveclassandroidsdk.access.Engines;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCStatistics;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * A 1280×800 dp landscape screen at mdpi, where one dp is one pixel, so tile and panel sizes
 * measured here come from that fixed screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
public class UpimeActivityTilesTest extends LiveClassTestBase {

    /**
     * Handler and engine taken from the backend by joinAgora; they stay null in a test that never
     * calls it.
     */
    private IRtcEngineEventHandler events;
    private RtcEngine engine;

    /**
     * Registers the local user 1234 before joining; status 0b101 sets both the 1 bit that the
     * audio button toggles and the 4 bit that the camera button toggles. Joining with 2 must leave
     * an AgoraOperation in manager.avBase, or the casts inside Engines fail.
     */
    private void joinAgora(Intent extras) {
        open(extras);
        userInfo(1234, "Me", 0b101, "listener");
        joinClass(2, 1234);
        events = Engines.agoraEvents(manager.avBase);
        engine = Engines.agora(manager.avBase);
    }

    /**
     * Stores the user's name and status before onUserJoined so the tile built for that uid can use
     * them, then runs the posted work.
     */
    private void remoteJoins(int uid, int status) {
        userInfo(uid, "Stu" + uid, status, "listener");
        events.onUserJoined(uid, 0);
        idle();
    }

    @Test
    public void remoteUsersJoinAndLeaveAndAScreenShareFillsThePanel() {
        joinAgora(new Intent());
        remoteJoins(500, 0b101);
        assertTrue(tile(500).getParent() == column());
        assertTrue(shown(tile(500)));

        // Offline reason 2 keeps the tile but turns its video off and hides it; only the reason 0
        // call below removes the tile.
        events.onUserOffline(500, 2);
        idle();
        assertFalse(tile(500).isVideoEnable);
        assertFalse(shown(tile(500)));
        events.onUserOffline(500, 0);
        idle();
        assertNull(tile(500));
        // Once uid 500 is gone, one child is left in the column.
        assertEquals(1, column().getChildCount());

        RelativeLayout panel = (RelativeLayout) activity.findViewById(R.id.rl_screen_share);
        // Joining uid 10 shows the screen-share panel and asks the page to turn transparent.
        events.onUserJoined(10, 0);
        idle();
        assertTrue(shown(panel));
        assertTrue(page.ran("javascript:window.transparentUpime(true)"));
        // The share view takes the full manager.upimeWidth and keeps the decoded aspect ratio, so
        // a 1920×1080 frame at a width of 1280 would get a height of 1080 / 1920 × 1280 = 720.
        events.onFirstRemoteVideoDecoded(10, 1920, 1080, 0);
        idle();
        View share = panel.findViewWithTag("tag10");
        assertTrue(manager.upimeWidth > 0);
        assertEquals(manager.upimeWidth, share.getLayoutParams().width);
        assertEquals((int) (1080f / 1920 * manager.upimeWidth), share.getLayoutParams().height);
        // Remote stream type 1 is requested for the shared stream's uid.
        assertEquals(Integer.valueOf(1), engine.remoteStreamTypes.get(10));

        // When the share leaves, the panel is emptied and set INVISIBLE rather than GONE, and the
        // page's transparency is turned back off.
        events.onUserOffline(10, 0);
        idle();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        assertEquals(0, panel.getChildCount());
        assertTrue(page.ran("javascript:window.transparentUpime(false)"));
    }

    @Test
    public void statusChangesUpdateTilesAndTheEngine() {
        joinAgora(new Intent());
        remoteJoins(500, 0b101);
        // switchUserStatus takes a JSON array [uid, status]; status 0 clears both the audio and
        // video flags and hides the tile, and 5 (0b101) sets both back and shows it.
        manager.switchUserStatus("[500,0]");
        idle();
        assertFalse(tile(500).isVideoEnable || tile(500).isAudioEnable || shown(tile(500)));
        manager.switchUserStatus("[500,5]");
        idle();
        assertTrue(tile(500).isVideoEnable && tile(500).isAudioEnable && shown(tile(500)));

        // The local status is set to audio-only (0b001) before voiceStatusChanged, and with it the
        // engine both enables and unmutes local audio; with status 0b100 below, the false call
        // disables it.
        userInfo(1234, "Me", 0b001, "listener");
        manager.voiceStatusChanged("[true]");
        idle();
        assertTrue(tile(1234).isAudioEnable);
        assertTrue(engine.localAudioEnabled && !engine.localAudioMuted);
        userInfo(1234, "Me", 0b100, "listener");
        manager.voiceStatusChanged("[false]");
        idle();
        assertFalse(tile(1234).isAudioEnable);
        assertFalse(engine.localAudioEnabled);

        // Camera changes take the same route for video: true shows the local tile and enables
        // local video, false hides it and disables video.
        manager.cameraStatusChanged("[true]");
        idle();
        assertTrue(shown(tile(1234)) && engine.localVideoEnabled);
        manager.cameraStatusChanged("[false]");
        idle();
        assertFalse(shown(tile(1234)) || engine.localVideoEnabled);
    }

    @Test
    public void theSpeakersTileButtonsAskThePage() {
        // As a speaker, the local tile hides its control buttons while a remote tile shows them.
        joinAgora(new Intent().putExtra(upimeActivity.EXTRA_IS_SPEAKER, true));
        remoteJoins(500, 0b101);
        assertFalse(shown(tile(1234).findViewById(R.id.ll_video_buttons)));
        assertTrue(shown(tile(500).findViewById(R.id.ll_video_buttons)));

        // Each button asks the page rather than changing the tile: audio sends status bit 1,
        // camera bit 4, and mark calls UPIME.markVideo; the expected strings match the exact text,
        // including the javascript: prefix and trailing space where present.
        tile(500).findViewById(R.id.bt_video_audio).performClick();
        assertEquals("javascript:switchUserStatus(500, 1, true) ", page.last());
        tile(500).findViewById(R.id.bt_video_camera).performClick();
        assertEquals("javascript:switchUserStatus(500, 4, true) ", page.last());
        tile(500).findViewById(R.id.bt_video_mark).performClick();
        assertEquals("UPIME.markVideo(500, true)", page.last());
    }

    /** The last UPIME.updateVolume batch, uid to volume. */
    private Map<String, Integer> lastVolumes() throws Exception {
        // Keeps the last script with the updateVolume prefix, so earlier batches are ignored; if
        // none was sent, script stays null and the substring call throws.
        String prefix = "window.UPIME.updateVolume(";
        String script = null;
        for (String s : page.scripts) {
            if (s.startsWith(prefix)) {
                script = s;
            }
        }
        // Cuts off the prefix and the final two characters after the array, leaving only the JSON
        // array text to parse.
        JSONArray array = new JSONArray(script.substring(prefix.length(), script.length() - 2));
        Map<String, Integer> volumes = new HashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject entry = array.getJSONObject(i);
            // The uid is read with get().toString(), so a numeric uid 500 and a string uid "u-2"
            // both become plain string keys that the expected maps can match.
            volumes.put(entry.get("uid").toString(), entry.getInt("volume"));
        }
        return volumes;
    }

    private static IRtcEngineEventHandler.AudioVolumeInfo volume(int uid, int volume) {
        IRtcEngineEventHandler.AudioVolumeInfo info = new IRtcEngineEventHandler.AudioVolumeInfo();
        info.uid = uid;
        info.volume = volume;
        return info;
    }

    /**
     * Fills only the delay, loss and CPU fields of RtcStats; the other fields keep their defaults.
     */
    private static IRtcEngineEventHandler.RtcStats stats(int delay, int txLoss, int rxLoss, double cpuTotal, double cpuApp) {
        IRtcEngineEventHandler.RtcStats stats = new IRtcEngineEventHandler.RtcStats();
        stats.lastmileDelay = delay;
        stats.txPacketLossRate = txLoss;
        stats.rxPacketLossRate = rxLoss;
        stats.cpuTotalUsage = cpuTotal;
        stats.cpuAppUsage = cpuApp;
        return stats;
    }

    @Test
    public void volumeBatchesAndNetworkLevelsReachThePage() throws Exception {
        joinAgora(new Intent());
        remoteJoins(500, 0b101);
        // Uid 0 in a batch stands for the local user and is reported as "1234"; volumes are
        // rescaled from 0..255 to 0..100, so 255 becomes 100 and 128 becomes 128 × 100 / 255 = 50,
        // which is also the tile's progress bar value.
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{volume(0, 255), volume(500, 128)}, 0);
        idle();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("1234", 100);
        expected.put("500", 50);
        assertEquals(expected, lastVolumes());
        assertEquals(50, ((ProgressBar) tile(500).findViewById(R.id.pb_video_volume)).getProgress());

        // a uid not in this batch is reported once more, then drops out
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{volume(500, 51)}, 0);
        idle();
        // 51 × 100 / 255 = 20 for uid 500, while 1234, absent from this batch, keeps its previous
        // 100.
        expected.put("500", 20);
        assertEquals(expected, lastVolumes());
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{volume(500, 0)}, 0);
        idle();
        // By the third batch 1234 has been missing twice and is no longer listed.
        expected.remove("1234");
        expected.put("500", 0);
        assertEquals(expected, lastVolumes());

        // the shared screen's sound (uid 11) is the shown user's
        manager.recognizeStream("[\"11\",\"500\"]");
        // Once recognizeStream pairs stream 11 with user 500, volume 255 on uid 11 drives tile
        // 500's bar to 100.
        events.onAudioVolumeIndication(new IRtcEngineEventHandler.AudioVolumeInfo[]{volume(11, 255)}, 0);
        idle();
        assertEquals(100, ((ProgressBar) tile(500).findViewById(R.id.pb_video_volume)).getProgress());

        // updateNetQuality gets a level, the delay, a CPU percentage and a loss rate: 120 ms with
        // 15 up and 5 down loss and CPU 0.374 / 0.2 is expected as 4,120,37,15.
        events.onRtcStats(stats(120, 15, 5, 0.374, 0.2));
        idle();
        assertEquals("window.updateNetQuality(4,120,37,15)", page.last());
        // CPU readings of 0.001 and 0 are expected to leave the CPU argument as undefined, with
        // level 1 for 50 ms and loss 10.
        events.onRtcStats(stats(50, 10, 0, 0.001, 0));
        idle();
        assertEquals("window.updateNetQuality(1,50,undefined,10)", page.last());
        // 151 ms with 31 down loss is expected as level 7, and CPU 0.5 / 0.6 as 60, so here the
        // reported loss and CPU come from rx loss and app usage.
        events.onRtcStats(stats(151, 0, 31, 0.5, 0.6));
        idle();
        assertEquals("window.updateNetQuality(7,151,60,31)", page.last());
    }

    @Test
    public void theMicGuardTurnsAnUnallowedMicOffAndUploadsTheLog() {
        joinAgora(new Intent());
        // Uid -1 acts on the local user; status 2 lacks the audio bit 1, so when the mic still
        // comes on, the guard turns local audio off and writes one upload log entry.
        manager.switchUserStatus("[-1,2]");
        manager.avBase.enableAudio(true);
        events.onMicrophoneEnabled(true);
        assertFalse(engine.localAudioEnabled);
        assertEquals(1, uploads());

        // Status 3 includes bit 1, so the same sequence leaves audio on, and the local user's own
        // unmute event is let through.
        manager.switchUserStatus("[-1,3]");
        manager.avBase.enableAudio(true);
        events.onMicrophoneEnabled(true);
        events.onUserMuteAudio(1234, false);
        assertTrue(engine.localAudioEnabled);

        // With status 0, an unmute event for another uid (500) is ignored; only the local uid 1234
        // triggers the guard, giving the second upload.
        manager.switchUserStatus("[-1,0]");
        events.onUserMuteAudio(500, false);
        assertTrue(engine.localAudioEnabled);
        events.onUserMuteAudio(1234, false);
        assertFalse(engine.localAudioEnabled);
        assertEquals(2, uploads());
    }

    /**
     * Counts log entries under Logger.UPLOAD_TAG captured by ShadowLog; the count grows over a
     * test, so the asserts above are cumulative.
     */
    private static long uploads() {
        return ShadowLog.getLogsForTag(Logger.UPLOAD_TAG).size();
    }

    @Test
    public void tencentUsersVolumesStatisticsMicGuardAndLeaving() throws Exception {
        // The same flows on the TRTCCloud backend, where users are string ids: after joining,
        // local audio has not started, local video is muted, and the page is asked for the local
        // user's info by media id.
        open(new Intent());
        userInfo("u-1", "Me", 0b101, "listener");
        joinClass(3, "u-1");
        TRTCCloud cloud = TRTCCloud.sharedInstance(activity);
        assertFalse(cloud.localAudioStarted);
        assertTrue(cloud.localVideoMuted);
        assertTrue(page.ran("window.getUserInfoByMediaId(\"u-1\")"));

        userInfo("u-2", "Two", 0b101, "listener");
        cloud.listener.onRemoteUserEnterRoom("u-2");
        idle();
        // A remote user's tile joins the column, its surface view is the one handed to TRTCCloud
        // for that user, and the small video stream is requested for it.
        assertTrue(tile("u-2").getParent() == column());
        assertTrue(cloud.remoteViews.get("u-2") == tile("u-2").getSurfaceView());
        assertEquals(Integer.valueOf(TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL), cloud.remoteStreamTypes.get("u-2"));
        // After the page reports mark state 0 for u-2, clicking the mark button sends false;
        // string ids are quoted in the script.
        manager.markVideo("[\"u-2\",0]");
        idle();
        tile("u-2").findViewById(R.id.bt_video_mark).performClick();
        assertEquals("UPIME.markVideo(\"u-2\", false)", page.last());

        ArrayList<TRTCCloudDef.TRTCVolumeInfo> volumes = new ArrayList<>();
        for (String uid : new String[]{"", "u-2"}) {
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = uid;
            info.volume = uid.isEmpty() ? 80 : 30;
            volumes.add(info);
        }
        // These volumes reach the page unchanged as 80 and 30, unlike the 0..255 values rescaled
        // on the other backend.
        cloud.listener.onUserVoiceVolume(volumes, 0);
        idle();
        Map<String, Integer> expected = new HashMap<>();
        expected.put("u-1", 80);
        expected.put("u-2", 30);
        assertEquals(expected, lastVolumes());

        // The same inputs as the first RtcStats case (120 ms, 15 up and 5 down loss, CPU 37) give
        // the same page line, so both backends report in one format.
        TRTCStatistics statistics = new TRTCStatistics();
        statistics.rtt = 120;
        statistics.upLoss = 15;
        statistics.downLoss = 5;
        statistics.appCpu = 37;
        statistics.systemCpu = 20;
        cloud.listener.onStatistics(statistics);
        idle();
        assertEquals("window.updateNetQuality(4,120,37,15)", page.last());

        // Here the mic guard acts on the first sent audio frame: with status 2, local audio is
        // stopped and one upload log entry is written.
        manager.switchUserStatus("[\"u-1\",2]");
        manager.avBase.enableAudio(true);
        cloud.listener.onSendFirstLocalAudioFrame();
        assertFalse(cloud.localAudioStarted);
        assertEquals(1, uploads());

        // Before any local frame has been rendered the face image is an empty base64 PNG; after a
        // small 4×2 frame reaches the local render listener, the capture carries non-empty base64
        // data.
        manager.getFaceImage("[]");
        idle();
        assertEquals("window.UPIME.uploadFaceImage('data:image/png;base64,');", page.last());
        TRTCCloudDef.TRTCVideoFrame frame = new TRTCCloudDef.TRTCVideoFrame();
        frame.width = 4;
        frame.height = 2;
        frame.data = new byte[]{16, 16, 16, 16, (byte) 235, (byte) 235, (byte) 235, (byte) 235, (byte) 128, (byte) 128, (byte) 128, (byte) 128};
        cloud.localRenderListener.onRenderVideoFrame("u-1", 0, frame);
        manager.getFaceImage("[]");
        idle();
        assertTrue(page.last().matches("window\\.UPIME\\.uploadFaceImage\\('data:image/png;base64,[A-Za-z0-9+/=]+'\\);"));

        // Leaving the room removes the tile, and close() then finishes the activity.
        cloud.listener.onRemoteUserLeaveRoom("u-2", 0);
        idle();
        assertNull(tile("u-2"));

        manager.close();
        idle();
        assertTrue(activity.isFinishing());
    }
}
