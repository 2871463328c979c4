/*
 * Runs the live class's audio and video over the TRTC SDK and fills the shared AVBase state that
 * the rest of the class reads. The constructor only reads the room credentials. init then sets the
 * encoder sizes, local preview, frame capture and mic and camera state, and enters the room. Room
 * events arrive on mTRTCListener: remote users get tiles through setRemoteVideo, volume and
 * statistics reports are stored and forwarded, and leaving the room finishes the activity. The
 * methods that check mTRTCCloud for null do nothing before init.
 */
package com.briretix.plasoliveclassandroidsdk.access;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;

import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Tencent TRTC backend. data[2] is the user id (a String), data[3] the user signature, data[4]
 * the room and data[5] the app id.
 */
public class TencentOperation extends AVBase {
    int appId;
    String userSig;
    int roomId;
    TRTCCloud mTRTCCloud;
    TXCloudVideoView localView;
    Activity mActivity;
    boolean frontCamera = true;

    static Logger logger = Logger.getLogger(TencentOperation.class);

    /**
     * getInt throws JSONException when an entry is missing or not a number. The user id is read
     * with toString, so a numeric id becomes its decimal string and the later casts to String
     * hold.
     */
    public TencentOperation(Activity activity, JSONArray data) throws JSONException {
        this.mActivity = activity;
        appId = data.getInt(5);
        userId = data.get(2).toString();
        userSig = data.get(3).toString();
        roomId = data.getInt(4);
    }

    /** isCast is not read: TRTC has no audio profile for it. isSpeaker and upimeRole are, so they are set before init. */
    @Override
    public void init() {
        mTRTCCloud = TRTCCloud.sharedInstance(mActivity);
        mTRTCCloud.setListener(mTRTCListener);
        // Same sizes as the Agora backend: only a speaker with role "speaker" sends 640x480, with
        // a 320x240 small stream.
        boolean big = isSpeaker && upimeRole.equals("speaker");
        TRTCCloudDef.TRTCVideoEncParam param = new TRTCCloudDef.TRTCVideoEncParam();
        // Everyone else sends 480x360 with a 240x180 small stream. Both streams run at 15 frames a
        // second, and the small one at 200 kbps.
        param.videoResolution = big ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_640_480 : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_480_360;
        param.videoFps = 15;
        mTRTCCloud.setVideoEncoderParam(param);
        TRTCCloudDef.TRTCVideoEncParam small = new TRTCCloudDef.TRTCVideoEncParam();
        small.videoResolution = big ? TRTCCloudDef.TRTC_VIDEO_RESOLUTION_320_240 : TRTCCloudDef.TRTC_VIDEO_RESOLUTION_240_180;
        small.videoFps = 15;
        small.videoBitrate = 200;
        mTRTCCloud.enableEncSmallVideoStream(true, small);
        // Volume reports then arrive at onUserVoiceVolume every 300 ms.
        mTRTCCloud.enableAudioVolumeEvaluation(300);

        localView = new TXCloudVideoView(mActivity);
        customRender = new TestRenderVideoFrame();
        // Local frames reach customRender as I420 byte arrays, which is the layout
        // TestRenderVideoFrame.getBitmap converts from, so getBase64 can snapshot the camera.
        mTRTCCloud.setLocalVideoRenderListener(TRTCCloudDef.TRTC_VIDEO_PIXEL_FORMAT_I420,
                TRTCCloudDef.TRTC_VIDEO_BUFFER_TYPE_BYTE_ARRAY, customRender);
        mTRTCCloud.startLocalPreview(frontCamera, localView);
        // Set before entering, so non-speakers enter the room with mic and camera off.
        enableAudio(isSpeaker);
        enableVideo(isSpeaker);

        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = appId;
        params.userId = (String) userId;
        params.userSig = userSig;
        params.roomId = roomId;
        // Entering comes last, once every local setting above is in place; the SDK reports what
        // happens next through mTRTCListener.
        mTRTCCloud.enterRoom(params, TRTCCloudDef.TRTC_APP_SCENE_VIDEOCALL);
    }

    @Override
    public Object getUserId() {
        return userId;
    }

    @Override
    public void enableVideo(boolean enable) {
        logger.debug("call enableVideo:" + enable);
        // This only mutes what is sent; the local preview keeps running, unlike with disableVideo.
        if (mTRTCCloud != null) {
            mTRTCCloud.muteLocalVideo(!enable);
        }
    }

    @Override
    public void enableAudio(boolean enable) {
        logger.debug("call enableAudio:" + enable);
        if (mTRTCCloud != null) {
            // Capture is started or stopped and the send mute is set to match, so the two agree
            // whatever state the SDK was in before.
            if (enable) {
                mTRTCCloud.startLocalAudio();
            } else {
                mTRTCCloud.stopLocalAudio();
            }
            mTRTCCloud.muteLocalAudio(!enable);
        }
    }

