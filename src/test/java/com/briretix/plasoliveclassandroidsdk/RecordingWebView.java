package com.briretix.plasoliveclassandroidsdk;

import android.app.Activity;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The page's side of upimeActivity, set through getWebViewImpl: it keeps every script it is given
 * and answers those it has answers for. Its view is a plain one, which Robolectric lays out (its
 * WebView never takes a size).
 */
class RecordingWebView implements WebViewInterface {

    final List<String> scripts = new ArrayList<>();
    final Map<String, String> answers = new HashMap<>();
    final Map<String, Object> bridges = new HashMap<>();
    final View view;
    String url;
    boolean destroyed;

    RecordingWebView(Activity activity) {
        view = new FrameLayout(activity);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        scripts.add(script);
        if (resultCallback != null && answers.containsKey(script)) {
            resultCallback.onReceiveValue(answers.get(script));
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        bridges.put(name, object);
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void loadUrl(String url) {
        this.url = url;
    }

    @Override
    public void destroy() {
        destroyed = true;
    }

    String last() {
        return scripts.get(scripts.size() - 1);
    }

    boolean ran(String script) {
        return scripts.contains(script);
    }
}
