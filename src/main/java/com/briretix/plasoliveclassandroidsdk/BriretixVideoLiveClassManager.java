/*
 * Places live-class video tiles and screen-share surfaces beside a page-driven web view and keeps
 * the two in sync through a JavaScript bridge. The constructor inflates the layout into the host
 * container and registers this object as "upimeNative_". The page then calls setupAgoreSDK, which
 * builds the AVBase engine and the local tile and starts a layout round trip: getLeftBarWidth,
 * setWidthInfo, then initLeftWidth, which asks for user info. Status, score, mark and theme calls
 * arrive from the page as JSON array strings, and UI work is posted with runOnUiThread. The
 * viewList, scoreMap and status fields are shared with OperationListener and AVBase.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.access.AVBase;
import com.briretix.plasoliveclassandroidsdk.util.Res;
import com.briretix.plasoliveclassandroidsdk.view.VideoView;

import io.agora.rtc.mediaio.AgoraTextureView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BriretixVideoLiveClassManager implements View.OnClickListener {

    public Activity mActivity;
    ScrollView scrollView;
    RelativeLayout view;
    /**
     * Every tile known to the manager, the local one included; the same list is handed to AVBase
     * through setViewList, and lookups by uid go through OperationListener.getVideoView.
     */
    ArrayList<VideoView> viewList = new ArrayList<>();
    LinearLayout viewContainer;
    /**
     * Tile size in pixels for the column, set in initLeftWidth; zero until the page has answered
     * getLeftBarWidth.
     */
    int surfaceViewWidth;
    int surfaceViewHeight;
    /**
     * Left and top offsets of the tile column in physical pixels; scrollMarginLeft is also where
     * the board-sized views end on the right.
     */
    int scrollMarginLeft;
    int scrollMarginTop;
    private RelativeLayout rl_screen_share;
    int localViewUid;
    ViewGroup parentView;
    ImageView hideVideoImage;
    ImageView showVideoImage;
    /**
     * Holds the loginName of whichever user was looked up last in getUserInfo, not only the local
     * user.
     */
    String ownLoginName = "";

    //视频类型：1 音频课，2视频课
    public int classType = 1;

    private String currentRole = "";
    boolean dispatch = true;//是否由当前视图处理事件
    public  boolean isSpeaker = false;
    boolean isPad = false;//是否为pad设备
    public boolean enableClassIconTag = false;
    boolean showStar = true;
    boolean isCast = false;

    public static final int WHITE_THEME = 1;
    public static final int DARK_THEME = 2;
    public static final int AUDIO_CLASS = 1;
    public static final int VIDEO_CLASS = 2;

    /**
     * Bits of a user status mask, as in 0b101 = 5, which means microphone and camera on and
     * drawing off; muteAudio and muteVideo send 1 and 4 to the page to match.
     */
    public static final int STATUS_MIC  = 0b001;   //麦克风
    public static final int STATUS_DRAW = 0b010;   //画笔
    public static final int STATUS_CAMERA = 0b100; // 摄像头

    //左栏宽度
    int leftBarWidth_biaozhu = 0;

    //画板区域的宽高
    int  upimeWidth;
    /**
     * Board area in pixels, set in initLeftWidth as the width left after the left bar and the
     * status column, with the height fixed at 3/4 of the width.
     */
    int  upimeHeight;

    /**
     * Kept at these defaults when recognizeStream cannot parse its argument.
     */
    public int originId = 11;
    public int showId = 0;

    /**
     * Static, so the interface passed to the most recently built manager is the one every instance
     * uses.
     */
    static WebViewInterface mWebView;

    static final String TYPE = "listener";

    /**
     * Null until setupAgoreSDK runs; most bridge methods and listener callbacks dereference it and
     * so need that call to have happened first.
     */
    AVBase avBase = null;
    // 当前角色
    String upimeRole = "";
    static Logger logger = Logger.getLogger(BriretixVideoLiveClassManager.class);
    /**
     * Local user's status mask from the page, -1 until a value arrives through switchUserStatus,
     * voiceStatusChanged or addSurfaceView.
     */
    public int status = -1;
    /**
     * Last score per user id from updateUserScore, so tiles added or re-added later can show their
     * medal count; keys keep the JSON type, so Integer 3 and String "3" are different keys.
     */
    Map<Object, Integer> scoreMap = new HashMap<>();

    OperationListener listener;
    /**
     * Static theme choice set by updateThemeMode and read whenever a tile is added or returned to
     * the column.
     */
    public static int color = WHITE_THEME;



    /**
     * First element of a "c[...]" command that dealUpimeCmd treats as a timer.
     */
    public static int CMD_TIMER = 14;

    /**
     * Host-side hooks: script evaluation on the web view plus notifications the manager raises
     * when the page reports timer, score, status, theme, dialog, slide or screen-share changes.
     */
    public interface WebViewInterface {
        void webViewEvaluateJavascript(final String script, final ValueCallback<String> resultCallback);

        void webViewAddJavascriptInterface(final Object object, final String name);

        void webViewDestroy();

        View getWebView();

        void showTimer(int seconds);

        void updateUserScore(int score);

        void pptPlaying(boolean state);

        void showingDialog(boolean isShowing);

        void openScreenShare(boolean open);

        void recvTestCmd(String cmd);

        void updateStatus(int status);

        void updateThemeMode (int mode);
    }

    /**
     * Callbacks that AVBase drives through setOperationListener; most post their view work with
     * runOnUiThread because engine events are not tied to the UI thread.
     */
    public class OperationListener {
        /**
         * A remote mute toggles the tile's video flag; teacher tiles stay visible even with video
         * off, and the hide button is re-evaluated after.
         */
        public void updateUserVideoStatus(final Object uid, final boolean mute) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView videoView = getVideoView(uid);
                    if (videoView != null){
                        videoView.setVideoStatus(!mute);
                        videoView.setVisibility(videoView.isVideoEnable || videoView.isTeacher ? View.VISIBLE : View.GONE);
                    }
                    isNeedHide();
                }
            });
        }

        public void userOffLine(final int uid) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // uids of 10 or below, including 0 and negatives, are taken as a screen-share
                    // stream, not a user tile.
                    if (isDesktopShare(uid)){
                        // Drops the share surface and tells the page to make its board opaque
                        // again, undoing fullScreenShareVideo.
                        rl_screen_share.removeAllViews();
                        rl_screen_share.setVisibility(View.INVISIBLE);
                        mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(false)",null);
                        mWebView.openScreenShare(false);
                        screenShareShowing = false;
                    }else{
                        // Removes the tile matched by uid from both the column and the parent,
                        // since a tile may sit in either after moveOut or a mark, and drops it
                        // from viewList.
                        for (int i = 0; i < viewList.size(); i++) {
                            VideoView videoView = getVideoView(uid);
                            viewContainer.removeView(videoView);
                            parentView.removeView(videoView);
                            viewList.remove(videoView);
                        }
                        isNeedHide();
                    }
                }
            });
        }

        /**
         * String-id variant: no screen-share check, since isDesktopShare only applies to int uids.
         */
        public void userOffLine(final String uid) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < viewList.size(); i++) {
                        VideoView videoView = getVideoView(uid);
                        viewContainer.removeView(videoView);
                        parentView.removeView(videoView);
                        viewList.remove(videoView);
                    }
                    isNeedHide();
                }
            });
        }

        /**
         * Fits the share surface to the stream aspect within its current box. With an 800x600 box
         * and a 1920x1080 stream, 1.78 > 1.33, so the height becomes 1080/1920*800 = 450; a
         * 480x640 stream gives the width 600*480/640 = 450.
         */
        public void updateFullScreenShareVideoSize(int uid, final int videoWidth, final int videoHeight) {
            final AgoraTextureView surfaceView = rl_screen_share.findViewWithTag("tag" + uid);
            final ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            float view_ratio = videoWidth * 1.0f / videoHeight;
            float user_ratio = layoutParams.width * 1.0f / layoutParams.height;
            if (view_ratio > user_ratio) {
                layoutParams.height = (int) (videoHeight * 1.0f / videoWidth * layoutParams.width);
            } else {
                layoutParams.width = (int) (layoutParams.height * 1.0f * videoWidth / videoHeight);
            }
            surfaceView.setLayoutParams(layoutParams);
        }

        /**
         * Shows a share surface at board size centred in the share panel, then tells the page to
         * make its board transparent so the video shows through.
         */
        public void fullScreenShareVideo(final AgoraTextureView surfaceView) {
            final RelativeLayout.LayoutParams rSoundLayoutParams = new RelativeLayout.LayoutParams(upimeWidth,
                    upimeHeight);
            rSoundLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            rl_screen_share.setVisibility(View.VISIBLE);
            rl_screen_share.addView(surfaceView,rSoundLayoutParams);
            RelativeLayout.LayoutParams pParams = ((RelativeLayout.LayoutParams)rl_screen_share.getLayoutParams());
            pParams.width = upimeWidth;
            pParams.height = upimeHeight;
            // Puts the panel's right edge at the tile column's left edge; with scrollMarginLeft
            // 1560 and width 1440 the left margin is 120.
            pParams.leftMargin = scrollMarginLeft - pParams.width;
            rl_screen_share.setLayoutParams(pParams);
            mWebView.webViewEvaluateJavascript("javascript:window.transparentUpime(true)",null);
            mWebView.openScreenShare(true);
            screenShareShowing = true;
        }

        /**
         * Asks the page for a user's record through the script from avBase.getWebJS; the JSON
         * reply must carry loginName, name, status and upimeRole or the JSONException stops the
         * tile from being set up.
         */
        public void getUserInfo(final Object userId) {
            logger.debug("getUserInfo--" + userId + "--agora");
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String js = avBase.getWebJS(userId);
                    mWebView.webViewEvaluateJavascript(js, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                JSONObject jsonObject = new JSONObject(value);
                                String loginName = jsonObject.getString("loginName");
                                ownLoginName = loginName;
                                String name=jsonObject.getString("name");
                                // 用户状态
                                int type= jsonObject.getInt("status");
                                String identity=jsonObject.getString("upimeRole");
                                // currentRole is overwritten with each looked-up user's role and
                                // is then read by getUserInfoByMediaId and addSurfaceView for that
                                // user.
                                currentRole = identity;
                                getUserInfoByMediaId(userId,name,type,identity,loginName);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        /**
         * The volume string is placed into the script as is, so it has to be valid JavaScript
         * already.
         */
        public void processVolume(final String volume) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript(String.format("window.UPIME.updateVolume(%s);", volume), null);
                }
            });
        }

        public void sendNetworkData(final int rxQuality, final int networkDelay, final int cpuUsageRate, final int packageLostRate) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A CPU value below 1 goes to the page as undefined; for example 0 sends
                    // updateNetQuality(q,d,undefined,loss).
                    if (cpuUsageRate < 1) {
                        mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d,%d,undefined,%d)", rxQuality, networkDelay, packageLostRate), null);
                    } else {
                        mWebView.webViewEvaluateJavascript(String.format("window.updateNetQuality(%d,%d,%d,%d)", rxQuality, networkDelay, cpuUsageRate, packageLostRate), null);
                    }
                }
            });
        }

        public void showVolume(final VideoView videoView, final int volume) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    videoView.setVolumeView(volume);
                }
            });
        }

        /**
         * Match is by tag equality, so the uid type has to match the tag type exactly: an Integer
         * 7 never finds a tile tagged with the String "7".
         */
        public VideoView getVideoView(Object uid) {
            for (int i = 0; i < viewList.size(); i++) {
                if (viewList.get(i).getTag().equals(uid)) {
                    return viewList.get(i);
                }
            }
            return null;
        }

        /**
         * Picks the tile kind from the role: a listener always gets a student tile, and any other
         * role gets a teacher tile only when currentRole, just set from the same reply, is speaker
         * or assistant.
         */
        private void getUserInfoByMediaId(final Object uid, final String name, final int type, final  String identity,final String loginName) {
            logger.debug("getUserInfoByMediaId "+ uid + " " + name + " " + type + " " + identity);
            Log.e("zzzzzz","getUserInfoByMediaId "+ uid + " " + name + " " + type + " " + identity);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (identity.equals("listener")) {
                        addSurfaceView(name, false, uid, type,loginName);
                    } else {
                        if (currentRole.equals("assistant")) {
                            addSurfaceView(name, true, uid, type,loginName);
                        } else if (currentRole.equals("speaker"))
                        {
                            addSurfaceView(name, true, uid, type,loginName);
                        }else {
                            addSurfaceView(name, false, uid, type,loginName);
                        }
                    }
                }
            });
        }

        /**
         * Finishes a tile that is already in viewList: sets name, login, score, theme and
         * visibility, then inserts it into the column by role. Any exception is logged and the
         * tile stays out of the column.
         */
        private void addSurfaceView(final String name, final boolean isTeacher, final Object uid, final int type,final String loginName) {
            logger.debug("addSurfaceView:" + loginName);
            try {
                ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
                VideoView videoView = getVideoView(uid);
                // Tiles are created elsewhere, for example the local one in setupAgoreSDK; a uid
                // with no tile yet is ignored.
                if (videoView == null) {
                    return;
                }
                // For the local user the page's status mask also becomes the manager's status.
                if (avBase.userId.equals(uid)) {
                    status = type;
                    videoView.setStuName(mActivity.getString(R.string.myself));
                    videoView.setMySelfBg();
                }else{
                    videoView.setMuteButtonShow(isSpeaker);
                    videoView.setStuName(name);
                }
                videoView.setTag(uid);
                videoView.setLoginName(loginName);

                // Restores a score that arrived before this tile existed.
                if(scoreMap.containsKey(uid)){
                    videoView.showMedalCount(scoreMap.get(uid));
                }

                // Teachers go first in the column (index 0). An assistant goes after the teacher
                // when one is online and first otherwise.
                if (isTeacher) {
                    videoView.changeThemeColor(color);
                    if (currentRole.equals("speaker")) {
                        videoView.setStuName(mActivity.getString(R.string.teachers));
                        videoView.setTeacher(true);
                        videoView.setTeacherBg();
                        logger.debug("addSurfaceView add老师");
                        viewContainer.addView(videoView, 0, params);
                    } else if(currentRole.equals("assistant")){
                        videoView.setStuName(mActivity.getString(R.string.assistant));
                        videoView.setAssistant(true);
                        videoView.setTeacherBg();
                        logger.debug("addSurfaceView add助教");
                        if (isTeacherOnline()) {
                            viewContainer.addView(videoView, 1, params);
                        }else {
                            viewContainer.addView(videoView, 0, params);
                        }
                        // An assistant tile is hidden unless the camera bit is set.
                        boolean cameraOn = (type & STATUS_CAMERA) > 0;
                        if (!cameraOn){
                            videoView.setVisibility(View.GONE);
                        }
                    }

                } else {
                    videoView.changeThemeColor(color);
                    // Students show only with the camera bit: status 5 (0b101) is visible, 3
                    // (0b011) is hidden.
                    videoView.setVisibility((type & STATUS_CAMERA) == STATUS_CAMERA ? View.VISIBLE : View.GONE);
                    logger.debug("addSurfaceView add学生");
                    viewContainer.addView(videoView, params);
                }
                // In a video class the hide button appears once any tile exists and the button was
                // gone.
                if (classType == VIDEO_CLASS && hideVideoImage.getVisibility() == View.GONE && viewList.size() > 0) {
                    logger.debug("addSurfaceView显示隐藏按钮");
                    hideVideoImage.setVisibility(View.VISIBLE);
                }
                // Applies a mark that markVideo recorded before this user's tile was ready.
                if (uid.equals(biaozhu_uid)) {
                    biaozhuVideo(videoView, biaozhu_mirror == 1);
                }
            } catch (Exception e) {
                logger.error(e);
            }
        }
    }

    /// 老師在線
    boolean isTeacherOnline() {
        // A tile counts as the teacher only when it is flagged teacher and not also assistant,
        // since assistants carry the teacher flag too.
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isTeacher && !viewList.get(i).isAssistant) {
                return true;
            }
        }
        return false;

    }

    /**
     * True while a share surface is on screen; set_rl_screen_share_visible does nothing otherwise.
     */
    boolean screenShareShowing = false;
    /**
     * Defaults isSpeaker and isPad to false and, through the next constructor, showStar to true.
     */
    public BriretixVideoLiveClassManager(Activity activity, WebViewInterface wvi, ViewGroup pParentView, boolean isCast) {
        this(activity, wvi, pParentView, false, false, isCast);
    }

    public BriretixVideoLiveClassManager(Activity activity, WebViewInterface wvi, ViewGroup pParentView, boolean isSpeaker, boolean isPad, boolean isCast) {
        this(activity, wvi, pParentView, isSpeaker, isPad, true, isCast);
    }

    public void setEnableClassIconTag(boolean enableClassIconTag) {
        this.enableClassIconTag = enableClassIconTag;
    }

    /**
     * Formats epoch milliseconds as year.month.day in the device's default time zone.
     */
    public static  String Date2StringYMDd(long l_datetime)
    {
        Date dt = new Date(l_datetime);
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd");
        return f.format(dt);
    }

    /**
     * @param pParentView 头像显示的布局容器直接add上去的
     */
    public BriretixVideoLiveClassManager(Activity activity, WebViewInterface wvi, ViewGroup pParentView, boolean isSpeaker, boolean isPad, boolean showStar, boolean isCast) {
        // Order matters: initView needs parentView, mActivity and isPad, and the bridge is
        // registered after the views exist.
        parentView = pParentView;
        mActivity = activity;
        this.mWebView = wvi;
        this.isSpeaker = isSpeaker;
        this.isPad = isPad;
        this.showStar = showStar;
        this.isCast = isCast;

        // Inflates the layout and sets up the buttons and touch forwarding before the bridge is
        // registered.
        initView();
        mWebView.webViewAddJavascriptInterface(this, "upimeNative_");
        listener = new OperationListener();
    }

    /**
     * Callback from the script built in getLeftBarWidth; the values arrive on a bridge thread and
     * are moved to the UI thread before any view is touched.
     */
    @JavascriptInterface
    public void setWidthInfo(final int leftBarWidth, final int statusWidth, final int statusHeight, final int statusLeft, final int statusTop) {
        logger.debug("setWidthInfo");
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLeftWidth(leftBarWidth, statusWidth, statusHeight, statusLeft, statusTop);
            }
        });
    }

    /**
     * Measures the page's left bar and status element and calls setWidthInfo with the results.
     * Missing elements report 0. Widths are CSS sizes later passed through dp2px, while the status
     * position is already multiplied by devicePixelRatio.
     */
    void getLeftBarWidth() {
        mWebView.webViewEvaluateJavascript("var androidNative_recLeftBar=document.getElementById('rec_left_bar');" +
                "var recLeftBarW = androidNative_recLeftBar? androidNative_recLeftBar.clientWidth: 0;" +
                "var statusDom=document.getElementById('statusDom');" +
                "var statusDomW = 0, statusDomH = 0,statusDomLeft = 0, statusDomTop = 0;" +
                "if(statusDom){ statusDomW=statusDom.clientWidth;" +
                "statusDomH=statusDom.clientHeight;" +
                "var statusDomRect = statusDom.getBoundingClientRect();" +
                "statusDomLeft=statusDomRect.left;" +
                "statusDomTop=statusDomRect.top;}" +
                "upimeNative_.setWidthInfo(recLeftBarW, statusDomW, statusDomH,statusDomLeft*window.devicePixelRatio, statusDomTop*window.devicePixelRatio);", null);
    }

    private void initLeftWidth(int leftBarWidth, int statusWidth, int statusHeight, int statusLeft, int statusTop) {
        logger.debug(String.format("initLeftWidth传过来的数值 %d %d %d %d %d", leftBarWidth, statusWidth, statusHeight, statusLeft, statusTop));
        leftBarWidth_biaozhu = leftBarWidth;

        mWebView.getWebView().measure(0,0);

        int webViewWidth = mWebView.getWebView().getWidth();
        int webViewHeight = mWebView.getWebView().getHeight();
        //画板区域的宽高
        int  width = webViewWidth - Res.dp2px(mActivity, leftBarWidth + statusWidth);
        // Example: a 1920 px wide web view, leftBarWidth 60 and statusWidth 180 at density 2 give
        // 1920 - 480 = 1440 for the width and 1080 for the height.
        upimeWidth = width;
        upimeHeight = width * 3 / 4;


        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                scrollView.getLayoutParams());

        // Taken as is because the script already scaled the top position to physical pixels.
        scrollMarginTop = statusTop;

        // A positive statusLeft comes from the script already multiplied by devicePixelRatio, so it
        // is in physical pixels. When statusDom is missing or sits at x 0 the script sends 0, and
        // the column is placed right after the board plus the left bar.
        if (statusLeft > 0) {
            scrollMarginLeft = statusLeft;
        } else {
            scrollMarginLeft = upimeWidth + Res.dp2px(mActivity, leftBarWidth);
        }
        // Column tiles take the width right of scrollMarginLeft at 4:3, dividing before
        // multiplying: 1920 - 1560 = 360 wide gives 360/4*3 = 270 high, and 362 wide would also
        // give 270.
        surfaceViewHeight = (webViewWidth - scrollMarginLeft) / 4 * 3;
        surfaceViewWidth = (webViewWidth - scrollMarginLeft);

        // The column's own size comes from the page's status element, converted to pixels.
        params.width = Res.dp2px(mActivity, statusWidth);
        params.height = Res.dp2px(mActivity, statusHeight);
        params.setMargins(scrollMarginLeft, scrollMarginTop, 0, 0);
        logger.debug("scrollewView距离左边：" + scrollMarginLeft + ",距离上边：" + scrollMarginTop + ",scrollewView高度：" + params.height + ",宽度：" + params.width);

        scrollView.setLayoutParams(params);

        RelativeLayout.LayoutParams hideParams = new RelativeLayout.LayoutParams(
                hideVideoImage.getLayoutParams());
        // Hide button sits at the column's left edge, 20 dp above the web view's vertical middle.
        hideParams.setMargins(scrollMarginLeft, webViewHeight / 2 - Res.dp2px(mActivity, 20), 0, 0);
        hideVideoImage.setLayoutParams(hideParams);

        logger.debug(String.format("xxxxxx %d %d %d %d %d %d %d %d", webViewWidth, webViewHeight, leftBarWidth, statusWidth, scrollMarginLeft, surfaceViewWidth, upimeWidth, upimeHeight));
        // Layout sizes are now known, so the local user's info is requested; its reply leads to
        // addSurfaceView, which depends on these sizes.
        avBase.getUserInfo(avBase.userId);
    }

    /**
     * Shuts down the engine if it was created and destroys the web view on the UI thread.
     */
    public void close() {
        if (avBase != null) {
            avBase.close();
        }
        if (mWebView != null) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewDestroy();
                }
            });
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    /**
     * Inflates the live-class layout into parentView at full size and wires the show and hide
     * buttons to onClick.
     */
    void initView() {
        //create the main view
        view = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.fragment_briretix_live_class, null);
        parentView.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // On pads the web view is raised above the inflated layout.
        if (isPad) {
            mWebView.getWebView().bringToFront();
        }
        viewContainer = (LinearLayout) view.findViewById(R.id.view_container);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        rl_screen_share = (RelativeLayout) view.findViewById(R.id.rl_screen_share);
        hideVideoImage = (ImageView) view.findViewById(R.id.hide_video_image);
        showVideoImage = (ImageView) view.findViewById(R.id.show_video_image);
        showVideoImage.bringToFront();
        hideVideoImage.bringToFront();
        hideVideoImage.setOnClickListener(this);
        showVideoImage.setOnClickListener(this);

        // While dispatch is true, web view touches go to the inflated layout, and its result is
        // returned so a handled touch stops there; activeAgoreVideo switches this off so the web
        // view handles them itself.
        mWebView.getWebView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent event) {

                return dispatch ? BriretixVideoLiveClassManager.this.view.dispatchTouchEvent(event) : false;
            }
        });
    }

    /**
     * Pulls a column tile out to a 280x210 dp window centred in parentView on the high-res stream;
     * a tile already out is left alone.
     */
    public void moveOut(final VideoView videoView) {
        if (videoView.isOut()) {
            return;
        }
        videoView.setIsOut(true);
        avBase.setBigStream(videoView);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) videoView.getLayoutParams();
        params.width = Res.dp2px(mActivity, 280);
        params.height = Res.dp2px(mActivity, 210);
        // Centring by margins: a 1920x1080 parent at density 2 gives a 560x420 window with left
        // 680 and top 330.
        params.leftMargin = (parentView.getWidth() - params.width) / 2;
        params.topMargin = (parentView.getHeight() - params.height) / 2;

        viewContainer.removeView(videoView);
        parentView.addView(videoView, params);
        videoView.reset();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.show_video_image) {
            hideVideo(false);
        } else if (id == R.id.hide_video_image) {
            hideVideo(true);
        }
    }

    /**
     * Shows the column and one button of the pair, so show_video_image and hide_video_image are
     * never visible together.
     */
    public void hideVideo(boolean isHide) {
        if (isHide) {
            logger.debug("hideVideo:scrollView隐藏");
        } else {
            logger.debug("hideVideo:scrollView显示");
        }
        scrollView.setVisibility(isHide ? View.GONE : View.VISIBLE);
        showVideoImage.setVisibility(isHide ? View.VISIBLE : View.GONE);
        hideVideoImage.setVisibility(!isHide ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns each popped-out tile except marked ones, which stay until unmarkVideo.
     */
    public void resetAllVideo() {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).isOut() && !viewList.get(i).isBiaozhu) {
                viewList.get(i).moveIn();
            }
        }
    }

    /**
     * Inverse of moveOut: switches the tile back to the low-res stream and returns it to the
     * column at the computed tile size; a tile that is not out is left alone.
     */
    public void resetScreenVideo(VideoView videoView) {
        if (!videoView.isOut()) {
            return;
        }
        videoView.setIsOut(false);
        avBase.setSmallStream(videoView);
        videoView.reset();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(surfaceViewWidth, surfaceViewHeight);
        parentView.removeView(videoView);
        if(videoView.getTag() != avBase.userId){
            avBase.setSmallStream(videoView);
        }
        // Teachers go back to the top of the column; other tiles are appended and get their stored
        // score back.
        if (videoView.isTeacher){
            logger.debug("resetScreenVideo add老师");
            viewContainer.addView(videoView, 0,params);
        }else {
            if(scoreMap.containsKey(videoView.getTag())){
                videoView.showMedalCount(scoreMap.get(videoView.getTag()));
            }
            logger.debug("resetScreenVideo add非老师");
            viewContainer.addView(videoView,params);
        }
        videoView.setImageMirror();
        videoView.changeThemeColor(color);
    }

    // 视频课中，根据是否还有可见的视频切换隐藏按钮的显示
    private void isNeedHide() {
        // Keeps the hide button in step with the tiles: hidden when no tile is visible, shown
        // again once one is. It only acts in a video class and only while the column is showing.
        boolean allHidden = true;
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getVisibility() == View.VISIBLE) {
                allHidden = false;
                break;
            }
        }
        if (classType != VIDEO_CLASS) {
            return;
        }
        // With the column hidden by the user the buttons are left alone, so the show button stays
        // available.
        if (allHidden && scrollView.getVisibility() == View.VISIBLE) {
            hideVideoImage.setVisibility(View.GONE);
        }
        if (!allHidden && scrollView.getVisibility() == View.VISIBLE && hideVideoImage.getVisibility() == View.GONE) {
            hideVideoImage.setVisibility(View.VISIBLE);
            logger.debug("isNeedHide显示隐藏按钮");
        }
    }

    /**
     * Sends the message back to the page; JSONObject.quote makes it a JavaScript string literal.
     */
    @JavascriptInterface
    public void sendLiveClassMessage(String message) {
        mWebView.webViewEvaluateJavascript("javascript:window.sendLiveClassMessage(" + JSONObject.quote(message) + ")", null);
    }

    /**
     * Expects two numeric strings such as ["11","0"]; on any failure the previous values stay.
     */
    @JavascriptInterface
    public void recognizeStream(String showParam) {
        try {
            JSONArray jsonArray = new JSONArray(showParam);
            originId = Integer.parseInt(jsonArray.getString(0));
            showId = Integer.parseInt(jsonArray.getString(1));
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Bootstraps the engine from the page's JSON array. The third element, when present, sets
     * classType, and a video class shows the tile column. AVBase is configured before init, then
     * the local tile is created and the layout round trip starts.
     */
    @JavascriptInterface
    public void setupAgoreSDK(final String params) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray jsonArray = new JSONArray(params);
                    if(jsonArray.length() >= 3){
                        classType = Integer.parseInt(jsonArray.opt(2).toString());
                    }
                    if (VIDEO_CLASS == classType) {
                        scrollView.setVisibility(View.VISIBLE);
                        logger.debug("setupAgoreSDK scrollView显示");
                    }
                    // Setters run before init so the engine starts with the view list, role and
                    // listener; upimeRole must already hold the value from upimeRole() to be
                    // passed on.
                    avBase = AVBase.get(mActivity, params);
                    avBase.setManager(BriretixVideoLiveClassManager.this);
                    avBase.setCast(isCast);
                    avBase.setSpeaker(isSpeaker);
                    avBase.setViewList(viewList);
                    avBase.setShowStar(showStar);
                    avBase.setUpimeRole(upimeRole);
                    avBase.setOperationListener(listener);
                    avBase.init();
                    // The local tile is tagged with the engine's user id so getVideoView and the
                    // status and mirror methods can find it.
                    final VideoView videoView = new VideoView(mActivity, BriretixVideoLiveClassManager.this,showStar);
                    videoView.setTag(avBase.getUserId());
                    videoView.setSurfaceView(avBase.getLocalView());
                    viewList.add(videoView);
                    getLeftBarWidth();
                    // Reports the front camera in use, in line with cameraIndex starting at 1.
                    mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);

                }catch (JSONException e){
                    e.printStackTrace();
                }catch (IllegalStateException e){
                    // The engine could not start, and the class cannot go on without it.
                    e.printStackTrace();
                    Toast.makeText(mActivity, R.string.err_join_class, Toast.LENGTH_LONG).show();
                    mActivity.finish();
                }
            }
        });
    }

    /**
     * Expects ["speaker"], ["assistant"] or ["listener"]; any other role leaves isSpeaker
     * unchanged.
     */
    @JavascriptInterface
    public void upimeRole(String role) {
        try {
            JSONArray jsonArray = new JSONArray(role);
            upimeRole = jsonArray.getString(0);
            if(upimeRole.equals("speaker") || upimeRole.equals("assistant") ){
                isSpeaker = true;
            }else if(upimeRole.equals("listener")){
                isSpeaker = false;
            }
        } catch (Exception e) {
            Log.e("zzz", e.toString());
        }

    }

    /**
     * The argument is only logged; the local user's status is fetched again from the page.
     */
    @JavascriptInterface
    public void voiceStatusChanged(String param) {
        logger.debug("voiceStatusChanged: " + param);
        voiceStatusChanged(avBase.userId);
    }

    @JavascriptInterface
    public void cameraStatusChanged(final String param) {
        logger.debug("cameraStatusChanged: " + param);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the flag from text like "[false]": dropping the first character and
                // cutting at "]" leaves "false"; anything other than "true" counts as false.
                boolean visible = Boolean.parseBoolean(param.substring(1).split("]")[0]);
                cameraStatusChanged(visible);
                isNeedHide();
            }
        });
    }


    /**
     * Fetches a user's record from the page and applies its microphone bit to the local tile and
     * the engine's audio, whichever userId was asked for.
     */
    public void voiceStatusChanged(final Object userId) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String js = avBase.getWebJS(userId);
                mWebView.webViewEvaluateJavascript(js, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                        try {
                            JSONObject jsonObject = new JSONObject(value);
                            status = jsonObject.getInt("status");
                            logger.debug("get status:" + status);
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // 0b101 & STATUS_MIC is STATUS_MIC, so the microphone is on.
                                    boolean micOn = (status & STATUS_MIC) == STATUS_MIC;
                                    listener.getVideoView(avBase.userId).setAudioStatus(micOn);
                                    avBase.enableAudio(micOn);
                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Applies a status mask to one tile: the camera bit sets video and the mic bit sets audio.
     * Teachers stay visible with video off.
     */
    private void updateUserStatus(final Object userId, final int status) {
        logger.debug("updateUserStatus " + userId + "---" + status);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VideoView videoView = listener.getVideoView(userId);
                if (videoView != null) {
                    videoView.setVideoStatus((status & STATUS_CAMERA) > 0);
                    videoView.setAudioStatus((status & STATUS_MIC) > 0);
                    videoView.setVisibility(videoView.isVideoEnable || videoView.isTeacher ? View.VISIBLE : View.GONE);
                }
                isNeedHide();
            }
        });
    }

    /**
     * Expects [userId, mask]. An Integer -1 means the local user and only updates status and the
     * host; other Integer ids update their tile, and the mask is also stored when the id is the
     * local user's.
     */
    @JavascriptInterface
    public void switchUserStatus(final String param) {
        logger.debug("switchUserStatus:" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            Object userId = jsonArray.get(0);
            if (userId instanceof Integer) {
                int uid = ((Integer) userId).intValue();
                if (uid == -1) {
                    status = jsonArray.getInt(1);
                    mWebView.updateStatus(status);
                }else {
                    if(userId.equals(avBase.userId)){
                        status = jsonArray.getInt(1);
                    }
                    updateUserStatus(userId, jsonArray.getInt(1));
                }
            } else {
                // A non-Integer id that equals the local id updates status and the host without
                // touching the tile.
                if (userId.equals(avBase.userId)) {
                    status = jsonArray.getInt(1);
                    mWebView.updateStatus(status);
                }else{
                    if( userId.equals(avBase.userId)){
                        status = jsonArray.getInt(1);
                    }
                    // Other ids are turned into Strings so they match tiles tagged with String
                    // uids.
                    updateUserStatus(userId + "", jsonArray.getInt(1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows or hides the local tile and turns the engine's video on or off with it.
     */
    private void cameraStatusChanged(boolean visible) {
        for (int i = 0; i < viewList.size(); i++) {
            if (viewList.get(i).getTag().equals(avBase.userId)) {

                if (visible) {
                    viewList.get(i).setVisibility(View.VISIBLE);
                } else {
                    viewList.get(i).setVisibility(View.GONE);
                }
                avBase.enableVideo(visible);
            }
        }
    }

    /**
     * Expects [cmd]. A "c[...]" command is parsed as an array after the first character, and a
     * timer command shows its third element, so "c[14,0,60]" shows 60. A "t[" command goes to
     * recvTestCmd without its first character; anything else is ignored.
     */
    @JavascriptInterface
    public void dealUpimeCmd(String param) {
        logger.debug("dealUpimeCmd:" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            String cmd= jsonArray.getString(0);
            if(cmd.startsWith("c[")){
                jsonArray = new JSONArray(cmd.substring(1));
                if(jsonArray.getInt(0) == CMD_TIMER){
                    mWebView.showTimer(jsonArray.getInt(2));
                }
            }else if(cmd.startsWith("t[")){
                mWebView.recvTestCmd(cmd.substring(1));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void updateUserScore(final String param) {
        logger.debug("updateUserScore:" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            JSONArray scores = (JSONArray)jsonArray.get(0);
            int length = scores.length();

            if (length == 0) {
                return;
            }
            for (int i = 0; i < length; i++) {

                // Each entry is [id, score]; scores arrive wrapped once more, as [[[id, score],
                // ...]].
                JSONArray entry = (JSONArray) scores.get(i);

                Object id = entry.get(0);
                // The score is read as a number, so 3 and "3" both give 3. A score that is no
                // number is logged, and the remaining entries are skipped.
                final int score = entry.getInt(1);

                // Id -1 stands for the local user's own score, which goes to the host as well as
                // into scoreMap.
                if(id instanceof Integer && (Integer) id == -1){
                    mWebView.updateUserScore(score);
                }

                // Stored before tiles are updated so later additions pick it up too.
                scoreMap.put(id, score);
                for (final VideoView videoView : viewList) {
                    if (videoView.getTag().equals(id)) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                videoView.showMedalCount(score);
                            }
                        });
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //切换摄像头
    @JavascriptInterface
    public void switchCamera(final String param) {
        logger.debug("switchCamera" + param);
        try {
            // Expects [index], where 1 is front and 2 is back.
            JSONArray jsonArray = new JSONArray(param);
            int index = jsonArray.getInt(0);
            // The camera is switched unless the index names the one in use. Only 1 (front) and
            // 2 (back) report a new camera list to the page.
            if (index != cameraIndex) {
                justSwitchCamera();
            }
            switchCamera(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** The camera in use: 1 front, as each backend starts, or 2 back. */
    int cameraIndex = 1;

    /**
     * Flips between front and back: 3 - 1 = 2 and 3 - 2 = 1.
     */
    public void justSwitchCamera() {
        avBase.changeCamera();
        cameraIndex = 3 - cameraIndex;
    }

    /**
     * [{"name":"前置摄像头","id":"1","isUse":true},{"name":"后置摄像头","id":"2","isUse":false}]
     */
    JSONArray cameraStatus(boolean frontCam, boolean backCam) {
        // Builds the camera list the page expects, with ids "1" and "2" and an isUse flag for
        // each; a failing put leaves a partial array.
        JSONArray jsonArray = new JSONArray();
        try {
            JSONObject frontCamera = new JSONObject();
            frontCamera.put("name", mActivity.getResources().getString(R.string.front_camera));
            frontCamera.put("id", "1");
            frontCamera.put("isUse", frontCam);
            JSONObject backCamera = new JSONObject();
            backCamera.put("name", mActivity.getResources().getString(R.string.back_camera));
            backCamera.put("id", "2");
            backCamera.put("isUse", backCam);
            jsonArray.put(0, frontCamera);
            jsonArray.put(1, backCamera);
        } catch (JSONException e) {
            e.toString();
        }
        return jsonArray;
    }

    /**
     * Reports which camera is in use to the page; indexes other than 1 and 2 report nothing.
     */
    void switchCamera(int cameraIndex) {
        if (cameraIndex == 1) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(true, false) + ")", null);
                }
            });
        } else if (cameraIndex == 2) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.webViewEvaluateJavascript("javascript:window.gotCameras(" + cameraStatus(false, true) + ")", null);
                }
            });
        }
    }

    public void enableVideo() {
        avBase.enableVideo();
    }


    public void disableVideo() {
        avBase.disableVideo();
    }


    public void setMirror(VideoView videoView,boolean isMirror) {
        avBase.setMirror(videoView,isMirror);
    }

    /**
     * Expects [boolean]; false hands touches back to the web view (see initView).
     */
    @JavascriptInterface
    public void activeAgoreVideo(final String param) {
        logger.debug("activeAgoreVideo+" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            dispatch = jsonArray.getBoolean(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Expects [boolean] and passes it to the host; parse errors are logged.
     */
    @JavascriptInterface
    public void showingDialog(final String param) {
        logger.debug("showingDialog "+ param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            boolean isShowing = jsonArray.getBoolean(0);
            mWebView.showingDialog(isShowing);
        }catch (Exception e)
        {
            logger.error(e);
        }
    }

    @JavascriptInterface
    public void pptPlaying(final String param) {
        logger.debug("pptPlaying "+ param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            boolean playing = jsonArray.getBoolean(0);
            mWebView.pptPlaying(playing);
        }catch (Exception e)
        {
            logger.error(e);
        }
    }

    /**
     * Expects [colorString]. Only an exact match of this one string selects WHITE_THEME, and any
     * other value selects DARK_THEME. The host is told first; then the container, every tile and
     * the column are recoloured on the UI thread.
     */
    @JavascriptInterface
    public void updateThemeMode(final String param) {
        logger.debug("updateThemeMode:" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            String themeColor = jsonArray.get(0).toString();

            if(themeColor.equals("#F5F8FA")){
                color = WHITE_THEME;
            }else{
                color = DARK_THEME;
            }

            mWebView.updateThemeMode(color);

            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //修改外部背景色
                    if(color == WHITE_THEME){
                        parentView.setBackgroundColor(Color.WHITE);
                    }else{
                        parentView.setBackgroundColor(Color.parseColor("#40424C"));
                    }

                    if(viewList.size() != 0){
                        for (VideoView videoView: viewList) {
                            videoView.changeThemeColor(color);
                        }
                    }

                    if (color == WHITE_THEME){
                        scrollView.setBackgroundColor(Color.rgb(245,248,250));
                    }else{
                        scrollView.setBackgroundColor(Color.rgb(46,48,56));
                    }
                }
            });

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }


    /**
     * The argument is not used; the frame comes from avBase.getBase64 and is sent on to the page.
     */
    @JavascriptInterface
    public void getFaceImage(String param) {
        uploadImage(avBase.getBase64());
    }

    /**
     * Wraps the base64 data as a PNG data URL and hands it to the page inside single quotes.
     */
    public void uploadImage(final String base64) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String base64Url = String.format("data:image/png;base64,%s", base64);
                mWebView.webViewEvaluateJavascript(String.format("window.UPIME.uploadFaceImage('%s');", base64Url), null);
            }
        });
    }


    /**
     * Reports the local tile's mirror flag to the page, whichever tile was changed.
     */
    private  void updateMirrorMode(){
        VideoView view = listener.getVideoView(avBase.userId);
        boolean isMirror = view.getMirror();
        mWebView.webViewEvaluateJavascript("javascript:window.updateMirrorMode("+ isMirror+")", null);
    }

    /**
     * Expects [boolean]; sets mirroring on the local tile and echoes the result back.
     */
    @JavascriptInterface
    public void toggleMirrorMode(String param) {
        logger.debug("toggleMirrorMode:" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            final boolean isEnable = jsonArray.getBoolean(0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    VideoView view = listener.getVideoView(avBase.userId);
                     view.setIsMirror(isEnable);
                    updateMirrorMode();
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the page to flip the microphone bit (1) for a user; Integer uids go in as numbers and
     * others as quoted strings, the same split getVideoView relies on.
     */
    public void muteAudio(Object uid, boolean isEnable) {
        if(uid instanceof Integer) {
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 1, " + !isEnable +") ", null);
        }
        else
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( " + JSONObject.quote(uid.toString()) + ", 1, " + !isEnable +") ", null);
    }

    /**
     * Same as muteAudio for the camera bit (4).
     */
    public void muteVideo(Object uid, boolean isEnable) {
        if(uid instanceof Integer) {
            mWebView.webViewEvaluateJavascript("javascript:switchUserStatus(" + uid + ", 4, " + !isEnable +") ", null);
        }
        else
        mWebView.webViewEvaluateJavascript("javascript:switchUserStatus( " + JSONObject.quote(uid.toString()) + ", 4, " + !isEnable +") ", null);
    }

    /**
     * Asks the page to mark or unmark a user's video; the page's reply comes back through
     * markVideo or unmarkVideo.
     */
    public void biaozhu(Object uid, boolean isBiaozhu) {
        if(uid instanceof Integer){
            mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%d, %s)", uid, isBiaozhu), null);
        }else {
            mWebView.webViewEvaluateJavascript(String.format("UPIME.markVideo(%s, %s)", JSONObject.quote(String.valueOf(uid)), isBiaozhu), null);
        }

    }
    /**
     * The last marked uid and its mirror flag (1 means mirrored), kept so addSurfaceView can apply
     * a mark that came in before the tile existed.
     */
    Object biaozhu_uid = null;
    int biaozhu_mirror = 0;

    /**
     * Expects [uid, mirror]. The values are stored first, so a missing tile is marked later by
     * addSurfaceView instead of being lost.
     */
    @JavascriptInterface
    public void markVideo(final String param) {
        logger.debug("视频标注--" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            biaozhu_uid = jsonArray.get(0);
            biaozhu_mirror = Integer.parseInt(jsonArray.get(1).toString());
            final VideoView videoView = listener.getVideoView(biaozhu_uid);
            if(videoView == null){
                logger.debug("cannot find video view");
                return;
            }
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    biaozhuVideo(videoView,biaozhu_mirror==1);
                }
            });

            } catch (Exception e) {
                logger.error(e);
            }
    }

    /**
     * Expects [uid]; only a tile currently marked is released, by clearing its flag and calling
     * moveIn.
     */
    @JavascriptInterface
    public void unmarkVideo(String param) {
        logger.debug("关闭视频标注--" + param);
        try {
            JSONArray jsonArray = new JSONArray(param);
            Object uid = jsonArray.get(0);
            final VideoView videoView = listener.getVideoView(uid);
            if(videoView == null){
                logger.debug("cannot find video view");
                return;
            }
            if (videoView.getIsBiaozhu()) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        videoView.setIsBiaozhu(false);
                        videoView.moveIn();
                        avBase.setBigStream(videoView);
                    }
                });
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Shows a tile at board size on the high-res stream in place of the board. Mirroring is
     * applied even when the tile is already marked, and only the placement is skipped then.
     */
    void biaozhuVideo(final VideoView videoView, boolean isMirror){
        videoView.setIsMirror(isMirror);
        updateMirrorMode();
        if( videoView.isBiaozhu )
            return;
        videoView.moveIn();
        viewContainer.removeView(videoView);
        avBase.setBigStream(videoView);
        RelativeLayout.LayoutParams rSoundLayoutParams = new RelativeLayout.LayoutParams(upimeWidth, upimeHeight);
        // Right edge meets the column: with scrollMarginLeft 1560 and board width 1440 the left
        // margin is 120, the left bar's pixel width in the initLeftWidth example.
        rSoundLayoutParams.leftMargin = scrollMarginLeft - rSoundLayoutParams.width;
        rSoundLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        // Index 0 puts the tile beneath parentView's other children, the inflated layout included.
        parentView.addView(videoView, 0, rSoundLayoutParams);
        videoView.setIsBiaozhu(true);
    }

    /**
     * Expects [url] and hands it to the host's ProcessImage; the catch also covers the case where
     * none has been set.
     */
    @JavascriptInterface
    public void downloadImg(String param){
        try {
            JSONArray jsonArray = new JSONArray(param);
            String downloadUrl = jsonArray.get(0).toString();
            Log.e("xxxx","--"+downloadUrl);
            processImage.processImage(downloadUrl);
        } catch (Exception e) {
            Log.e("xxx",e.toString());
        }
    }

    public void setProcessImage(ProcessImage processImage) {
        this.processImage = processImage;
    }

    /**
     * Set by the host with setProcessImage; downloadImg needs it.
     */
    public ProcessImage processImage;

    interface ProcessImage{
        void processImage(String url);
    }

    /**
     * Only acts while a share is showing: true hides the share panel and false shows it again.
     */
    public void set_rl_screen_share_visible(boolean isVisible){
        if(!screenShareShowing){
            return;
        }
        if (isVisible){
            rl_screen_share.setVisibility(View.GONE);
        }else {
            rl_screen_share.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 判断是否是屏幕共享,不大于10表示桌面共享.
     * @param uid
     * @return
     */
    boolean isDesktopShare(int uid){
        // Example: uid 10 or 0 counts as a screen share, uid 11 as a user.
        return uid <= 10;
    }

    /**
     * 通知网页端退出登录
     * @param tip
     */
    public void logout(final int tip) {
        // Passes the numeric tip code into the page's logout call.
        mWebView.webViewEvaluateJavascript(String.format("window.UPIME.logout(%d);", tip), null);
    }
}