    @Override
    public void setBigStream(VideoView view) {
        if (mTRTCCloud != null) {
            // The tile's tag is the remote user id string that setRemoteVideo set.
            mTRTCCloud.setRemoteVideoStreamType((String) view.getTag(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_BIG);
        }
    }

    @Override
    public void setSmallStream(VideoView view) {
        if (mTRTCCloud != null) {
            mTRTCCloud.setRemoteVideoStreamType((String) view.getTag(), TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
        }
    }

    @Override
    public void close() {
        // Leaving the room triggers onExitRoom, which finishes the activity.
        if (mTRTCCloud != null) {
            mTRTCCloud.exitRoom();
            TRTCCloud.destroySharedInstance();
        }
    }

    /** "" until the first local frame has arrived. */
    @Override
    public String getBase64() {
        Bitmap bitmap = customRender.getBitmap();
        return bitmap == null ? "" : Res.bitmap2String(bitmap);
    }

    @Override
    public void changeCamera() {
        // Tracked so that enableVideo() restarts the preview on the camera currently in use.
        frontCamera = !frontCamera;
        mTRTCCloud.switchCamera();
    }

    @Override
    public void enableVideo() {
        mTRTCCloud.startLocalPreview(frontCamera, localView);
    }

    @Override
    public void disableVideo() {
        mTRTCCloud.stopLocalPreview();
    }

    @Override
    public View getLocalView() {
        return localView;
    }

    @Override
    public void setMirror(VideoView view, boolean mirror) {
        // A scale of -1 flips the video view horizontally around its centre; it changes only how
        // the view draws.
        view.mSurfaceView.setScaleX(mirror ? -1 : 1);
    }

    @Override
    public String getWebJS(Object userId) {
        // JSONObject.quote turns the id into a quoted and escaped JavaScript string literal, so
        // user id u1 gives window.getUserInfoByMediaId("u1").
        return "window.getUserInfoByMediaId(" + JSONObject.quote((String) userId) + ")";
    }

    private final TRTCCloudListener mTRTCListener = new TRTCCloudListener() {
        @Override
        public void onRemoteUserEnterRoom(final String uid) {
            logger.debug("onRemoteUserEnterRoom:" + uid);
            // Tiles are views, so they are built on the UI thread whatever thread delivers this
            // callback.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setRemoteVideo(uid);
                }
            });
        }

        @Override
        public void onRemoteUserLeaveRoom(String uid, int reason) {
            logger.debug("onRemoteUserLeaveRoom:" + uid + "," + reason);
            userOffLine(uid);
        }

        /** The local user is reported with an empty id. Volumes already run from 0 to 100. */
        @Override
        public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
            // Mapping the empty id to userId keys the local tile and volume like everyone else's.
            // For entries ("", 40) and ("u2", 70), volumes gets userId to 40 and u2 to 70, and
            // sendVolume runs once, after u2. An empty list sends nothing.
            int size = userVolumes.size();
            for (int i = 0; i < size; i++) {
                TRTCCloudDef.TRTCVolumeInfo info = userVolumes.get(i);
                Object uid = info.userId == null || info.userId.isEmpty() ? userId : info.userId;
                VideoView videoView = getVideoView(uid);
                if (videoView != null) {
                    showVolume(videoView, info.volume);
                }
                volumes.put(uid, info.volume);
                volumesToRepeat.put(uid, info.volume);
                if (i == size - 1) {
                    sendVolume();
                }
            }
        }

        @Override
        public void onStatistics(TRTCStatistics statistics) {
            // The higher of the app and system CPU figures and the higher of the upstream and
            // downstream loss are kept. networkLevel rates them with the round-trip time, and the
            // level is sent along with the raw numbers.
            cpuUsageRate = Math.max(statistics.appCpu, statistics.systemCpu);
            packageLostRate = Math.max(statistics.upLoss, statistics.downLoss);
            networkDelay = statistics.rtt;
            sendNetworkData(networkLevel(networkDelay, packageLostRate), networkDelay, cpuUsageRate, packageLostRate);
        }

        /** Sent once the local microphone is on and sending: the same guard as Agora's onMicrophoneEnabled. */
        @Override
        public void onSendFirstLocalAudioFrame() {
            int status = getStatus();
            logger.debug("onSendFirstLocalAudioFrame, status:" + status);
            // A status of -1 or lower skips the check. Otherwise, when the STATUS_MIC bit is
            // clear, the microphone is switched off again and the log is uploaded.
            if (status > -1 && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onSendFirstLocalAudioFrame but status:" + status);
                enableAudio(false);
                Logger.upload();
            }
        }

        @Override
        public void onExitRoom(int reason) {
            // The activity is finished on the UI thread, whatever thread reported the exit.
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("onExitRoom");
                    mActivity.finish();
                }
            });
        }
    };

    /** As AgoraOperation.setRemoteVedio: remote users start on the small stream. */
    private void setRemoteVideo(String uid) {
        // A user who enters again reuses the existing tile and its TXCloudVideoView. Only a new
        // tile is added to viewList, so entering again does not add a second entry.
        VideoView videoView = getVideoView(uid);
        boolean add = false;
        TXCloudVideoView view;
        if (videoView == null) {
            add = true;
            videoView = new VideoView(mActivity, manager, showStar);
            view = new TXCloudVideoView(mActivity);
            videoView.setSurfaceView(view);
        } else {
            view = (TXCloudVideoView) videoView.getSurfaceView();
        }
        if (mTRTCCloud != null) {
            mTRTCCloud.startRemoteView(uid, view);
            // Every remote user starts on the small stream; setBigStream switches one of them up.
            mTRTCCloud.setRemoteVideoStreamType(uid, TRTCCloudDef.TRTC_VIDEO_STREAM_TYPE_SMALL);
        }
        videoView.setTag(uid);
        if (add) {
            viewList.add(videoView);
        }

        getUserInfo(uid);
    }
}
