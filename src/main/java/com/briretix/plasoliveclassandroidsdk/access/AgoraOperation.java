/*
 * Agora implementation of AVBase: the constructor copies the app id, user id, token and channel
 * name from the access array, and init creates the RtcEngine, sets up audio, encoding and the dual
 * stream, attaches a local renderer and joins the channel. The event handler turns engine
 * callbacks into listener calls: remote users get a VideoView, or a full-screen share view for
 * desktop-share ids. Volume reports are scaled and flushed through sendVolume, and RTC statistics
 * become a network level. Methods that call mRtcEngine without a null check need init to have
 * succeeded first.
 */
package com.briretix.plasoliveclassandroidsdk.access;

import android.app.Activity;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.MyAgoraTextureView;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtc.RtcEngine;
import io.agora.rtc.mediaio.AgoraTextureView;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.video.VideoEncoderConfiguration;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;

public class AgoraOperation extends AVBase {
    String appId;
    String token;
    String chanelName;
    AgoraTextureView localView;
    RtcEngine mRtcEngine;
    Activity mActivity;

    /**
     * Indices 2 to 5 of the inner array hold the user id, token, channel name and app id; userId
     * is kept as returned and must be an Integer for the casts in joinChannel and the callbacks.
     */
    public AgoraOperation(Activity activity, JSONArray data) throws JSONException {
        this.mActivity = activity;
        appId = data.get(5).toString();
        userId = data.get(2);
        chanelName = data.get(4).toString();
        token = data.get(3).toString();
    }

    @Override
    public void init() {
        initEngine();
    }

    static Logger logger = Logger.getLogger(AgoraOperation.class);

    @Override
    public Object getUserId() {
        return userId;
    }

    @Override
    public void enableVideo(boolean enable) {
        logger.debug("call enableVideo:" + enable);
        if (mRtcEngine != null) {
            // Capture is toggled and the stream is muted with the inverse flag, so false both
            // stops the camera and mutes the published stream; before init the engine is null and
            // the call does nothing.
            mRtcEngine.enableLocalVideo(enable);
            mRtcEngine.muteLocalVideoStream(!enable);
        }
    }

    @Override
    public void enableAudio(boolean enable) {
        logger.debug("call enableAudio:" + enable);
        if (mRtcEngine != null) {
            mRtcEngine.enableLocalAudio(enable);
            mRtcEngine.muteLocalAudioStream(!enable);
        }
    }

    @Override
    public void setBigStream(VideoView view) {
        if (mRtcEngine != null) {
            // The view's tag must be the Integer uid that setRemoteVedio stores; stream type 0
            // requests the high stream, while 1 in setSmallStream requests the low one.
            mRtcEngine.setRemoteVideoStreamType((Integer) view.getTag(), 0);
        }
    }

    @Override
    public void setSmallStream(VideoView view) {
        if (mRtcEngine != null) {
            mRtcEngine.setRemoteVideoStreamType((Integer) view.getTag(), 1);
        }
    }

    @Override
    public void close() {
        // Reached only as the activity finishes or is destroyed, so destroying at once, which
        // drops onLeaveChannel, loses nothing.
        if (mRtcEngine != null) {
            mRtcEngine.leaveChannel();
            RtcEngine.destroy();
        }
    }

    @Override
    public String getBase64() {
        return Res.bitmap2String(localView.getBitmap());
    }

    @Override
    public void changeCamera() {
        // Unlike the flag-taking methods, these three have no null check and so require a
        // successful init.
        mRtcEngine.switchCamera();
    }

    @Override
    public void enableVideo() {
        mRtcEngine.enableVideo();
    }

    @Override
    public void disableVideo() {
        mRtcEngine.disableVideo();
    }

    @Override
    public void setMirror(VideoView view,boolean mirror) {
        ((AgoraTextureView) view.mSurfaceView).setMirror(mirror);
    }

    @Override
    public String getWebJS(Object userId) {
        // userId must be an Integer, giving for example window.getUserInfoByMediaId(1234).
        return "window.getUserInfoByMediaId(" + (Integer) userId + ")";
    }

