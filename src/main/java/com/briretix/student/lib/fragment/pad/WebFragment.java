package com.briretix.student.lib.fragment.pad;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;

import com.briretix.student.lib.AppLike;
import com.briretix.student.lib.service.DataService;
import com.briretix.student.lib.view.WebViewWrapper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import net.soulwolf.image.picturelib.PictureFrom;
import net.soulwolf.image.picturelib.PictureProcess;
import net.soulwolf.image.picturelib.listener.OnPicturePickListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A fragment that shows a page. The page starts a video upload, a video recording or a picture
 * pick through the @JavascriptInterface methods here; the answers reach it through handler.
 */
public class WebFragment extends Fragment {

    /** The request code of a video recording, also the message that hands chosen media to the page. */
    public static final int REQUEST_RECORD_VIDEO = 4112;

    protected WebViewWrapper webView;
    protected View view;
    protected Context mContext;
    protected AppLike appLike;
    protected PictureProcess mPictureProcess;
    protected WeakHandler handler;
    /** A JSON array: [video path, callback id]. */
    protected String uploadVideoParams;
    protected String uploadVideo_cb;
    protected String videoPath;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        appLike = AppLike.getAppLike();
    }

    /** The page's session has ended; a page that cares overrides it. */
    @JavascriptInterface
    public void tokenError(String msg) {
    }

    /** True when the press was handled here. */
    public boolean onBackPressed() {
        return false;
    }

    /** Uploads the video named in params, [video path, callback id]: first asks for the upload's credentials. */
    @JavascriptInterface
    public void uploadVideo(String params) {
        uploadVideoParams = params;
        DataService.getService().getUploadToken(appLike.getToken());
    }

    /** Records a video with the camera app; its duration reaches the page when it is done. */
    @JavascriptInterface
    public void recordVideo() {
        videoPath = new File(mContext.getExternalCacheDir(), "record_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(videoPath)));
        startActivityForResult(intent, REQUEST_RECORD_VIDEO);
    }

    /** Picks up to count pictures; their paths reach the page as [{"path":p,"type":"image"}, ...]. */
    @JavascriptInterface
    public void choosePicture(int count) {
        mPictureProcess.setPictureFrom(PictureFrom.GALLERY);
        mPictureProcess.setMaxPictureCount(count);
        mPictureProcess.execute(new OnPicturePickListener() {
            @Override
            public void onSuccess(List<String> pathList) {
                JSONArray array = new JSONArray();
                try {
                    for (String path : pathList) {
                        array.put(new JSONObject().put("path", path).put("type", "image"));
                    }
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                handler.sendMessage(handler.obtainMessage(REQUEST_RECORD_VIDEO, array.toString()));
            }

            @Override
            public void onError(Exception e) {
                Log.e("WebFragment", "no picture chosen", e);
            }
        });
    }

    /** Aliyun's path of a video upload: it ends, as Polyv's does, in window.__record_callback. */
    public void aliUpload(String uploadAddress, String uploadAuth, String videoId) {
        try {
            JSONArray array = new JSONArray(uploadVideoParams);
            uploadVideo_cb = array.optString(1);
            Log.d("WebFragment", "uploading video " + videoId);
            DataService.getService().sendVideoToAli(uploadAddress, uploadAuth, new File(array.optString(0)));
        } catch (JSONException e) {
            Log.e("WebFragment", e.toString());
            webView.evaluateJavascript("javascript:window.__record_callback(\"" + uploadVideo_cb + "\",false);", null);
        }
    }

    /** Hands the fragment's messages to the page, one function each, with the message's text as a string. */
    protected static class WeakHandler extends Handler {

        private final WeakReference<WebFragment> fragment;

        public WeakHandler(WebFragment fragment) {
            super(Looper.getMainLooper());
            this.fragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            WebFragment webFragment = fragment.get();
            if (webFragment == null || webFragment.webView == null) {
                return;
            }
            String function;
            switch (msg.what) {
                case 4:
                    function = "window.finishEditor";
                    break;
                case 5:
                    function = "window.pizhuSuccess";
                    break;
                case 7:
                    function = "window.publishAnswerSuccess";
                    break;
                case 8:
                    function = "window.assignNewZy";
                    break;
                case 11:
                    function = "window.sharePictureSuccess";
                    break;
                case REQUEST_RECORD_VIDEO:
                    function = "window.chooseMediaCallback";
                    break;
                default:
                    return;
            }
            String argument = msg.obj == null ? "" : JSONObject.quote(msg.obj.toString());
            webFragment.webView.evaluateJavascript(function + "(" + argument + ");", null);
        }
    }
}
