/*
 * Activity that shows one URL full screen in a WebView. startP403Player builds a player URL from
 * the intent's extras, stores it under EXTRA_URL and starts this class with the same intent.
 * onCreate reads that extra back once WebViewWrapper reports that its view is made, then shows and
 * loads it.
 */
package com.briretix.student.lib.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.briretix.student.lib.fragment.pad.SingleUrlGetter;
import com.briretix.student.lib.view.WebViewWrapper;

/** Shows one page full screen. */
public class WebWrapper extends BaseActivity {

    static final String EXTRA_URL = "web_wrapper_url";

    /** Opens the recording player for the intent's file id, title and type. */
    public static void startP403Player(Activity activity, Intent intent) {
        // Each extra is percent-encoded with Uri.encode, so a title such as a&b arrives as one
        // value, a%26b, instead of splitting into two query parameters.
        String url = SingleUrlGetter.p403playerUrl()
                + "&fileId=" + Uri.encode(intent.getStringExtra("P403_COMMON_FILE_ID"))
                + "&title=" + Uri.encode(intent.getStringExtra("p403title"))
                + "&type=" + Uri.encode(intent.getStringExtra("p403type"));
        // The caller's intent is reused, so its other extras travel along to this activity.
        intent.setClass(activity, WebWrapper.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebViewWrapper webView = new WebViewWrapper();
        // The listener must be set before init, since init calls onCompleted at once; a listener
        // set later would never run.
        webView.setListener(new WebViewWrapper.Listener() {
            @Override
            public void onCompleted() {
                setContentView(webView.getWebView());
                webView.setProperty();
                webView.setJavaScriptEnabled(true);
                webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
            }
        });
        webView.init(this);
    }
}
