/*
 * Shows a trial account's name and password so the player can note them. Pressing enter logs in
 * with those credentials. It passes false to submitLogin, where LoginDialog and auto-login pass
 * true.
 */
package com.ixvilia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvilia.BaseCallBack;
import com.ixvilia.widget.ServerApi;

import org.json.JSONObject;

public class TrialDialog extends Dialog {
    public TrialDialog(final Activity activity, final BaseCallBack callBack, JSONObject account) {
        super(activity);
        setTitle("试玩账号");
        // optString does not throw on a missing key, so the dialog opens even for an incomplete
        // account object.
        final String name = account.optString("login_name");
        final String password = account.optString("password");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView info = new TextView(activity);
        info.setText("账号：" + name + "\n密码：" + password + "\n请牢记您的账号和密码");
        Button enter = new Button(activity);
        enter.setText("进入游戏");
        enter.setOnClickListener(v -> {
            // Dismissed before the login starts, so the credentials are no longer on screen.
            dismiss();
            ServerApi.invisibleLogin(activity, name, password, value -> ServerApi.submitLogin(activity, false, callBack));
        });
        layout.addView(info);
        layout.addView(enter);
        setContentView(layout);
    }
}
