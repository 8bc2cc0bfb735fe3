/*
 * Small label in the activity's top-left corner showing the logged-in name, plus a dot when Tips
 * has anything pending. It is hidden while logged out. refresh must be called again whenever login
 * state or tips change, as SdkCore does on account switch.
 */
package com.ixvilia.floatview;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixvilia.bean.Tips;
import com.ixvilia.platform.CallbackNotifier;
import com.ixvilia.widget.ApiConfig;

public class FloatWindow {
    public static FloatWindow instance;
    public final TextView view;

    public FloatWindow(Activity activity) {
        view = new TextView(activity);
        // Alpha 0xCC is 204 of 255, so the dark background is about 80% opaque.
        view.setBackgroundColor(0xCC333333);
        view.setTextColor(Color.WHITE);
        view.setPadding(16, 8, 16, 8);
        activity.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        refresh();
    }

    public void refresh() {
        // isLoggedIn needs a non-null currentUser with a token, so the getLoginName call below
        // cannot meet a null user.
        if (!CallbackNotifier.isLoggedIn()) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(ApiConfig.currentUser.getLoginName() + (Tips.getInstance().hasTip() ? " ●" : ""));
        view.setVisibility(View.VISIBLE);
    }
}
