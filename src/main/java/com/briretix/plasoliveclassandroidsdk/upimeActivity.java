/*
 * Hosts a live-class web page inside an activity and connects it to native controls. Intent extras
 * configure the session, a WebView wrapper loads the URL and exposes this object to page script
 * under three names, and a BriretixVideoLiveClassManager runs the video and calls back through the
 * WebViewInterface and ProcessImage methods here. When the native-tool flag is set, a toolbar of
 * drawing tools and popups sends commands into the page with evaluateJavascript, and the manager's
 * status bitmask (mic 1, draw 2, camera 4) decides which tools are enabled. Pictures from the
 * camera, the gallery or a download URL are read as Base64 and handed to the page as data URLs,
 * and a Presentation mirrors the class view on a second display when casting is allowed. Setup
 * waits for camera and audio permission; leaving through the Home key, the exit dialog or the app
 * going to the background logs out and finishes after a short delay.
 */
package com.briretix.plasoliveclassandroidsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Presentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.briretix.plasoliveclassandroidsdk.view.MirrorView;
import com.briretix.plasoliveclassandroidsdk.view.PenSelectPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.PicSelectPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.RubberSelectPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.SettingPopupWindow;
import com.briretix.plasoliveclassandroidsdk.view.UpimeAnswer;
import com.briretix.plasoliveclassandroidsdk.view.UpimeMap;
import com.briretix.plasoliveclassandroidsdk.view.UpimeTimer;
import com.briretix.plasoliveclassandroidsdk.view.toolButton;
import com.briretix.util.Http;
import com.briretix.util.Permission;
import com.briretix.util.BriretixProp;

import id.zelory.compressor.Compressor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.exception.CameraOpenException;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.apache.log4j.Logger;