    /**
     * isCast, isSpeaker and upimeRole are read here, so they must be set before init. Any
     * exception is thrown on as an IllegalStateException, and the steps after it, including the
     * join, are skipped.
     */
    private void initEngine() {
        try {
            // mRtcEventHandler is a field initializer that has already run at construction, so it
            // is set here although it is declared further down.
            mRtcEngine = RtcEngine.create(mActivity, appId, mRtcEventHandler);//创建Egine实例并设置事件回调
            mRtcEngine.enableVideo();
            if (isCast) {
                mRtcEngine.setAudioProfile(2, 3);
                logger.debug("开启投屏,参数为:3");
            } else {
                mRtcEngine.setAudioProfile(2, 2);
                logger.debug("未开启投屏,参数为:2");
            }
            VideoEncoderConfiguration.VideoDimensions dimensions;
            String lowStreamParameters;
            // Only a speaker whose role is "speaker" gets 640x480 encoding and a low stream raised
            // from 240x180 to 320x240 by rewriting the parameter text; the replace matches only
            // that exact substring of the constant. Everyone else gets 480x360 with the unchanged
            // low stream.
            if (isSpeaker && upimeRole.equals("speaker")) {
                dimensions = VideoEncoderConfiguration.VD_640x480;
                lowStreamParameters = AGORA_HIGH_LOW_BIT_RATE.replace("240,\"height\":180,", "320,\"height\":240,");
            } else {
                dimensions = VideoEncoderConfiguration.VD_480x360;
                lowStreamParameters = AGORA_HIGH_LOW_BIT_RATE;
            }
            VideoEncoderConfiguration configuration = new VideoEncoderConfiguration(dimensions,
                    VideoEncoderConfiguration.FRAME_RATE.FRAME_RATE_FPS_15,
                    0,
                    VideoEncoderConfiguration.ORIENTATION_MODE.ORIENTATION_MODE_ADAPTIVE);

            // These volume reports drive onAudioVolumeIndication below, which flushes sendVolume.
            mRtcEngine.enableAudioVolumeIndication(300,3);
            mRtcEngine.setVideoEncoderConfiguration(configuration);

            //控制小流码率
            mRtcEngine.setParameters(lowStreamParameters);
            mRtcEngine.enableDualStreamMode(true);


            mRtcEngine.setLogFile(mActivity.getExternalFilesDir("logs").getPath() + "/" + BriretixVideoLiveClassManager.Date2StringYMDd(System.currentTimeMillis()) + ".ago.log");
            // The local preview renders unmirrored I420 byte-array frames; getBase64 and
            // getLocalView read this view.
            localView = new AgoraTextureView(mActivity);
            localView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
            localView.setPixelFormat(MediaIO.PixelFormat.I420);
            localView.setMirror(false);
            mRtcEngine.setLocalVideoRenderer(localView);
            // Non-speakers join with the local microphone and camera off; the engine exists by
            // now, so the null checks in these calls pass.
            enableAudio(isSpeaker);
            enableVideo(isSpeaker);
            // (int) userId unboxes the stored Object, so a non-Integer id throws
            // ClassCastException, which is rethrown as IllegalStateException.
            mRtcEngine.joinChannel(token, chanelName, null, (int) userId);//加入频道
        }catch (Exception e){
            throw new IllegalStateException(e);
        }

    }

    @Override
    public AgoraTextureView getLocalView() {
        return localView;
    }

    //        设置小流码率
    private static final String AGORA_HIGH_LOW_BIT_RATE = "{"
            + "\"che.video.lowBitRateStreamParameter\":"
            + "{"
            + "\"width\":240,"
            + "\"height\":180,"
            + "\"frameRate\":15,"
            + "\"bitRate\":200"
            + "}"
            + "}";

