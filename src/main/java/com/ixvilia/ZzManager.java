/*
 * Static entry points for the host game, each forwarding to the SdkCore singleton; initActivity
 * must be called first. onResume keeps SdkCore's current activity in step with the resumed one.
 * onActivityResult and onPause do nothing.
 */
package com.ixvilia;

import android.app.Activity;
import android.content.Intent;

import com.ixvilia.bean.Order;

public class ZzManager {
    public static void initActivity(Activity activity, BaseCallBack callBack) {
        SdkCore.getInstance().init(activity, callBack);
    }

    public static void login() {
        SdkCore.getInstance().login();
    }

    public static void accountSwitch() {
        SdkCore.getInstance().accountSwitch();
    }

    public static void pay(Order order) {
        SdkCore.getInstance().pay(order);
    }

    public static void exit() {
        SdkCore.getInstance().exit();
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public static void onResume(Activity activity) {
        // Re-pointing here makes dialogs, payments and exit act on the activity in front.
        SdkCore.currentActivity = activity;
    }

    public static void onPause(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
        SdkCore.getInstance().onDestroy();
    }
}
