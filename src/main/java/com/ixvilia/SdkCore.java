/*
 * Central singleton behind ZzManager. init records the host activity and callback, reads app ids
 * into ApiConfig and starts the floating window and the server calls. login, pay, accountSwitch
 * and exit then report through that one BaseCallBack, so init must run first. Much of the state
 * sits in statics shared with other classes, such as currentActivity and ApiConfig.currentUser.
 */
package com.ixvilia;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import com.ixvilia.TimedActivity.TimerHandle;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;
import com.ixvilia.floatview.FloatWindow;
import com.ixvilia.http.HttpClient;
import com.ixvilia.platform.CallbackNotifier;
import com.ixvilia.platform.LoginDialog;
import com.ixvilia.storage.AutoLoginStore;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.AppUtil;
import com.ixvilia.widget.ServerApi;
import com.se7en.utils.SystemUtil;

import org.json.JSONObject;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;

public class SdkCore {
    public static Context appContext;
    /**
     * Replaced by ZzManager.onResume; dialogs, requests and exit all use it, so it should be the
     * activity in front.
     */
    public static Activity currentActivity;
    private static SdkCore instance;
    private BaseCallBack callBack;

    public static SdkCore getInstance() {
        // Created lazily without locking, so the first call should come from one thread.
        if (instance == null) instance = new SdkCore();
        return instance;
    }

    public static void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_SHORT).show();
    }

    void init(Activity activity, BaseCallBack callBack) {
        appContext = activity.getApplicationContext();
        currentActivity = activity;
        this.callBack = callBack;
        ApiConfig.appId = AppUtil.getMetaData(activity, "ZZ_APP_ID");
        ApiConfig.appKey = AppUtil.getMetaData(activity, "ZZ_APP_KEY");
        ApiConfig.gameId = AppUtil.getMetaData(activity, "ZZ_GAME_ID");
        ApiConfig.appSecret = AppUtil.getMetaData(activity, "ZZ_APP_SECRET");
        // For example, a cache dir ending in /cache gives .../cache/update.apk, the file
        // UpdateManager downloads into.
        Constants.apkFilePath = activity.getCacheDir() + "/update.apk";
        // Replaces any earlier float window and adds its label to this activity's content.
        FloatWindow.instance = new FloatWindow(activity);
        ServerApi.initSdk(activity.getApplication());
        ServerApi.reportInstall(appContext);
        ServerApi.loadConfigSwitches(appContext);
        ServerApi.loadBannerAds(activity);
    }

    void login() {
        final Activity activity = currentActivity;
        // Silent login runs only when the saved auto flag is true; missing saved credentials throw
        // and fall through to the dialog.
        if (AutoLoginStore.get(activity, "auto")) {
            try {
                JSONObject saved = new JSONObject(SystemUtil.getSharedString("object", ""));
                ServerApi.invisibleLogin(activity, saved.getString("login_name"), saved.getString("password"),
                        value -> ServerApi.submitLogin(activity, true, callBack));
                // Returns without opening the dialog; the silent login's callback continues the
                // flow.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showLoginPage();
    }

    public void showLoginPage() {
        // Each call builds a new dialog and keeps it in the static field.
        LoginDialog.dialog = new LoginDialog(currentActivity, callBack);
        LoginDialog.dialog.show();
    }

    public void onLoginFailed() {
        // Failure codes sent from here: 2 login failed, 4 account switch, 7 payment; LoginDialog
        // uses 3 for cancel.
        callBack.failed(2, "登录失败");
    }

    public User getUser() {
        return ApiConfig.currentUser;
    }

    void accountSwitch() {
        // Clearing the user and the auto flag makes the next login() show the dialog; refresh then
        // hides the float label, because isLoggedIn is now false.
        ApiConfig.currentUser = null;
        AutoLoginStore.save(appContext, "auto", false);
        if (FloatWindow.instance != null) FloatWindow.instance.refresh();
        callBack.failed(4, "切换账号");
    }

    void pay(final Order order) {
        // Refused with code 7 before any request when payments are switched off.
        if (!ApiConfig.isPayEnabled) {
            callBack.failed(7, "支付未开放");
            return;
        }
        ApiConfig.lastOrderNo = order.getOrderNo();
        RequestParams params = new RequestParams(ApiConfig.payUrl);
        order.addTo(params);
        // An empty token is sent when nobody is logged in.
        params.addBodyParameter("token", CallbackNotifier.getToken());
        HttpClient.request(HttpMethod.POST, currentActivity, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Only a true "paid" field counts as success; a missing field reads as false, so
                // it also reports code 7.
                if (com.alibaba.fastjson.JSON.parseObject(result).getBooleanValue("paid")) {
                    ServerApi.reportEventPay(appContext, 3, order.getAmount());
                    callBack.successPay(order);
                } else {
                    callBack.failed(7, "支付失败");
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {
                // Transport errors use the same code 7, carrying the error message instead.
                callBack.failed(7, err);
            }
        });
    }

    void exit() {
        ServerApi.reportUseOrClose(appContext, 2);
        // Finishes whichever activity is current, not necessarily the one passed to init.
        currentActivity.finish();
    }

    void onDestroy() {
        // Removes the repeating check so it stops posting to the main looper.
        if (TimerHandle.instance != null) TimerHandle.instance.cancel();
    }

    public void showDialog(int id) {
        // Any id but 265 does nothing; the dialog cannot be cancelled, so its button, which calls
        // exit, is the only way out.
        if (id != 265) return;
        new AlertDialog.Builder(currentActivity)
                .setMessage("根据国家规定，未成年人每日22:00至次日8:00不能进行游戏")
                .setCancelable(false)
                .setPositiveButton("退出游戏", (dialog, which) -> exit())
                .show();
    }
}
