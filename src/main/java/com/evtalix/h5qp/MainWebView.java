/*
 * Adds the page's single entry point, callNative, which routes calls to the WeChat or Zz2217
 * plugin and forwards lifecycle and activity results to Zz2217. Calls arrive from the JavaScript
 * bridge with params as JSON text. That text is parsed on the calling thread, and dispatch is then
 * posted to the UI thread, where the plugins run.
 */
package com.evtalix.h5qp;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.alibaba.fastjson.JSON;
import com.evtalix.h5qp.plugin.WeChat;
import com.evtalix.h5qp.plugin.Zz2217;

import java.util.Map;

public class MainWebView extends DynamicBaseWebViewActivity {
    /**
     * Static so the WeChat entry activities can pass their intent to it; it is null until this
     * activity's onCreate runs, and each onCreate replaces it.
     */
    public static WeChat weChat;
    private Zz2217 zz2217;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        weChat = new WeChat(this, getString(R.string.wechat_app_id), this);
        zz2217 = new Zz2217(this);
    }

    @JavascriptInterface
    public void callNative(final String plugin, final String event, final int callbackId, String params) {
        // Parsed before posting, so malformed JSON throws here and no plugin is reached.
        final Map<String, Object> map = JSON.parseObject(params);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unknown plugin or event names fall through and nothing is called, so the page
                // gets no reply for them.
                if (plugin.equals("WeChat")) {
                    weChat.onWeChatEvent(event, callbackId, map);
                } else if (plugin.equals("Zz2217")) {
                    // Only login and pay receive the callback id; logout and exit never reply
                    // through nativeCallback from here.
                    if (event.equals("login")) zz2217.login(callbackId);
                    else if (event.equals("logout")) zz2217.logout();
                    else if (event.equals("pay")) zz2217.pay(callbackId, map);
                    else if (event.equals("exit")) zz2217.exit();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        zz2217.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        zz2217.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        zz2217.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        zz2217.onActivityResult(requestCode, resultCode, data);
    }
}
