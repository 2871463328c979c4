package com.briretix.plasoliveclassandroidsdk.view;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briretix.plasoliveclassandroidsdk.BriretixVideoLiveClassManager;
import com.briretix.plasoliveclassandroidsdk.R;

/**
 * One user's tile: the video, the name, the microphone state, a volume bar and, with showStar,
 * the medal count. Tapping a tile in the column moves it out to the middle, tapping it again
 * moves it back; a marked tile stays where the page put it. The speaker sees buttons on others' tiles that switch their microphone and
 * camera and mark their video.
 */
public class VideoView extends RelativeLayout implements View.OnClickListener {

    public View mSurfaceView;
    public boolean isVideoEnable = true;
    public boolean isAudioEnable = true;
    public boolean isTeacher = false;
    public boolean isAssistant = false;
    public boolean isBiaozhu = false;

    private boolean isOut = false;
    private boolean isMirror = false;
    private final BriretixVideoLiveClassManager manager;
    private final boolean showStar;
    private final FrameLayout surfaceContainer;
    private final TextView nameText;
    private final TextView medalText;
    private final ImageView audioImage;
    private final ProgressBar volumeBar;
    private final View muteButtons;

    public VideoView(Activity activity, BriretixVideoLiveClassManager manager, boolean showStar) {
        super(activity);
        this.manager = manager;
        this.showStar = showStar;
        LayoutInflater.from(activity).inflate(R.layout.video_view_layout, this);
        surfaceContainer = (FrameLayout) findViewById(R.id.fl_video_surface);
        nameText = (TextView) findViewById(R.id.tv_video_name);
        medalText = (TextView) findViewById(R.id.tv_video_medal);
        audioImage = (ImageView) findViewById(R.id.iv_video_audio);
        volumeBar = (ProgressBar) findViewById(R.id.pb_video_volume);
        muteButtons = findViewById(R.id.ll_video_buttons);
        findViewById(R.id.bt_video_audio).setOnClickListener(this);
        findViewById(R.id.bt_video_camera).setOnClickListener(this);
        findViewById(R.id.bt_video_mark).setOnClickListener(this);
        setOnClickListener(this);
    }

    public void setSurfaceView(View view) {
        mSurfaceView = view;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        surfaceContainer.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public View getSurfaceView() {
        return mSurfaceView;
    }

    public void setVideoStatus(boolean enable) {
        isVideoEnable = enable;
        surfaceContainer.setVisibility(enable ? VISIBLE : INVISIBLE);
    }

    public void setAudioStatus(boolean enable) {
        isAudioEnable = enable;
        audioImage.setImageResource(enable ? R.drawable.voice_on : R.drawable.voice_off);
    }

    public void setStuName(String name) {
        nameText.setText(name);
    }

    public void setLoginName(String loginName) {
        setContentDescription(loginName);
    }

    public void setMySelfBg() {
        setBackgroundColor(Color.rgb(38, 166, 154));
    }

    public void setTeacherBg() {
        setBackgroundColor(Color.rgb(30, 136, 229));
    }

    public void setMuteButtonShow(boolean show) {
        muteButtons.setVisibility(show ? VISIBLE : GONE);
    }

    public void showMedalCount(int count) {
        if (!showStar) {
            return;
        }
        medalText.setText(String.valueOf(count));
        medalText.setVisibility(VISIBLE);
    }

    public void changeThemeColor(int theme) {
        nameText.setTextColor(theme == BriretixVideoLiveClassManager.WHITE_THEME ? Color.DKGRAY : Color.WHITE);
    }

    public void setTeacher(boolean teacher) {
        isTeacher = teacher;
    }

    public void setAssistant(boolean assistant) {
        isAssistant = assistant;
    }

    /** volume runs from 0 to 100. */
    public void setVolumeView(int volume) {
        volumeBar.setProgress(volume);
    }

    public boolean getMirror() {
        return isMirror;
    }

    public void setIsMirror(boolean mirror) {
        isMirror = mirror;
        manager.setMirror(this, mirror);
    }

    /** Applies the mirror state again, after the video view was moved. */
    public void setImageMirror() {
        manager.setMirror(this, isMirror);
    }

    public boolean getIsBiaozhu() {
        return isBiaozhu;
    }

    /** A marked tile is out of the column too, so that unmarking moves it back in. */
    public void setIsBiaozhu(boolean biaozhu) {
        isBiaozhu = biaozhu;
        if (biaozhu) {
            isOut = true;
        }
    }

    public void moveIn() {
        manager.resetScreenVideo(this);
    }

    public boolean isOut() {
        return isOut;
    }

    public void setIsOut(boolean out) {
        isOut = out;
    }

    /** Attaches the video view again, so that it draws in the tile's new place. */
    public void reset() {
        if (mSurfaceView != null) {
            setSurfaceView(mSurfaceView);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_video_audio) {
            manager.muteAudio(getTag(), !isAudioEnable);
        } else if (id == R.id.bt_video_camera) {
            manager.muteVideo(getTag(), !isVideoEnable);
        } else if (id == R.id.bt_video_mark) {
            manager.biaozhu(getTag(), !isBiaozhu);
        } else if (isBiaozhu) {
            return;
        } else if (isOut) {
            moveIn();
        } else {
            manager.moveOut(this);
        }
    }
}
