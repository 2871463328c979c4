/*
 * Stand-in for Tencent TRTC's TRTCCloud, which needs Android's native libraries and cannot run on
 * this JVM. It keeps the listener and the local frame renderer so that events and frames can be
 * delivered to them, remembers what was asked of it, and exitRoom delivers onExitRoom. No media
 * flows.
 */
package com.tencent.trtc;

import android.content.Context;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.HashMap;
import java.util.Map;

public class TRTCCloud {

    private static TRTCCloud instance;

    public TRTCCloudListener listener;
    public TRTCCloudListener.TRTCVideoRenderListener localRenderListener;
    public TRTCCloudDef.TRTCParams room;
    public TRTCCloudDef.TRTCVideoEncParam encoderParam;
    public boolean frontCamera, localAudioStarted, localAudioMuted, localVideoMuted;
    public final Map<String, Integer> remoteStreamTypes = new HashMap<>();
    public final Map<String, TXCloudVideoView> remoteViews = new HashMap<>();

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static synchronized void destroySharedInstance() {
        instance = null;
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        encoderParam = param;
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        return 0;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
    }

    public int setLocalVideoRenderListener(int pixelFormat, int bufferType, TRTCCloudListener.TRTCVideoRenderListener listener) {
        localRenderListener = listener;
        return 0;
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        this.frontCamera = frontCamera;
    }

    public void stopLocalPreview() {
    }

    public void startLocalAudio() {
        localAudioStarted = true;
    }

    public void stopLocalAudio() {
        localAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        localAudioMuted = mute;
    }

    public void muteLocalVideo(boolean mute) {
        localVideoMuted = mute;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams param, int scene) {
        room = param;
    }

    public void exitRoom() {
        room = null;
        listener.onExitRoom(0);
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        remoteViews.put(userId, view);
    }

    public int setRemoteVideoStreamType(String userId, int streamType) {
        remoteStreamTypes.put(userId, streamType);
        return 0;
    }

    public void switchCamera() {
        frontCamera = !frontCamera;
    }
}
