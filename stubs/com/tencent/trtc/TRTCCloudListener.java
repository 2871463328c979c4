/* Stand-in for Tencent TRTC's TRTCCloudListener (see TRTCCloud): the callbacks the project uses. */
package com.tencent.trtc;

import java.util.ArrayList;

public abstract class TRTCCloudListener {

    public interface TRTCVideoRenderListener {
        void onRenderVideoFrame(String userId, int streamType, TRTCCloudDef.TRTCVideoFrame frame);
    }

    public void onRemoteUserEnterRoom(String userId) {
    }

    public void onRemoteUserLeaveRoom(String userId, int reason) {
    }

    public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
    }

    public void onStatistics(TRTCStatistics statistics) {
    }

    public void onSendFirstLocalAudioFrame() {
    }

    public void onExitRoom(int reason) {
    }
}
