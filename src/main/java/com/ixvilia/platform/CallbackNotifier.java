/*
 * Helpers around login state. The current user and token come from ApiConfig.currentUser, while
 * user id, login phone and age are written to shared storage through SystemUtil. The class also
 * shows toasts for login success and for the minors' play-time limit.
 */
package com.ixvilia.platform;

import com.ixvilia.BaseCallBack;
import com.ixvilia.SdkCore;
import com.ixvilia.bean.User;
import com.ixvilia.widget.AgeLimit;
import com.ixvilia.widget.ApiConfig;
import com.ixvilia.widget.StringUtil;
import com.se7en.utils.SystemUtil;

import org.json.JSONObject;

public class CallbackNotifier {
    public static final String userIdKey = "user_id";

    public static void saveUserId(String userId) {
        SystemUtil.setSharedString(userIdKey, userId);
    }

    public static User parseUser(String json) {
        try {
            JSONObject o = new JSONObject(json);
            // An empty or missing user_id gives null; e.g. {"login_name":"a"} yields no user, and
            // any JSON error also yields null instead of throwing.
            if (StringUtil.isEmpty(o.optString(userIdKey))) return null;
            return new User(o.getString(userIdKey), o.optString("login_name"), o.optString("token"));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getToken() {
        // Gives an empty string rather than null when nobody is logged in, so the value can go
        // straight into a request.
        return ApiConfig.currentUser == null ? "" : ApiConfig.currentUser.getToken();
    }

    public static boolean isLoggedIn() {
        return !StringUtil.isEmpty(getToken());
    }

    public static void saveLoginPhone(String phone) {
        SystemUtil.setSharedString("login_phone", StringUtil.toStr(phone));
    }

    public static AgeLimit persistAgeLimit(AgeLimit ageLimit) {
        SystemUtil.setSharedString("age", ageLimit.getAge() + "");
        // Returns its argument so the call can be chained.
        return ageLimit;
    }

    public static void notifyAgeLimit(AgeLimit ageLimit) {
        if (ageLimit.isMinor()) {
            SdkCore.showToast("未成年人每日22:00至次日8:00不能进行游戏");
        }
    }

    public static void notifySuccess(BaseCallBack callBack) {
        SdkCore.showToast("登录成功");
    }
}
