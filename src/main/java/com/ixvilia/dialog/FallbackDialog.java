/*
 * Shows a welcome line with the current login name and dismisses itself after 2000 ms; the
 * constructor already calls show.
 */
package com.ixvilia.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.ixvilia.widget.ApiConfig;

public class FallbackDialog extends Dialog {
    public FallbackDialog(Activity activity) {
        super(activity);
        TextView text = new TextView(activity);
        text.setPadding(48, 32, 48, 32);
        // With no current user, only the greeting text appears.
        text.setText("欢迎回来，" + (ApiConfig.currentUser == null ? "" : ApiConfig.currentUser.getLoginName()));
        setContentView(text);
        show();
        new Handler(Looper.getMainLooper()).postDelayed(this::dismiss, 2000);
    }
}
