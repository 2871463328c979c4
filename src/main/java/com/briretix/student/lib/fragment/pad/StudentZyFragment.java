/*
 * Hosts the student homework web page inside a fragment and bridges it to the rest of the app. The
 * page is the asset URL from SingleUrlGetter.studentZyFragment, and the fragment exposes itself to
 * its scripts as upimeNative_ and p403. App broadcasts reach the page in two ways: directly, by
 * evaluating a window function, or as a Message with a numeric code posted to the inherited
 * handler. Video upload runs as a broadcast chain: get_token_success starts the DataService upload
 * and saves the page's callback id, and send_video_success reports the result to that callback.
 * Lifecycle callbacks tell the page about foreground and background changes and keep
 * Main.myListener pointing here while visible.
 */
package com.briretix.student.lib.fragment.pad;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.R;
import com.briretix.student.lib.activity.Main;
import com.briretix.student.lib.activity.StudyCenterActivity;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.util.ToastUtil;
import com.briretix.student.lib.view.WebViewWrapper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.soulwolf.image.picturelib.PictureProcess;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Set as Main.myListener while resumed and not hidden, so the activity can reach this fragment
 * through that static field.
 */
public class StudentZyFragment extends WebFragment implements Main.MyListener {

    /**
     * Receiver from the latest initReceiver call; onDestroyView unregisters this object, so it
     * must be the one currently registered.
     */
    BroadcastReceiver recv;