public class upimeActivity extends Activity implements View.OnClickListener,
        BriretixVideoLiveClassManager.WebViewInterface, BriretixVideoLiveClassManager.ProcessImage {
    Logger logger = Logger.getLogger(upimeActivity.class);
    /**
     * Keys matched against the extras of ACTION_CLOSE_SYSTEM_DIALOGS in initBroadcast; only a
     * reason equal to SYSTEM_DIALOG_REASON_HOME_KEY triggers the logout.
     */
    final String SYSTEM_DIALOG_REASON_KEY = "reason";
    final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";


    /**
     * Message.what code handled by the handler below. Every logout path posts it with a 100 ms
     * delay, so the manager's logout call is made before onClose finishes the activity.
     */
    private final static int LOGOUT = 16;

    /**
     * Intent extra keys read in initExtra; missing booleans default to false and missing strings
     * come back as null.
     */
    public static final String EXTRA_URL = "extra_url";
    public static final String EXTRA_SUPPORT_CAST = "extra_support_cast";

    public static final String TYPE = "listener";

    public static final String EXTRA_IS_NATIVE_TOOL = "extra_is_native_tool";
    public final static String EXTRA_IS_SPEAKER = "extra_is_speaker";
    public final static String EXTRA_IS_PAD = "extra_is_pad";
    public final static String EXTRA_ENABLE_CLASS_ICON_TAG = "extra_enable_class_icon_tag";


    /**
     * A no-argument Handler binds to the Looper of the thread that creates the activity, so
     * onClose runs there even when the message is posted from the broadcast receiver.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGOUT:
                    onClose();
                    break;
            }
        }
    };

    public static final String EXTRA_LOGIN_NAME = "extra_login_name";

    /**
     * Destination file for processPicture's download. It is set there and read again by the
     * download's success callback on another thread.
     */
    String path;

    BriretixVideoLiveClassManager mManager;


    /**
     * Created lazily by getWebViewImpl; every script command in this class goes through it.
     */
    com.briretix.plasoliveclassandroidsdk.WebViewInterface webView;
    PictureProcess mPictureProcess;
    View view;


    // test
    UpimeTimer upimeTimer;
    UpimeAnswer upimeAnswer;


    String loginName;


    /**
     * When false, initNativeTool returns at once. The toolbar callbacks (updateStatus, showTimer,
     * pptPlaying, recvTestCmd, updateUserScore, updateThemeMode) then return early, because their
     * views and popups were never created.
     */
    boolean isNativeTool = false;

    String url;


    BroadcastReceiver receiver;

    /**
     * Found only when isNativeTool is set; onClick and setCanDraw dereference them without checks.
     */
    toolButton tb_choice, tb_pen, tb_rubber, tb_text, tb_pic, tb_setting;
    PenSelectPopupWindow pSelectPen;
    RubberSelectPopupWindow pSelectRube;
    PicSelectPopupWindow pSelectPic;
    SettingPopupWindow pSetting;

    RemotePresentation remotePresentation;


    /**
     * Filled from intent extras in initExtra before init runs. isSpeaker and isPad go to the
     * manager constructor, and supportCast gates initCast.
     */
    boolean isSpeaker = false;
    boolean supportCast = false;
    boolean isPad = false;
    boolean enableClassIconTag = false;



    /**
     * Shows the toolbar, caches its buttons, and creates four popups whose listeners turn each
     * choice into a player.* or switchUserStatus script call. The pen starts checked, matching the
     * draw mode that setCanDraw re-sends while the pen is checked. This must run before the first
     * updateStatus, because that callback and the theme and ppt callbacks dereference these popups
     * and buttons.
     */
    private void initNativeTool(Window window) {
        if (!isNativeTool) {
            return;
        }
        window.findViewById(R.id.rl_toolbar).setVisibility(View.VISIBLE);

        tb_choice = (toolButton) window.findViewById(R.id.tb_choice);
        tb_pen = (toolButton) window.findViewById(R.id.tb_pen);
        tb_pen.setChecked(true);
        tb_rubber = (toolButton) window.findViewById(R.id.tb_rubber);
        tb_text = (toolButton) window.findViewById(R.id.tb_text);
        tb_pic = (toolButton) window.findViewById(R.id.tb_pic);
        tb_setting = (toolButton) window.findViewById(R.id.tb_setting);

        View tb_star = window.findViewById(R.id.tb_star);
        View tv_star = window.findViewById(R.id.tv_star);

        // One specific OEM value hides the score star button and its label.
        if (BriretixProp.getOem().equals("yangguan")) {
            tb_star.setVisibility(View.GONE);
            tv_star.setVisibility(View.GONE);
        }

        //test
        upimeTimer = (UpimeTimer) window.findViewById(R.id.upime_timer);
        upimeAnswer = (UpimeAnswer) window.findViewById(R.id.upime_answer);
        upimeAnswer.setOnSubmitListener(new UpimeAnswer.OnSubmitListener() {
            @Override
            public void submit(int questionId, String content) {
                // Builds the answer command from the question id, the content placed raw inside
                // square brackets, and the login name in double quotes. For example, questionId 5,
                // content "1,2" and login "u1" give t[3,5,[1,2],"u1"].
                String msg = String.format("t[3,%d,[%s],\"%s\"]", questionId, content, loginName);
                Log.d("xx", "sendUpimeCmd:" + msg);
                // The whole command is escaped with toJsStringContent before it goes inside the
                // single-quoted script argument, so quotes in the content or the name cannot end
                // the literal.
                webView.evaluateJavascript("javascript:sendUpimeCmd('" + toJsStringContent(msg) + "');", null);
            }
        });

        pSelectPen = new PenSelectPopupWindow(this);
        pSelectPen.setOnClickListener(new PenSelectPopupWindow.OnClick() {
            @Override
            public void checkLineSize(int size) {
                webView.evaluateJavascript("javascript:player.setPenSize(" + size + ")", null);
            }

            @Override
            public void checkTextSize(int size) {
                webView.evaluateJavascript("javascript:player.setTextSize(" + size + ")", null);
            }

            @Override
            public void checkLineColor(String color, View anchor) {
                // One popup serves both pen and text. The anchor it was shown from decides which
                // player setter gets the color and which button shows the swatch. The color is
                // concatenated unquoted, so it must be an expression the page accepts.
                if (anchor.getId() == R.id.tb_pen) {
                    webView.evaluateJavascript("javascript:player.setPen(" + color + ")", null);
                    tb_pen.setSmallLineColor(color);
                } else if (anchor.getId() == R.id.tb_text) {
                    webView.evaluateJavascript("javascript:player.setTextColor(" + color + ")", null);
                    tb_text.setSmallLineColor(color);
                }


            }

        });
        pSetting = new SettingPopupWindow(this);
        pSetting.setOnClickListener(new SettingPopupWindow.OnClick() {
            @Override
            public void exit() {
                showOutDialog();
                pSetting.dismiss();
            }

            @Override
            public void cameraChecked(boolean isChecked) {
                // The -1 and the STATUS_* bit use the same values as upimeStatus, so STATUS_CAMERA
                // (4) and STATUS_MIC (1) name the device to switch.
                webView.evaluateJavascript("javascript:switchUserStatus(-1, " + STATUS_CAMERA + ", " + isChecked + ") ", null);
            }

            @Override
            public void micChecked(boolean isChecked) {
                Log.d("xx", "micChecked:" + isChecked);
                webView.evaluateJavascript("javascript:switchUserStatus(-1, " + STATUS_MIC + ", " + isChecked + ") ", null);
            }

            @Override
            public void switchCamera() {
                mManager.justSwitchCamera();
            }
        });

        pSelectPic = new PicSelectPopupWindow(this);
        pSelectPic.setOnClickListener(new PicSelectPopupWindow.OnClick() {
            @Override
            public void take() {
                onTakePhoto();
                pSelectPic.dismiss();
            }

            @Override
            public void choose() {
                onSelectPic();
                pSelectPic.dismiss();
            }
        });

        pSelectRube = new RubberSelectPopupWindow(this);
        pSelectRube.setOnClickListener(new RubberSelectPopupWindow.OnClick() {
            @Override
            public void checkLineSize(int size) {
                // Dismisses before sending, so the popup closes on the first size pick.
                pSelectRube.dismiss();
                webView.evaluateJavascript("javascript:player.setRube(" + size + ") ", null);
            }
        });

    }


    private static String toJsStringContent(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20
                    || c == '\u2028' || c == '\u2029') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    /**
     * Returns the existing wrapper or creates one DefaultWebView, so repeated calls give the same
     * instance.
     */
    public com.briretix.plasoliveclassandroidsdk.WebViewInterface getWebViewImpl() {
        if (webView != null) {
            return webView;
        }

        webView = new DefaultWebView(this);
        return webView;
    }


    /**
     * Order matters. The toolbar comes first, then the web view is added to the ll_upime container
     * and loads the URL. initCast then sets isCast before the manager is built with it, and the
     * receiver is registered last, once mManager exists for it to call.
     */
    private void init(Window w) {

        initNativeTool(w);


        webView = getWebViewImpl();


        view = w.findViewById(R.id.ll_upime);

        mPictureProcess = new PictureProcess(upimeActivity.this);

        ((ViewGroup) view).addView(webView.getView(), ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        // The same object is exposed under three names, so page scripts can reach the
        // @JavascriptInterface methods here (onTakePhoto, onSelectPic, onClose, share) through any
        // of them.
        webView.addJavascriptInterface(this, "upimeBridge");
        webView.addJavascriptInterface(this, "upimeNative_");
        webView.addJavascriptInterface(this, "p403");

        webView.loadUrl(url);

        mUpimeMap = (UpimeMap) w.findViewById(R.id.view_map);
        mUpimeMap.setMapView(view);

        initCast();


        // The OEM branch uses the constructor overload with an extra false argument; apart from
        // that, both calls pass the same values.
        if (BriretixProp.getOem().equals("yangguan")) {
            mManager = new BriretixVideoLiveClassManager(this, this, ((ViewGroup) view), isSpeaker, isPad, false, isCast);
        } else {
            mManager = new BriretixVideoLiveClassManager(this, this, ((ViewGroup) view), isSpeaker, isPad, isCast);
        }

        mManager.setProcessImage(this);
        mManager.setEnableClassIconTag(enableClassIconTag);

        initBroadcast();
    }

    /**
     * Must run before init, which reads every field set here.
     */
    private void initExtra() {

        isSpeaker = getIntent().getBooleanExtra(EXTRA_IS_SPEAKER, false);
        isPad = getIntent().getBooleanExtra(EXTRA_IS_PAD, false);
        isNativeTool = getIntent().getBooleanExtra(EXTRA_IS_NATIVE_TOOL, false);
        enableClassIconTag = getIntent().getBooleanExtra(EXTRA_ENABLE_CLASS_ICON_TAG, false);
        supportCast = getIntent().getBooleanExtra(EXTRA_SUPPORT_CAST, false);
        loginName = getIntent().getStringExtra(EXTRA_LOGIN_NAME);
        url = getIntent().getStringExtra(EXTRA_URL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for the class and goes full screen. requestWindowFeature has to come
        // before setContentView, or Android throws.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_upime);


        // Reads the extras before the permission check, because init may run later from
        // onRequestPermissionsResult and needs them by then.
        initExtra();

        //访问摄像头权限
        if (Permission.permissionCA(this)) {
            init(getWindow());
        }
    }

    // cast
    DisplayManager mDisplayManager;
    boolean isCast = false;

    /**
     * Uses the display at index 1 as the cast target only when more than one display exists and
     * the caller allowed casting; with a single display, isCast stays false.
     */
    private void initCast() {

        mDisplayManager = (DisplayManager) getSystemService(DISPLAY_SERVICE);
        Display[] presentationDisplays = mDisplayManager.getDisplays();

        if (presentationDisplays.length > 1 && supportCast) {

            // Reuses an existing presentation instead of creating a second one on the same
            // display.
            if (remotePresentation == null) {
                remotePresentation = new RemotePresentation(this, presentationDisplays[1], this);
            }
            remotePresentation.show();

            isCast = true;

        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //close on home key
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public void initBroadcast() {
        // Logout code 3 is the same code onStop uses when the app goes to the background.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                    String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                    // The reason extra may be absent, so it is null-checked before the comparison.
                    if (reason != null) {
                        if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                            mManager.logout(3);
                            Message message = new Message();
                            message.what = LOGOUT;
                            handler.sendMessageDelayed(message, 100);
                        }
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Unregistered in release, which is guarded so this happens only once.
        registerReceiver(receiver, filter);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry shows the exit dialog and stops. If every entry is granted, or the
        // array is empty, init runs.
        if (requestCode == Permission.REQUEST_CAMERA_AUDIO) {
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    continue;
                } else {
                    //有的permisson没有通过
                    showExitDialog();
                    return;
                }
            }
            //成功获得所有permisson

            init(getWindow());
        }
    }


    /**
     * Both buttons just finish the activity. The dialog is stored in the shared dialog field, so
     * onPause dismisses it if it is still showing.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View exitLiveClassView = View.inflate(this, R.layout.dialog_request_permission, null);
        Button confirmButton = (Button) exitLiveClassView.findViewById(R.id.button_confirm_liveclass);
        Button cancleButton = (Button) exitLiveClassView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(exitLiveClassView);
        builder.setCancelable(true);
        dialog = builder.create();

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭界面，重新验证权限
                upimeActivity.this.finish();
            }
        });
        cancleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //关闭界面，重新验证权限
                upimeActivity.this.finish();
            }
        });

        dialog.show();
    }


    @JavascriptInterface
    public void share(String text) {
    }


    /**
     * Page script calls arrive on a WebView background thread, so the camera setup is posted to
     * the UI thread. The video stream is paused first and re-enabled in both branches of
     * mPicturePickListener.
     */
    @JavascriptInterface
    public void onTakePhoto() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //关闭视频流
                mManager.disableVideo();
                //可拍摄，裁剪
                mPictureProcess.setPictureFrom(PictureFrom.CAMERA);
                mPictureProcess.setClip(true);
                mPictureProcess.setMaxPictureCount(1);
                mPictureProcess.execute(mPicturePickListener);
            }
        });
    }


    @JavascriptInterface
    public void onSelectPic() {


        // Gallery pick with cropping, limited to one image. Video is not paused here, although the
        // listener still calls enableVideo afterwards.
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setClip(true);
        mPictureProcess.setMaxPictureCount(1);

        // Picker orientation is portrait for the two listed manufacturer cases and landscape
        // otherwise.
        if (Build.MANUFACTURER.equals("HUAWEI") && Build.VERSION.SDK_INT == 27)
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else if (Build.MANUFACTURER.equals("360"))
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        mPictureProcess.execute(mPicturePickListener);


    }

    /**
     * Also the target of the LOGOUT message, so every delayed logout ends here.
     */
    @JavascriptInterface
    public void onClose() {
        finish();
    }


    /**
     * Shared by camera and gallery picks; each callback starts by re-enabling video on the UI
     * thread.
     */
    OnPicturePickListener mPicturePickListener = new OnPicturePickListener() {
        @Override
        public void onSuccess(List<String> pathList) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mManager.enableVideo();
                }
            });

            // Only the first path is used, matching the max count of 1 set before each pick.
            final String path = pathList.get(0);

            File imgFile = new File(path);
            // File.length() also returns 0 for a missing file. Either case ends here, with video
            // already re-enabled and nothing sent to the page.
            if (imgFile.length() == 0) {
                return;
            }
            // Compression and Base64 encoding run on a new thread; only the evaluateJavascript
            // call goes back to the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {

                        new Compressor(upimeActivity.this)
                                .setQuality(99)
                                .setMaxWidth(1920)
                                .setMaxHeight(1080)
                                .setCompressFormat(Bitmap.CompressFormat.JPEG)
                                .compressToBitmap(new File(path));

                        final String strPath = file2Base64(path);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The data URL type follows the file suffix. Both photo.gif and
                                // photo.GIF give image/gif, and any other suffix, .jpg included,
                                // is labelled image/png. NO_WRAP Base64 has no quotes or line
                                // breaks, so it fits inside the double-quoted script literal.
                                if (path.endsWith(".gif") || path.endsWith(".GIF")) {
                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/gif;base64," + strPath + "\", {autoResize: true})", null);
                                } else {

                                    webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/png;base64," + strPath + "\", {autoResize: true})", null);
                                }

                            }
                        });

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }).start();


        }

        @Override
        public void onError(Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mManager.enableVideo();
                }
            });
            // A camera open failure also shows a toast; any other error only prints the trace.
            if (e instanceof CameraOpenException) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(upimeActivity.this, R.string.err_open_camera, Toast.LENGTH_SHORT).show();
                    }
                });

                return;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Every activity result is forwarded regardless of request code, so PictureProcess can
        // finish the pick it started.
        mPictureProcess.onProcessResult(requestCode, resultCode, data);

    }


    /**
     * Holds whichever dialog was built last, exit or permission. onPause and the cancel button
     * both dismiss it.
     */
    AlertDialog dialog;

    /**
     * Back never closes directly; it asks through the exit dialog.
     */
    @Override
    public void onBackPressed() {
        showOutDialog();
    }

    /**
     * Both buttons route to this activity's onClick, where confirm logs out with code 0 and cancel
     * dismisses the dialog.
     */
    private void showOutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.dialogNoBg);
        View exitLiveClassView = View.inflate(this, R.layout.dialog_liveclass_out_layout, null);
        Button confirmButton = (Button) exitLiveClassView.findViewById(R.id.button_confirm_liveclass);
        Button cancleButton = (Button) exitLiveClassView.findViewById(R.id.button_cancle_liveclass);
        builder.setView(exitLiveClassView);
        builder.setCancelable(true);
        dialog = builder.create();

        confirmButton.setOnClickListener(this);
        cancleButton.setOnClickListener(this);

        dialog.show();
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing here keeps the dialog from outliving the window when the activity pauses or
        // finishes.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        // When finishing, release runs here so the receiver, manager and web view are torn down
        // early. The later call from onDestroy then stops at the isDestroyed guard.
        if (this.isFinishing()) {
            release();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Logs out only when no process of this package is in the foreground. A stop caused by
        // another activity of this same package coming to the front leaves the session running.
        if (isInBackground(getApplicationContext())) {
            if (mManager != null) {
                mManager.logout(3);
            }
            Message message = new Message();
            message.what = LOGOUT;
            handler.sendMessageDelayed(message, 100);
        }
    }

    /**
     * Finds the first running process that lists this package and reports background unless its
     * importance is exactly IMPORTANCE_FOREGROUND. If no process lists the package, the result is
     * true.
     */
    public static boolean isInBackground(Context ctx) {
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : list) {

            for (String pkgName : appProcessInfo.pkgList) {
                if (pkgName.equals(ctx.getPackageName())) {
                    return appProcessInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }

        return true;
    }


    @Override
    protected void onDestroy() {
        // The second-screen presentation is closed before the activity's own teardown and release.
        if (remotePresentation != null) {
            remotePresentation.dismiss();
        }
        super.onDestroy();
        release();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d("xx", "onConfigurationChanged");
    }

    /**
     * Plain flag recording that release already ran; it is separate from the
     * Activity.isDestroyed() method.
     */
    boolean isDestroyed = false;

    /**
     * Runs at most once, from onPause when finishing or from onDestroy. Each resource is
     * null-checked because init never runs when a permission was denied.
     */
    private void release() {
        if (isDestroyed) {
            return;
        }

        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        if (mManager != null) {
            mManager.close();
        }

        if (webView != null) {
            webView.destroy();
        }

        isDestroyed = true;
    }

    /**
     * Bit flags inside upimeStatus. For example, status 6 means draw and camera are on and mic is
     * off, since 6 & 1 == 0.
     */
    static int STATUS_MIC = 1;
    static int STATUS_DRAW = 2;
    static int STATUS_CAMERA = 4;

    /**
     * Checks only the button whose id equals the argument and unchecks the other three. tb_pic and
     * tb_setting are not selection tools and are left alone.
     */
    private void unCheckAllTb(int exception) {
        tb_choice.setChecked(R.id.tb_choice == exception);
        tb_pen.setChecked(R.id.tb_pen == exception);
        tb_text.setChecked(R.id.tb_text == exception);
        tb_rubber.setChecked(R.id.tb_rubber == exception);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tb_choice) {
            // Draw tools ignore clicks while the draw bit of upimeStatus is clear.
            if ((upimeStatus & STATUS_DRAW) == 0) {
                return;
            }
            unCheckAllTb(R.id.tb_choice);
            webView.evaluateJavascript("javascript:player.setMode(\"select\")", null);
        } else if (v.getId() == R.id.tb_pen) {
            if ((upimeStatus & STATUS_DRAW) == 0) {
                return;
            }

            // Read before unCheckAllTb, so the popup opens only when the pen was already selected.
            // The first click just selects it, and a second click opens the settings.
            if (tb_pen.getChecked()) {
                pSelectPen.show(tb_pen, PenSelectPopupWindow.MODE_PEN);
            }

            unCheckAllTb(R.id.tb_pen);
            webView.evaluateJavascript("javascript:player.setMode(\"draw\")", null);


        } else if (v.getId() == R.id.tb_rubber) {
            if ((upimeStatus & STATUS_DRAW) == 0) {
                return;
            }

            if (tb_rubber.getChecked()) {
                pSelectRube.show(tb_rubber);
            }

            unCheckAllTb(R.id.tb_rubber);
            webView.evaluateJavascript("javascript:player.setMode(\"cleaner\")", null);


        } else if (v.getId() == R.id.tb_text) {

            if ((upimeStatus & STATUS_DRAW) == 0) {
                return;
            }

            if (tb_text.getChecked()) {
                pSelectPen.show(tb_text, PenSelectPopupWindow.MODE_TEXT);
            }
            unCheckAllTb(R.id.tb_text);
            // Pushes the popup's current text size and color before entering insertText mode, so
            // the page uses those values.
            webView.evaluateJavascript("javascript:player.setTextSize(" + pSelectPen.getTextSize() + ")", null);
            webView.evaluateJavascript("javascript:player.setTextColor(" + pSelectPen.getTextColor() + ")", null);
            webView.evaluateJavascript("javascript:player.setMode(\"insertText\")", null);


        } else if (v.getId() == R.id.tb_pic) {
            if ((upimeStatus & STATUS_DRAW) == 0) {
                return;
            }

            pSelectPic.show(tb_pic);

        } else if (v.getId() == R.id.tb_setting) {
            pSetting.show(tb_setting);

        } else if (v.getId() == R.id.button_confirm_liveclass) {
            // Logout code 0 marks a user-confirmed exit; the activity finishes when LOGOUT arrives
            // 100 ms later.
            mManager.logout(0);

            Message message = new Message();
            message.what = LOGOUT;
            handler.sendMessageDelayed(message, 100);
        } else if (v.getId() == R.id.button_cancle_liveclass) {
            dialog.dismiss();
        } else if (v.getId() == R.id.bt_cast) {

            // Toggles the map mode and resets the video views; the map is shown only in mode 0.
            mUpimeMap.switchMode();
            mManager.resetAllVideo();
            findViewById(R.id.view_map).setVisibility(mUpimeMap.getMode() == 0 ? View.VISIBLE : View.GONE);

        }
    }

    /**
     * Text and picture tools also stay disabled while pptPlaying is true. If the pen is selected,
     * draw mode and both colors are sent again so the page matches the toolbar. When casting,
     * losing draw rights hides the cast button and forces map mode 1, which hides the map.
     */
    private void setCanDraw(boolean value) {


        tb_pen.setToolEnabled(value);
        tb_choice.setToolEnabled(value);

        tb_text.setToolEnabled(value && !pptPlaying);
        tb_rubber.setToolEnabled(value);
        tb_pic.setToolEnabled(value && !pptPlaying);


        if (tb_pen.getChecked()) {
            webView.evaluateJavascript("javascript:player.setMode(\"draw\")", null);
            webView.evaluateJavascript("javascript:player.setPen(" + pSelectPen.getPenColor() + ")", null);
            webView.evaluateJavascript("javascript:player.setTextColor(" + pSelectPen.getTextColor() + ")", null);

        }


        if (isCast) {
            findViewById(R.id.bt_cast).setVisibility(value ? View.VISIBLE : View.GONE);
            if (!value) {
                mUpimeMap.setMode(1);
            }
            findViewById(R.id.view_map).setVisibility(mUpimeMap.getMode() == 0 ? View.VISIBLE : View.GONE);

        }
    }


    /**
     * Latest status bitmask from the manager, written by updateStatus and read by onClick,
     * showingDialog and pptPlaying. It is 0 until the first update, so all draw tools start out
     * ignoring clicks.
     */
    int upimeStatus;

    /**
     * May be called off the UI thread, so the value is stored first and the views are updated in a
     * posted runnable. For example, status 3 with no screen share enables drawing, checks mic and
     * unchecks camera.
     */
    @Override
    public void updateStatus(final int status) {
        if (!isNativeTool) {
            return;
        }
        upimeStatus = status;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // Screen sharing overrides the draw bit and disables every draw tool.
                setCanDraw(!isScreenShare && (upimeStatus & STATUS_DRAW) == STATUS_DRAW);


                pSetting.setMicChecked((upimeStatus & STATUS_MIC) == STATUS_MIC);

                pSetting.setCameraChecked((upimeStatus & STATUS_CAMERA) == STATUS_CAMERA);

            }
        });

    }

    @Override
    public View getWebView() {
        return webView.getView();
    }

    /**
     * A positive second count shows the timer; zero or a negative count hides it and resets it to
     * Integer.MAX_VALUE.
     */
    @Override
    public void showTimer(final int second) {
        if (!isNativeTool) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                if (second > 0) {
                    upimeTimer.setTime(second);
                    upimeTimer.setVisibility(View.VISIBLE);
                } else {
                    upimeTimer.setVisibility(View.GONE);
                    upimeTimer.setTime(Integer.MAX_VALUE);
                }
            }
        });

    }

    //for cast
    @Override
    public void showingDialog(final boolean isShowing) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hiding the video and screen-share area applies only to video classes, and it
                // runs even without native tools.
                if (mManager.classType == BriretixVideoLiveClassManager.VIDEO_CLASS) {
                    mManager.set_rl_screen_share_visible(isShowing);
                    mManager.hideVideo(isShowing);

                }
                if (!isNativeTool) {
                    return;
                }
                if (isCast) {
                    //话框弹出的时候采取隐藏无用功能
                    findViewById(R.id.bt_cast).setVisibility(!isShowing && ((upimeStatus & STATUS_DRAW) == STATUS_DRAW) ? View.VISIBLE : View.GONE);
                }
            }
        });

    }

    boolean pptPlaying = false;

    /**
     * Stores the flag and, when playback starts, selects the pen, so text mode, which setCanDraw
     * then disables, cannot stay selected.
     */
    @Override
    public void pptPlaying(boolean playing) {
        if (!isNativeTool) {
            return;
        }
        pptPlaying = playing;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (pptPlaying) {
                    unCheckAllTb(R.id.tb_pen);
                }
                setCanDraw((upimeStatus & STATUS_DRAW) == STATUS_DRAW);
            }
        });

    }

    @Override
    public void recvTestCmd(final String cmd) {
        if (!isNativeTool) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The command string is handed to the answer view unparsed, on the UI thread.
                upimeAnswer.setCmd(cmd);
            }
        });

    }

    @Override
    public void updateUserScore(final int score) {
        if (!isNativeTool) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TextView star = (TextView) findViewById(R.id.tv_star);
                // %d gives the score as a plain decimal number.
                star.setText(String.format("%d", score));
            }
        });

    }


    @Override
    public void updateThemeMode(final int mode) {
        if (!isNativeTool) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any mode other than WHITE_THEME counts as dark. Widgets get mode 0 for white and
                // 1 for dark, and the toolbar gets the dark grey rgb(64, 66, 76).
                boolean white = mode == BriretixVideoLiveClassManager.WHITE_THEME;

                findViewById(R.id.rl_toolbar).setBackgroundColor(white ? Color.WHITE : Color.rgb(64, 66, 76));

                tb_choice.setMode(white ? 0 : 1);
                tb_pen.setMode(white ? 0 : 1);
                tb_text.setMode(white ? 0 : 1);
                tb_pic.setMode(white ? 0 : 1);
                tb_rubber.setMode(white ? 0 : 1);


                upimeTimer.setMode(white ? 0 : 1);
                upimeAnswer.setMode(white ? 0 : 1);

                pSetting.setMode(white ? 0 : 1);


                pSelectPen.setThemeMode(white ? 0 : 1);

                pSelectRube.setThemeMode(white ? 0 : 1);

                pSelectPic.setThemeMode(white ? 0 : 1);
            }
        });
    }


    /**
     * These forwarding methods let the manager use the web view wrapper through the interface
     * instead of holding it.
     */
    @SuppressLint("JavascriptInterface")
    @Override
    public void webViewAddJavascriptInterface(Object object, String name) {
        webView.addJavascriptInterface(object, name);
    }

    @Override
    public void webViewEvaluateJavascript(String script, ValueCallback<String> resultCallback) {
        webView.evaluateJavascript(script, resultCallback);
    }

    @Override
    public void webViewDestroy() {
        webView.destroy();
    }


    /**
     * Downloads the URL into a fixed file, liveclass.jpg, in the app-private myFile directory, so
     * each download overwrites the last; the file is created up front if missing. The download
     * runs on one thread, and on success the encoding runs on another before the page gets the
     * data URL. A failure shows a network-error toast.
     */
    private void processPicture(final String downloadUrl) {
        File file = getDir("myFile", Context.MODE_PRIVATE);
        path = file.getAbsolutePath() + "/liveclass.jpg";
        try {
            File imageFile = new File(path);
            if (!imageFile.exists()) {
                imageFile.createNewFile();
            }
        } catch (Exception e) {
            e.toString();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Http.downloadWithProgress(downloadUrl, path, new Http.DownloadProgress() {
                    @Override
                    public void progress(int value) {
                    }

                    @Override
                    public void success() {

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {

                                    final String strPath = file2Base64(path);
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Here the image type follows the download URL's
                                            // suffix, not the local file name, which always ends
                                            // in .jpg.
                                            if (downloadUrl.endsWith(".gif") || downloadUrl.endsWith(".GIF")) {
                                                webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/gif;base64," + strPath + "\", {autoResize: true})", null);
                                            } else {
                                                webView.evaluateJavascript("javascript:player.prepareImage(\"data:image/png;base64," + strPath + "\", {autoResize: true})", null);
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }
                        }).start();

                    }

                    @Override
                    public void error() {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(upimeActivity.this, R.string.dialog_content_network_err, Toast.LENGTH_LONG).show();
                            }
                        });

                    }
                });
            }
        }).start();
    }

    /**
     * Reads the whole file into memory in 1024-byte chunks and returns it as NO_WRAP Base64, so no
     * line breaks split the script string it is placed in. For example, 3 bytes become 4
     * characters, and 1000 bytes become 1336.
     */
    private String file2Base64(String path) {

        //第一步:创建FileInputStream对象:读取文件的流对象
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        //第二步:将文件内容读到字节输出流ByteArrayOutputStream中,
        //由于传递过来的数据可能很大,所以这里使用;当传送的数据很小时,使用byte[] b = new byte[(int) file.length()];即可读取
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int readLen = 0;
        try {
            while ((readLen = fis.read(buf)) != -1) {
                bos.write(buf, 0, readLen);
            }
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //第三步:将读取到的字节数据进行Base64编码
        byte[] bytes = bos.toByteArray();
        // byte[] 2 Base64
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    /**
     * Manager callback; despite the parameter name, the value is passed on as a download URL.
     */
    @Override
    public void processImage(String path) {
        Log.e("xxxx", "path--" + path);
        processPicture(path);
    }


    ////////////////////////////////////////////////////////////////////////////////////////////////
    //cast
    ////////////////////////////////////////////////////////////////////////////////////////////////

    UpimeMap mUpimeMap;
    private boolean isScreenShare = false;

    //触发屏幕分享事件
    @Override
    public void openScreenShare(boolean open) {
        // Re-running updateStatus with the stored mask recomputes the tool state under the new
        // sharing flag.
        isScreenShare = open;

        updateStatus(upimeStatus);
    }


    /**
     * Content for the second display. It inflates the cast layout and points its MirrorView at the
     * activity's ll_upime container, so the class view appears on the external screen. As an inner
     * class, it reads view directly from the activity.
     */
    private final class RemotePresentation extends Presentation {

        upimeActivity activity;

        public RemotePresentation(Context outerContext, Display display, upimeActivity activity) {
            super(outerContext, display);
            this.activity = activity;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_upime_cast);

            MirrorView mirrorView = (MirrorView) findViewById(R.id.mv_upime);
            mirrorView.setSource(view);

        }

    }


}
