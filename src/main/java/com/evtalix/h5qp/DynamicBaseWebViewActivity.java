/*
 * Hosts the HTML5 game in a full-screen WebView loaded from game/index.html under the app's
 * private files directory. It lets subclasses call global JavaScript functions with one JSON
 * argument. The activity itself is exposed to the page as NativeBridge.
 */
package com.evtalix.h5qp;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;

import java.util.Map;

public class DynamicBaseWebViewActivity extends Activity {
    public String gamePath;
    protected WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gamePath = getFilesDir().getAbsolutePath() + "/game/";
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(this, "NativeBridge");
        setContentView(webView);
        webView.loadUrl("file://" + gamePath + "index.html");
    }

    public void callJSFunction(String name, Map<String, Object> params) {
        // name is inserted as written, so it must be a global function name; params become JSON,
        // giving for example nativeCallback({"code":0}). The script's result is discarded.
        webView.evaluateJavascript(name + "(" + JSON.toJSONString(params) + ")", null);
    }

    public void myLog(String msg) {
        Log.d("h5qp", msg);
    }
}