    /**
     * Last answer from the page's nativeBack, true when the page consumed the back press; it is
     * set only inside the evaluateJavascript callback.
     */
    boolean backHandled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Creates the handler here, and onCreateView runs initReceiver after init, so no broadcast can
     * arrive while the handler is null.
     */
    private void init() {
        // Computed once and captured by the listener, so the token and ids in it are those current
        // when init ran.
        final String url = SingleUrlGetter.studentZyFragment();

        webView = new WebViewWrapper();

        // Attaches the web view only once the wrapper reports completion. The JavaScript
        // interfaces are added before loadUrl so that the first page loaded can already see them.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                super.onCompleted();

                ((ViewGroup) view).addView(webView.getWebView(), ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                webView.setProperty();
                webView.setWebContentsDebuggingEnabled(true);
                webView.setJavaScriptEnabled(true);
                webView.addJavascriptInterface(StudentZyFragment.this, "upimeNative_");
                webView.addJavascriptInterface(StudentZyFragment.this, "p403");

                webView.loadUrl(url);
            }
        });

        // Starts the wrapper with the host activity; the page is attached and loaded only from
        // onCompleted above.
        webView.init(getActivity());

        mPictureProcess = new PictureProcess(this);
        // Picture requests started through this object come back via onActivityResult, which
        // routes every code except REQUEST_RECORD_VIDEO here.
        mPictureProcess.setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        handler = new WeakHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // view is kept across onCreateView calls, so init runs once per view, while the receiver is
        // registered each time, to pair with the unregister in onDestroyView. init must follow the
        // inflation because onCompleted adds the web view into view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_empty, container, false);
            init();
        }
        initReceiver();
        return view;
    }

    /**
     * Called from page scripts; turns a token failure into the "token error no tip" broadcast and
     * ignores msg.
     */
    @Override
    @JavascriptInterface
    public void tokenError(String msg) {
        getActivity().sendBroadcast(new Intent("token error no tip"));
    }

    /**
     * Each call makes a new receiver object and stores it in recv, replacing the previous
     * reference.
     */
    public void initReceiver() {
        recv = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                if ("action show news ZY".equals(action)) {
                    webView.evaluateJavascript("window.updateZY();", null);
                } else if ("zy_submit_succ".equals(action) || "zy_submit_fail".equals(action)) {
                    // Success and failure share code 4 and the same finish_editor extra, so the
                    // handler receives the same message shape for both.
                    Message message = new Message();
                    message.what = 4;
                    message.obj = intent.getStringExtra("finish_editor");
                    handler.sendMessage(message);
                } else if ("publish_answer_succ".equals(action)) {
                    Message message = new Message();
                    message.what = 7;
                    message.obj = intent.getStringExtra("answer");
                    handler.sendMessage(message);
                } else if ("pizhu_succ".equals(action)) {
                    String data = intent.getStringExtra("data");
                    Message message = new Message();
                    message.what = 5;
                    message.obj = data;
                    handler.sendMessage(message);
                } else if ("close_check_homework".equals(action)) {
                    // nothing to do here
                } else if ("assign_newzy_upime".equals(action)) {
                    String zyUpimeStr = intent.getStringExtra("zyUpime");
                    parseUpimeData(zyUpimeStr);
                } else if ("share_picture_success".equals(action)) {
                    Message message = new Message();
                    message.what = 11;
                    handler.sendMessage(message);
                } else if ("checked_collection".equals(action)) {
                    // nothing to do here
                } else if ("picture_choose_list".equals(action)) {
                    Message message = new Message();
                    message.what = REQUEST_RECORD_VIDEO;
                    message.obj = intent.getStringExtra("picture_choose_list");
                    handler.sendMessage(message);
                } else if ("get_token_success".equals(action)) {
                    // uploadVideoParams must be a JSON array of [video path, callback id]. The
                    // callback id is kept for the later "send_video_success" broadcast. If the
                    // upload cannot start, the page's callback is told false at once.
                    AppLike.writetoken = intent.getStringExtra("token");
                    AppLike.sign = intent.getStringExtra("sign");
                    try {
                        JSONArray array = new JSONArray(uploadVideoParams);
                        String videoPath = array.optString(0);
                        // Example: ["/sdcard/a.mp4","cb7"] gives video path /sdcard/a.mp4 and
                        // callback id cb7; optString yields "" for a missing entry.
                        uploadVideo_cb = array.optString(1);
                        File file = new File(videoPath);
                        JSONObject tag = new JSONObject();
                        tag.put("title", "");
                        tag.put("tag", "");
                        tag.put("desc", "");
                        DataService.getService().sendVideoToPolyv(appLike.getToken(), AppLike.writetoken, tag.toString(), file, AppLike.sign);
                    } catch (Exception e){
                        Log.e("xxxxx", e.toString());
                        // If parsing fails before uploadVideo_cb is assigned, this reports to
                        // whatever id the field held from an earlier upload.
                        webView.evaluateJavascript("javascript:window.__record_callback(\"" + uploadVideo_cb + "\",false);", null);
                    }
                } else if ("send_video_success".equals(action)) {
                    String sendSuccess = intent.getStringExtra("sendSuccess");
                    Log.e("xxxxxxx", uploadVideo_cb + "---" + sendSuccess);
                    // sendSuccess goes in unquoted as a JavaScript literal, so "true" yields
                    // window.__record_callback("cb7",true) and a missing extra becomes the literal
                    // null.
                    webView.evaluateJavascript("javascript:window.__record_callback(\"" + uploadVideo_cb + "\"," + sendSuccess + ");", null);
                } else if ("get_ali_success".equals(action)) {
                    // The three extras pass to aliUpload unchecked; a missing one arrives as null.
                    String uploadAddress = intent.getStringExtra("uploadAddress");
                    String uploadAuth = intent.getStringExtra("uploadAuth");
                    String videoId = intent.getStringExtra("videoId");
                    aliUpload(uploadAddress, uploadAuth, videoId);
                }
            }
        };
        // Lists the thirteen actions that onReceive handles; an action handled in onReceive but
        // absent here is never delivered.
        IntentFilter filter = new IntentFilter();
        filter.addAction("action show news ZY");
        filter.addAction("zy_submit_succ");
        filter.addAction("zy_submit_fail");
        filter.addAction("publish_answer_succ");
        filter.addAction("close_check_homework");
        filter.addAction("pizhu_succ");
        filter.addAction("assign_newzy_upime");
        filter.addAction("share_picture_success");
        filter.addAction("checked_collection");
        filter.addAction("picture_choose_list");
        filter.addAction("send_video_success");
        filter.addAction("get_token_success");
        filter.addAction("get_ali_success");

        // Only senders holding the "com.briretix.P_msjy" permission get their broadcasts delivered
        // here.
        mContext.registerReceiver(recv, filter, "com.briretix.P_msjy", null);
    }

    public void parseUpimeData(String zyUpimeStr) {
        try {
            JSONObject zyUpime = new JSONObject(zyUpimeStr);
            // A missing code reads as -1, so only an explicit 0 forwards the payload.
            int code = zyUpime.optInt("code", -1);
            if (code == 0) {
                // With code 0 the JSON must contain an obj object, because toString is called on
                // it without a null check.
                JSONObject obj = zyUpime.optJSONObject("obj");
                Message message = new Message();
                message.what = 8;
                message.obj = obj.toString();
                handler.sendMessage(message);
            } else {
                // Any non-zero code shows a short network error toast; text that is not JSON is
                // only logged.
                ToastUtil.showNetErrorShort(mContext);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_RECORD_VIDEO is also the message code used for "picture_choose_list", so both
        // paths reach the handler with the same code. Every other request code goes to
        // PictureProcess.
        if (requestCode == REQUEST_RECORD_VIDEO) {
            Message message = new Message();
            message.what = REQUEST_RECORD_VIDEO;
            // Reports the video at the videoPath field; an unreadable file makes the payload an
            // empty string.
            message.obj = getLocalVideoDuration(videoPath);
            handler.sendMessage(message);
        } else {
            mPictureProcess.onProcessResult(requestCode, resultCode, data);
        }
    }

    /**
     * Returns a one-element JSON array, or "" on any failure. For example, a 65432 ms file at
     * /a.mp4 gives [{"path":"/a.mp4","type":"video","duration":65}], with key order following the
     * HashMap.
     */
    private String getLocalVideoDuration(String videoPath) {
        String videoInfo = "";
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            // parseInt throws if the duration key is missing, and the catch turns that into the
            // empty result.
            int duration = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retriever.release();
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("path", videoPath);
            map.put("type", "video");
            // Integer division drops the remainder, so 999 ms reports 0 seconds.
            map.put("duration", duration / 1000);
            JSONObject jsonObj = new JSONObject(map);
            JSONArray arrayObj = new JSONArray();
            arrayObj.put(jsonObj);
            videoInfo = arrayObj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return videoInfo;
    }

    @Override
    public void onResume() {
        // Tells the page it is in the foreground and claims Main.myListener before the superclass
        // resumes.
        webView.evaluateJavascript("window.applicationEnterForeground();", null);
        Main.myListener = this;
        super.onResume();
    }

    @Override
    public void onPause() {
        StudyCenterActivity.myListener = null;
        super.onPause();
        // The background notice reaches the page after the superclass has paused.
        webView.evaluateJavascript("window.applicationEnterBackground();", null);
    }

    /**
     * Showing and hiding a fragment does not call onResume or onPause, so the listener is claimed
     * or released here as visibility changes.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Main.myListener = hidden ? null : this;
    }

    @Override
    public boolean onBackPressed() {
        // Consumes the back press whenever a web view exists and lets the page decide
        // asynchronously.
        if (webView != null) {
            webView.evaluateJavascript("window.nativeBack();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    // evaluateJavascript returns the JSON form of the result, so only a JavaScript
                    // boolean true matches; the string "true" arrives quoted and undefined arrives
                    // as "null", and both count as unhandled.
                    if (value.equals("true")) {
                        backHandled = true;
                    } else {
                        backHandled = false;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // When the page declines, the whole task moves to the background
                                // instead of the activity finishing.
                                getActivity().moveTaskToBack(true);
                            }
                        });

                    }
                }
            });
            // Returned before the page answers, so the caller never handles this back press
            // itself.
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.unregisterReceiver(recv);
    }
}
