/*
 * Stand-in for Agora's RtcEngine (io.agora.rtc:full-sdk), which needs Android's native libraries
 * and cannot run on this JVM. It keeps the event handler so that events can be delivered to it,
 * remembers what was asked of it, and leaveChannel delivers onLeaveChannel. No media flows. Like
 * the SDK, create refuses an empty app id.
 */
package io.agora.rtc;

import android.content.Context;

import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.video.VideoEncoderConfiguration;

import java.util.HashMap;
import java.util.Map;

public class RtcEngine {

    public final IRtcEngineEventHandler handler;
    public boolean videoEnabled, localVideoEnabled, localAudioEnabled, localAudioMuted;
    public String channel;
    public int joinedUid;
    public int audioScenario;
    public boolean frontCamera = true;
    public final Map<Integer, Integer> remoteStreamTypes = new HashMap<>();

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new IllegalArgumentException("no app id");
        }
        return new RtcEngine(handler);
    }

    public static void destroy() {
    }

    public int enableVideo() {
        videoEnabled = true;
        return 0;
    }

    public int disableVideo() {
        videoEnabled = false;
        return 0;
    }

    public int setAudioProfile(int profile, int scenario) {
        audioScenario = scenario;
        return 0;
    }

    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setVideoEncoderConfiguration(VideoEncoderConfiguration configuration) {
        return 0;
    }

    public int setParameters(String parameters) {
        return 0;
    }

    public int enableDualStreamMode(boolean enabled) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int setLocalVideoRenderer(AgoraTextureView render) {
        return 0;
    }

    public int enableLocalVideo(boolean enabled) {
        localVideoEnabled = enabled;
        return 0;
    }

    public int muteLocalVideoStream(boolean muted) {
        return 0;
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteLocalAudioStream(boolean muted) {
        localAudioMuted = muted;
        return 0;
    }

    public int setRemoteVideoStreamType(int uid, int streamType) {
        remoteStreamTypes.put(uid, streamType);
        return 0;
    }

    public int setRemoteVideoRenderer(int uid, AgoraTextureView render) {
        return 0;
    }

    public int joinChannel(String token, String channelName, String optionalInfo, int optionalUid) {
        channel = channelName;
        joinedUid = optionalUid;
        return 0;
    }

    public int leaveChannel() {
        channel = null;
        handler.onLeaveChannel(new IRtcEngineEventHandler.RtcStats());
        return 0;
    }

    public int switchCamera() {
        frontCamera = !frontCamera;
        return 0;
    }
}
