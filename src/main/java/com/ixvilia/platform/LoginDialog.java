/*
 * Account login dialog with account and password fields, a login button and a trial button. Login
 * sends the typed credentials through ServerApi.invisibleLogin, then on its callback calls
 * submitLogin with true. The trial button asks ServerApi for a trial account. Cancelling reports
 * failed code 3.
 */
package com.ixvilia.platform;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkCore;
import com.ixvilia.widget.ServerApi;

public class LoginDialog extends Dialog {
    /**
     * Set by SdkCore.showLoginPage to the dialog it opens.
     */
    public static LoginDialog dialog;

    public LoginDialog(final Activity activity, final BaseCallBack callBack) {
        super(activity);
        setTitle("账号登录");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText account = new EditText(activity);
        account.setHint("账号");
        final EditText password = new EditText(activity);
        password.setHint("密码");
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        Button login = new Button(activity);
        login.setText("登录");
        login.setOnClickListener(v -> {
            // Only the account is trimmed; the password is used exactly as typed, spaces included.
            String name = account.getText().toString().trim();
            String pwd = password.getText().toString();
            // Either field empty shows a toast and sends nothing.
            if (name.isEmpty() || pwd.isEmpty()) {
                SdkCore.showToast("账号或密码不能为空");
                return;
            }
            // This handler does not dismiss the dialog.
            ServerApi.invisibleLogin(activity, name, pwd, value -> ServerApi.submitLogin(activity, true, callBack));
        });
        Button trial = new Button(activity);
        trial.setText("试玩");
        trial.setOnClickListener(v -> ServerApi.requestTrialLogin(activity, callBack));
        layout.addView(account);
        layout.addView(password);
        layout.addView(login);
        layout.addView(trial);
        setContentView(layout);
        // Runs on back press, outside touch or cancel(), but not on dismiss(), so a dialog closed
        // by code reports no code 3.
        setOnCancelListener(d -> callBack.failed(3, "登录取消"));
    }
}
