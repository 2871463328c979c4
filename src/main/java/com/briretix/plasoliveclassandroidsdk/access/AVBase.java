/*
 * Abstract base for the classroom's audio and video engines: get parses the access JSON and builds
 * a Tencent or Agora subclass, which reads its own settings from the inner array. Callers set the
 * flags, view list, manager and OperationListener before init and before any engine event arrives,
 * because the package-private helpers here delegate straight to listener and getStatus reads the
 * manager. Subclasses collect volume readings in the two maps and flush them through sendVolume.
 * networkLevel turns delay and loss into the level that is sent with each statistics report.
 */
package com.briretix.plasoliveclassandroidsdk.access;

import android.app.Activity;
import android.view.View;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.com.tencent.liteav.demo.trtc.customcapture.TestRenderVideoFrame;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import io.agora.rtc.mediaio.AgoraTextureView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AVBase {
    boolean isCast = false;
    boolean isSpeaker = false;
    boolean showStar = false;
    String upimeRole = "";
    public static final int STATUS_MIC = 0x0001;
    public Object userId;
    private static final int AGORA_ACCESS = 2;
    private static final int TENCENT_CLOUD_ACCESS = 3;
    TestRenderVideoFrame customRender;
    BriretixVideoLiveClassManager manager;
    ArrayList<VideoView> viewList;

    /**
     * Latest volume per user id, flushed by sendVolume; volumesToRepeat receives the same readings
     * so that each one is sent once more in the following report.
     */
    HashMap<Object, Integer> volumes = new HashMap<>();
    HashMap<Object, Integer> volumesToRepeat = new HashMap<>();

    public void setCast(boolean cast) {
        isCast = cast;
    }

    public void setSpeaker(boolean speaker) {
        isSpeaker = speaker;
    }

    public void setViewList(ArrayList<VideoView> viewList) {
        this.viewList = viewList;
    }

    public void setShowStar(boolean showStar) {
        this.showStar = showStar;
    }

    /**
     * Reads the manager's status, so setManager must be called first; the Agora handlers treat a
     * negative status as unknown and otherwise test the STATUS_MIC bit.
     */
    public int getStatus() {
        return manager.status;
    }

    public void setUpimeRole(String upimeRole) {
        this.upimeRole = upimeRole;
    }

    /**
     * data must be a JSON array whose first element, as text, is itself an array; index 1 of that
     * inner array picks the engine, 3 giving Tencent and any other integer Agora, and the whole
     * inner array goes to the constructor. Malformed JSON or a non-integer type throws
     * JSONException.
     */
    public static AVBase get(Activity activity, String data) throws JSONException {
        JSONArray jsonArray = new JSONArray(data);
        JSONArray accessArray = new JSONArray(jsonArray.opt(0).toString());
        int type = accessArray.getInt(1);
        AVBase avBase;
        if (type == TENCENT_CLOUD_ACCESS) {
            avBase = new TencentOperation(activity, accessArray);
        } else {
            avBase = new AgoraOperation(activity, accessArray);
        }
        return avBase;
    }

    /**
     * 初始化引擎
     */
    public abstract void init();

    /**
     * 获取视频本人的userId
     *
     * @return userId, 对于声网是Interger 腾讯云是String
     */
    public abstract Object getUserId();

    /**
     * 显示或者关闭摄像头
     *
     * @param enable
     */
    public abstract void enableVideo(boolean enable);

    /**
     * @param enable 打开关闭麦克风
     */
    public abstract void enableAudio(boolean enable);

    public abstract void setBigStream(VideoView view);

    public abstract void setSmallStream(VideoView view);

    /**
     * 关闭连接，并释放资源
     */
    public abstract void close();

    public abstract String getBase64();

    public abstract void changeCamera();

    public abstract void enableVideo();

    public abstract void disableVideo();

    public abstract View getLocalView();

    public abstract void setMirror(VideoView view, boolean mirror);

    public abstract String getWebJS(Object userId);

    public void setManager(BriretixVideoLiveClassManager manager) {
        this.manager = manager;
    }

    /**
     * Each of these helpers forwards to listener and throws NullPointerException if
     * setOperationListener has not been called.
     */
    void updateFullScreenShareVideoSize(int userId, int width, int height) {
        listener.updateFullScreenShareVideoSize(userId, width, height);
    }

    void updateUserVideoStatus(Object userId, boolean status) {
        listener.updateUserVideoStatus(userId, status);
    }

    void userOffLine(int userId) {
        listener.userOffLine(userId);
    }

    void userOffLine(String userId) {
        listener.userOffLine(userId);
    }

    BriretixVideoLiveClassManager.OperationListener listener;

    public void setOperationListener(BriretixVideoLiveClassManager.OperationListener listener) {
        this.listener = listener;
    }

    void fullScreenShareVideo(AgoraTextureView view) {
        listener.fullScreenShareVideo(view);
    }

    /**
     * Shared statistics fields written by the subclass's stats callbacks.
     */
    int networkDelay, cpuUsageRate, packageLostRate;

    void sendNetworkData(int networkLevel, int networkDelay, int cpuUsageRate, int packageLostRate) {
        listener.sendNetworkData(networkLevel, networkDelay, cpuUsageRate, packageLostRate);
    }

    /** The network level that the page is sent with each statistics report. */
    int networkLevel(int networkDelay, int packageLostRate) {
        // Starts at 1 and adds one per threshold passed: delay above 50, 100 and 150, and loss
        // above 10, 20 and 30, so the result runs from 1 to 7; delay 120 with loss 15 gives 1 + 2
        // + 1 = 4.
        int networkLevel = 1;
        if (networkDelay > 50) {//50的梯度
            networkLevel++;
        }

        if (networkDelay > 100) {
            networkLevel++;
        }

        if (networkDelay > 150) {
            networkLevel++;
        }

        if (packageLostRate > 10) {
            networkLevel++;
        }

        if (packageLostRate > 20) {
            networkLevel++;
        }

        if (packageLostRate > 30) {
            networkLevel++;
        }
        return networkLevel;
    }

    VideoView getVideoView(Object userId) {
        return listener.getVideoView(userId);
    }

    public void getUserInfo(Object userId) {
        listener.getUserInfo(userId);
    }

    public void sendVolume() {
        Set<Object> set = volumes.keySet();
        Iterator<Object> iterator = set.iterator();
        JSONArray jsonArray = new JSONArray();
        // The flush steps run only if every put succeeds; on JSONException neither map is changed.
        try {
            while (iterator.hasNext()) {
                Object uid = iterator.next();
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uid", uid);
                jsonObject.put("volume", volumes.get(uid));
                jsonArray.put(jsonObject);
            }
            // Each element holds uid and volume keys; an empty map sends an empty array.
            listener.processVolume(jsonArray.toString());
            volumes.clear();
            // Reloading volumes from volumesToRepeat carries every uid reported since the last
            // flush into the next report, even if that user is not reported again; a fresh reading
            // for the same uid overwrites it.
            volumes.putAll(volumesToRepeat);
            volumesToRepeat.clear();
        } catch (JSONException e) {
            e.toString();
        }
    }

    public void showVolume(VideoView view, int volume) {
        listener.showVolume(view, volume);
    }

    boolean isDesktopShare(int userId) {
        // Zero and negative ids also count as desktop share.
        return userId <= 10;//桌面共享用户id不大于10
    }
}
