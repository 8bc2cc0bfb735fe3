/*
 * Passes its launching intent to MainWebView's static WeChat object and finishes at once, showing
 * nothing; it relies on MainWebView having created that object.
 */
package com.evtalix.h5qp.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.evtalix.h5qp.MainWebView;

public class WXEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainWebView.weChat.handleIntent(getIntent());
        finish();
    }
}