    /**
     * Callbacks that build or change views, or finish the activity, post their work with
     * runOnUiThread; the others call the listener directly on the callback's thread.
     */
    private final IRtcEngineEventHandler mRtcEventHandler = new IRtcEngineEventHandler() {
        @Override
        public void onFirstRemoteVideoDecoded(final int uid, final int width, final int height, int elapsed) {
            // Only desktop-share ids report their first decoded frame size, which sizes the
            // full-screen share view.
            if (!isDesktopShare(uid)) return;
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateFullScreenShareVideoSize(uid, width, height);
                }
            });
        }

        @Override
        public void onUserOffline(final int uid, int reason) {
            logger.debug("onUserOffline:" + uid + "," + reason);
            // Reason 0 or 1 removes the user through userOffLine; any larger reason only reports
            // video status true for that uid.
            if (reason > 1) {
                updateUserVideoStatus(uid, true);
            } else {
                userOffLine(uid);
            }
        }

        @Override
        public void onVideoSizeChanged(int uid, int width, int height, int rotation) {
            logger.debug(uid + "-" + width + "-" + height);
            super.onVideoSizeChanged(uid, width, height, rotation);
        }

        @Override
        public void onMicrophoneEnabled(boolean enabled) {
            int status = getStatus();
            logger.debug("onMicrophoneEnabled:" + enabled + ",status:" + status);
            // A negative status skips the check; otherwise the mic bit must be set, so status 2
            // gives 2 & 1 = 0, and an enabled mic is switched off again and the log uploaded.
            if (status > -1 && enabled && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onMicrophoneEnabled:" + enabled + " but status:" + status);
                enableAudio(false);
                Logger.upload();
            }
        }

        /**
         * 远端用户停止/重启发送音频流回调。
         * @param uid　用户 ID。
         * @param muted	true: 该用户的音频流停止发送。false: 该用户的音频流恢复发送。
         */
        @Override
        public void onUserMuteAudio(int uid,boolean muted){
            int status = getStatus();
            logger.debug("onUserMuteAudio:" + uid + "," + muted + ",status:" + status);

            // Only mute changes for this client's own uid are checked, using the same mic-bit rule
            // as onMicrophoneEnabled.
            if (uid != (int) userId) return;

            if (status > -1 && !muted && (status & STATUS_MIC) != STATUS_MIC) {
                logger.error("onUserMuteAudio:" + muted + " but status:" + status);
                enableAudio(false);
                Logger.upload();
            }
        }

        @Override
        public void onUserMuteVideo(int uid, boolean muted) {
            int status = getStatus();
            logger.debug("onUserMuteVideo:" + uid + "," + muted + ",status:" + status);
        }

        @Override
        public void onUserJoined(final int uid, int elapsed) {
            logger.debug("onUser online:" + uid + "," + elapsed);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isDesktopShare(uid)) {//桌面共享用户id不大于10
                        // A share stream gets a MyAgoraTextureView at the low stream type, and its
                        // view goes to the listener's full-screen display instead of into a
                        // VideoView.
                        AgoraTextureView shareView = new MyAgoraTextureView(mActivity);
                        shareView.setTag("tag" + uid);
                        shareView.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
                        shareView.setPixelFormat(MediaIO.PixelFormat.I420);
                        shareView.setMirror(false);
                        if (mRtcEngine != null) {
                            mRtcEngine.setRemoteVideoStreamType(uid, 1);
                            mRtcEngine.setRemoteVideoRenderer(uid, shareView);
                        }

                        fullScreenShareVideo(shareView);
                    } else {
                        setRemoteVedio(uid);
                    }
                }
            });

        }

        @Override
        public void onLeaveChannel(RtcStats stats) {
            super.onLeaveChannel(stats);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("onLeaveChannel: ");
                    // Leaving the channel ends the hosting activity.
                    mActivity.finish();
                }
            });
        }

        @Override
        public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
            super.onAudioVolumeIndication(speakers, totalVolume);
            int size = speakers.length;
            // An empty report returns before sendVolume, so both maps keep their contents.
            if (size <= 0) return;

            for (int i = 0; i < size; i++) {
                int uid = speakers[i].uid;
                // Scales the engine's 0–255 volume to 0–100 with integer division; 128 * 100 / 255
                // gives 50.
                int volume = speakers[i].volume * 100 / 255;
                // In volume reports uid 0 is the local user, so it is replaced by this client's
                // id, and 11 is mapped to manager.showId before the view lookup.
                if (uid == 0){
                    uid = (Integer) userId;
                }else if (uid == 11){//桌面共享音量
                    uid = manager.showId;
                }
                VideoView videoView = getVideoView(uid);
                if (videoView != null) {
                    showVolume(videoView, volume);
                }
                volumes.put(uid,volume);
                volumesToRepeat.put(uid,volume);
                // Flushing after the last entry sends one report per callback, holding each uid of
                // this callback plus any carried over from the previous one.
                if (i == size -1){
                    sendVolume();
                }

            }
        }

        @Override
        public void onRtcStats(RtcStats stats) {
            super.onRtcStats(stats);
            int totalCpuUsage = (int) (stats.cpuTotalUsage * 100), selfCpuUsage = (int) (stats.cpuAppUsage * 100);
            // CPU usage is the larger of the total and app figures, times 100 and truncated to
            // int; loss is the larger of the send and receive rates, so tx 5 and rx 12 give 12;
            // delay is the last-mile delay.
            cpuUsageRate = totalCpuUsage < selfCpuUsage ? selfCpuUsage : totalCpuUsage;
            int txPacketsLostRate = stats.txPacketLossRate, rxPacketsLostRate = stats.rxPacketLossRate;
            packageLostRate = txPacketsLostRate < rxPacketsLostRate ? rxPacketsLostRate : txPacketsLostRate;
            networkDelay = stats.lastmileDelay;
            int networkLevel = networkLevel(networkDelay, packageLostRate);

            sendNetworkData(networkLevel, networkDelay, cpuUsageRate, packageLostRate);
        }

        @Override
        public void onRemoteAudioStats(RemoteAudioStats stats) {
            super.onRemoteAudioStats(stats);
            // Raises the shared delay to this stream's transport delay when that is larger, and
            // never lowers it.
            networkDelay = networkDelay < stats.networkTransportDelay ? stats.networkTransportDelay : networkDelay;
        }

        @Override
        public void onRemoteVideoStats(RemoteVideoStats stats) {
            super.onRemoteVideoStats(stats);
        }


        @Override
        public void onNetworkQuality(int uid, int txQuality, int rxQuality) {
        }
    };

    /**
     * Reuses the VideoView the listener already has for uid, or builds one around a new
     * AgoraTextureView. The surface is tagged "tag" plus the uid, and the VideoView gets the
     * Integer uid that setBigStream and setSmallStream read. The remote stream starts as the low
     * stream, and the listener is asked for the user's details last.
     */
    private void setRemoteVedio(int uid) {
        VideoView videoView = getVideoView(uid);
        boolean add = false;
        AgoraTextureView view;
        if (videoView == null) {
            add = true;
            videoView = new VideoView(mActivity,manager,showStar);
            view = new AgoraTextureView(mActivity);
            videoView.setSurfaceView(view);
        } else {
            // An existing VideoView must already hold an AgoraTextureView, or this cast throws
            // ClassCastException.
            view = (AgoraTextureView) videoView.getSurfaceView();
        }
        view.setTag("tag" + uid);
        view.setBufferType(MediaIO.BufferType.BYTE_ARRAY);
        view.setPixelFormat(MediaIO.PixelFormat.I420);
        view.setMirror(false);
        if (mRtcEngine != null) {
            //默认使用小流
            mRtcEngine.setRemoteVideoStreamType(uid, 1);
            mRtcEngine.setRemoteVideoRenderer(uid, view);
        }
        videoView.setTag(uid);
        if (add) {
            // Only a newly built view is appended; viewList must have been provided through
            // setViewList. While the listener keeps returning the view, a uid that joins again is
            // not added twice.
            viewList.add(videoView);
        }

        getUserInfo(uid);
    }
}
