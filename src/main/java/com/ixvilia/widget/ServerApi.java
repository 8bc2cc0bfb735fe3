/*
 * Static network layer of the SDK. Each method builds an xUtils RequestParams and sends it, either
 * directly through x.http() or through HttpClient.request. Parsed results go into shared static
 * state, such as ApiConfig fields, Tips, SetUpInfo, LeftDialogInfo and GiftInfo, or into shared
 * preferences through SystemUtil. initSdk initialises xUtils, SystemUtil and ApiConfig.channelId,
 * which the later requests depend on. A successful submitLogin fans out into loadTipStatus,
 * loadSetUpInfo, loadLeftDialogInfo, loadGiftInfo and loadNoticeDialog, and on auto login into
 * loadUserProfile, which builds the age-limit state. Requests are asynchronous, so callers learn
 * of completion only through the optional callbacks, and most failure handlers do nothing.
 */
package com.ixvilia.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.se7en.utils.SystemUtil;
import com.zz2217.ZzWelcomeActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.Constants;
import com.ixvilia.SdkCore;
import com.ixvilia.TimedActivity.TimerHandle;
import com.ixvilia.TimedActivity.TimerManager;
import com.ixvilia.bean.GUserinfo;
import com.ixvilia.bean.LeftDialogInfo;
import com.ixvilia.bean.Tips;
import com.ixvilia.bean.gift.GiftInfo;
import com.ixvilia.bean.set.SetUpInfo;
import com.ixvilia.update.UpdateManager;
import com.ixvilia.dialog.AdDialog;
import com.ixvilia.dialog.FallbackDialog;
import com.ixvilia.http.HttpClient;
import com.ixvilia.http.JsonUtil;
import com.ixvilia.storage.AutoLoginStore;
import com.ixvilia.floatview.FloatWindow;
import com.ixvilia.platform.CallbackNotifier;
import com.ixvilia.platform.LoginDialog;
import com.ixvilia.platform.ShareHelper;
import com.ixvilia.platform.TrialDialog;
import com.ixvilia.platform.WeChatHelper;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ServerApi {
    /**
     * Shared by every initSdk call in the process. Only initSdk's failure paths increment it, and
     * nothing in this class resets it. Once it passes 1, later initSdk calls still initialise the
     * libraries but never send the version check again.
     */
    private static int retryCount = 0;
    private static final String[] reportTypes = new String[]{
        "activate",
        "register",
        "payment"
    };

    /**
     * Initialises xUtils, SystemUtil and AppUtil with the application context, reads the channel
     * id, then asks the version endpoint whether an update exists. The setup lines run before the
     * retry guard, so each retry repeats them. Trace of the guard: with retryCount 0 a request is
     * sent. A failure or empty body makes it 1 and one more request is sent. A second failure
     * makes it 2, and the recursive call returns before building a request.
     */
    public static void initSdk(final Application app) {
        x.Ext.init(app);
        SystemUtil.setContext(app.getApplicationContext());
        AppUtil.init(app.getApplicationContext());
        ApiConfig.channelId = AppUtil.getChannel(app.getApplicationContext());
        SystemUtil.setSharedString("", "133");
        if (retryCount > 1) return;
        RequestParams params = new RequestParams("https://api.h5.sdkhost.example/box/sy/version");
        params.addQueryStringParameter("", "133");
        params.addQueryStringParameter("", ApiConfig.appId);
        params.addQueryStringParameter("pid", ApiConfig.channelId);
        params.addQueryStringParameter("update_sdk_version", "2");
        // With a 1000 ms connect timeout, a server that does not accept the connection within a
        // second fails into onError and the retry path.
        params.setConnectTimeout(1000);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    // A checkUpdate result of 1 is the only case that starts the download, marks
                    // isUpdating and calls install, in that order. Any other result leaves the
                    // update manager untouched.
                    if (UpdateManager.getInstance().checkUpdate(app, result) == 1) {
                        UpdateManager.getInstance().downloadUpdate(app);
                        UpdateManager.getInstance().isUpdating = true;
                        UpdateManager.getInstance().install();
                    }
                } else {
                    // 失败时重试，最多重试两次
                    retryCount++;
                    initSdk(app);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The failure is counted before recursing so the guard at the top of initSdk sees
                // the new value.
                retryCount++;
                initSdk(app);
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Reports the install once per installation, using the shared string init_stall as a done
     * flag. Once that flag is 1, each later call reports a use event through
     * reportUseOrClose(context, 1) instead. Otherwise it collects device and app fields, signs
     * them and posts them as one data body parameter.
     */
    public static void reportInstall(Context context) {
        String initInstall = SystemUtil.getSharedString("init_stall","");
        if (initInstall.equals("1")) {
            reportUseOrClose(context, 1);
            return;
        }
        Map<String, String> params = new HashMap<>();
        try {
            params.put("screen_size", DeviceUtil.getScreenSize(context));
            params.put("device_id", DeviceUtil.getDeviceId(context));
            params.put("device_name", android.os.Build.MODEL);
            params.put("imsi", DeviceUtil.getImsi(context));
            params.put("imei", DeviceUtil.getImei(context));
            params.put("oaid", ApiConfig.oaid);
            params.put("system_version", android.os.Build.VERSION.SDK_INT + "");
            params.put("sdk_version", "133");
            params.put("package_name", context.getPackageName());
            params.put("application_name", AppUtil.getAppName(context));
            params.put("app_version", AppUtil.getVersionName(context));
            params.put("application_version", AppUtil.getVersionCode(context) + "");
            params.put("", "android");
            params.put("mac", DeviceUtil.getMacAddress(context));
            params.put("android_id", DeviceUtil.getAndroidId(context));
            params.put("", ApiConfig.appId);
            params.put("ccid", ApiConfig.appKey);
            params.put("pid", ApiConfig.channelId);

            // Keys are sorted in String's natural order so the signed string is deterministic. For
            // example, app_version comes before application_name because the underscore sorts
            // before the letter l.
            Set<String> keyset = params.keySet();
            List<String> keylist = new ArrayList<>(keyset);
            Collections.sort(keylist);

            StringBuilder signStr = new StringBuilder();
            final int len = keylist.size();
            for (int i = 0; i < len; i++) {
                String key = keylist.get(i);
                // Only these four values are URL-encoded in UTF-8, and only in the string that is
                // hashed; the data body below sends them raw. If any of them is null,
                // URLEncoder.encode throws, the catch at the end swallows it, and nothing is sent.
                if (key.equals("screen_size") || key.equals("application_name") || key.equals("mac") || key.equals("device_name")) {
                    signStr.append(key).append("=").append(URLEncoder.encode(params.get(key), "utf-8"));
                } else {
                    signStr.append(key).append("=").append(params.get(key));
                }
                // The separator is skipped after the last pair, giving a string like a=1&b=2 with
                // no trailing ampersand.
                if (i != len - 1) {
                    signStr.append("&");
                }
            }
            signStr.append("");
            String privateKey = "" + signStr.toString();
            String sign = com.se7en.endecryption.MD5.md5(signStr.toString());

            // The posted body uses a different layout from the signed string: each pair is
            // followed by a tab, and sign= with the MD5 closes it, e.g. a=1, tab, b=2, tab,
            // sign=hash.
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String key = keylist.get(i);
                data.append(key).append("=").append(params.get(key)).append("\t");
            }
            data.append("sign=").append(sign);

            RequestParams req = new RequestParams("http://api.wap.sdkhost.example/report/install");
            req.addBodyParameter("data", data.toString());
            org.xutils.x.http().post(req, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    // The done flag is written only when the response equals the expected body.
                    // Any other body, or an error, leaves it unset, so the next call sends the
                    // install report again.
                    if (result.equals("")) {
                        SystemUtil.setSharedString("init_stall","1");
                    }
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {

                }

                @Override
                public void onFinished() {

                }
            });
        } catch (Exception e) {
            // Any exception while building or signing, including an encoding failure, drops the
            // report silently.
            e.printStackTrace();
        }
    }

    /**
     * Fire-and-forget POST of an event type with the game id and app key to the burial point URL.
     * Both callback branches are empty, so callers get no result and failures are not retried.
     */
    public static void reportType(final String type) {
        RequestParams params = new RequestParams(ApiConfig.burialPointUrl);
        params.addQueryStringParameter("type", type);
        params.addQueryStringParameter("game_id", ApiConfig.gameId);
        params.addQueryStringParameter("", ApiConfig.appId);
        params.addQueryStringParameter("ccid", ApiConfig.appKey);

        HttpClient.request(HttpMethod.POST, SdkCore.appContext, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(String err, int errorCode) {
            }
        });
    }

    /**
     * Shorthand for reportEvent with pay 0 and no completion callback.
     */
    public static void reportEventType(Context context, int type) {
        reportEvent(context, type, 0, null);
    }

    /**
     * Same as reportEventType, but forwards a pay amount.
     */
    public static void reportEventPay(Context context, int type, int pay) {
        reportEvent(context, type, pay, null);
    }

    /**
     * Sends one device event as query parameters, with the event type and pay amount as decimal
     * strings. The optional DoneCallback runs only on a successful response. On failure, or on an
     * exception while collecting device data, it is never called, so a caller must not rely on
     * onDone to continue.
     */
    public static void reportEvent(final Context context, final int channelEventType, final int pay, final DoneCallback callback) {
        try {
            Logger.debug("reportType========", channelEventType + "");
            RequestParams req = new RequestParams(ApiConfig.reportEventUrl);
            req.addQueryStringParameter("device_id", DeviceUtil.getDeviceId(context));
            req.addQueryStringParameter("", "1");
            req.addQueryStringParameter("imei", DeviceUtil.getImei(context));
            req.addQueryStringParameter("oaid", ApiConfig.oaid);
            req.addQueryStringParameter("ipv6", NetworkUtil.getIpv6());
            req.addQueryStringParameter("mac", DeviceUtil.getMacAddress(context));
            req.addQueryStringParameter("android_id", DeviceUtil.getAndroidId(context));
            req.addQueryStringParameter("user_id", ApiConfig.userId);
            req.addQueryStringParameter("event_type", channelEventType + "");
            req.addQueryStringParameter("pay", pay + "");
            req.addQueryStringParameter("_manufacturer", DeviceUtil.getManufacturer());
            req.addQueryStringParameter("_ryosversion", DeviceUtil.getOsVersion());
            req.addQueryStringParameter("_rydevicetype", android.os.Build.MODEL);
            req.addQueryStringParameter("_network", NetworkUtil.getNetworkType(context));
            // Slashes in the screen size become asterisks, so a value like 1080/1920 is sent as
            // 1080*1920.
            req.addQueryStringParameter("_resolution", DeviceUtil.getScreenSize(context).replace("/", "*"));
            req.addQueryStringParameter("", NetworkUtil.getCarrier(context));
            req.addQueryStringParameter("_app_version", AppUtil.getVersionName(context));


            HttpClient.request(HttpMethod.POST, context, req, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) callback.onDone();
                }

                @Override
                public void onFailure(String err, int errorCode) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 获取角标状态
    public static void loadTipStatus(final Context context) {
        // Fires four independent GETs, one per index passed to getServerUrl. Each callback
        // captures its own index, so responses may arrive in any order and each updates only its
        // own flag in Tips.
        int len = 4;
        int i = 0;
        for (i = 0; i < len; i++) {
            RequestParams req = new RequestParams(getServerUrl(i));
            final int index = i;
            HttpClient.request(HttpMethod.GET, context, req, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    if (index == 0) {
                        // Any non-empty body other than the literal 0 turns the VIP tip on; an
                        // empty body or 0 turns it off. The gift branch below follows the same
                        // rule.
                        if (!StringUtil.isEmpty(result) && !result.equals("0")) {
                            Tips.getInstance().setVipTip(true);
                        } else {
                            Tips.getInstance().setVipTip(false);
                        }
                    } else if (index == 1) {
                        if (!StringUtil.isEmpty(result) && !result.equals("0")) {
                            Tips.getInstance().setGiftTip(true);
                        } else {
                            Tips.getInstance().setGiftTip(false);
                        }
                    } else if (index == 2) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // getInt throws JSONException when a key is missing or not numeric, so
                            // a partial response leaves the community tip at its previous value
                            // instead of clearing it. Otherwise, any one of the four counters
                            // above zero turns it on.
                            if (jsonObject.getInt("moments_hint_reply") > 0
                                || jsonObject.getInt("moments_hint_praise") > 0
                                || jsonObject.getInt("moments_hint_good") > 0
                                || jsonObject.getInt("moments_hint_follow") > 0) {
                                Tips.getInstance().setCommunityTip(true);
                            } else {
                                Tips.getInstance().setCommunityTip(false);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onFailure(String err, int errorCode) {

                }
            });
        }
    }

    /**
     * Maps a loop index to its endpoint. 0 is the VIP reward count, 1 builds the gift count URL
     * from the base, game id and path, 2 is the moments hint URL, and any other index reuses the
     * VIP URL.
     */
    private static String getServerUrl(int i) {
        switch (i) {
            case 0:
                return ApiConfig.vipRewardCountUrl;
            case 1:
                return ApiConfig.gameBaseUrl + ApiConfig.gameId + ApiConfig.cardGiftCountPath;
            case 2:
                return ApiConfig.momentHintUrl;
            default:
                return ApiConfig.vipRewardCountUrl;
        }
    }

    // 加载左侧菜单的信息
    public static void loadLeftDialogInfo(final Context context, final DoneCallback callback) {
        // Replaces the static LeftDialogInfo list with the parsed response before calling
        // callback, so the callback can read the new list. On failure neither happens and the old
        // list stays.
        StringBuilder url = new StringBuilder();
        url.append(ApiConfig.sdkGiftItemsUrl).append("?").append("game_id=").append(ApiConfig.gameId);
        RequestParams params = new RequestParams(url.toString());
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                LeftDialogInfo.setLeftInfos(JsonUtil.parseList(result, LeftDialogInfo.class));

                if (callback != null) callback.onDone();
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    // 上传文件
    public static void uploadFile(Context context, String filePath, final StringCallback callback) {

        // Posts the file as a multipart body field named file when the path is non-null and the
        // file exists. A null path or a missing file falls through to the toast instead. The
        // callback gets the raw response only on success and is called without a null check, so it
        // must be non-null whenever the file exists.
        if (filePath != null) {
            final File file = new File(filePath);

            if (file.exists()) {
                RequestParams params = new RequestParams(ApiConfig.uploadUrl);
                params.setMultipart(true);
                params.addBodyParameter("file", file);
                HttpClient.request(HttpMethod.POST, context, params, false, new HttpClient.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        callback.onResult(result);
                    }

                    @Override
                    public void onFailure(String err, int errorCode) {

                    }
                });
                // Returning here limits the toast to the null-path and missing-file cases.
                return;
            }
        }
        SdkCore.showToast("");
    }

    /**
     * Receives a single string result: uploadFile passes the raw server response and
     * invisibleLogin passes success.
     */
    public interface StringCallback {
        void onResult(String value);
    }

    // 静默登录
    public static void invisibleLogin(final Context context, String user, final String password, final StringCallback callback) {
        // Logs in without UI by posting the login name and password as a JSON body. On success,
        // the response is extended with method=account and the password, and the user id is saved
        // and setup info requested before the user is parsed, so those two steps happen even when
        // parsing fails. A null parse result shows a toast and returns without calling callback.
        // Otherwise the JSON is stored under object, any open login dialog is dismissed, and
        // callback gets success.
        Map<String, String> params = new HashMap<>();
        params.put("login_name", user);
        params.put("password", password);
        RequestParams req = new RequestParams(ApiConfig.authLoginUrl);
        req.setBodyContent(JsonUtil.toJson(params));

        HttpClient.request(HttpMethod.POST, context, req, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);

                    jsonObject.put("method","account");
                    jsonObject.put("password", password);
                    // getString throws if the response lacks the user id key; the catch below then
                    // ends the login with no toast and no callback.
                    CallbackNotifier.saveUserId(jsonObject.getString(CallbackNotifier.userIdKey));
                    loadSetUpInfo(context, null);
                    ApiConfig.currentUser = CallbackNotifier.parseUser(jsonObject.toString());
                    if (ApiConfig.currentUser == null) {
                        SdkCore.showToast("\u81ea\u52a8\u767b\u5f55\u5931\u8d25\uff0c\u8bf7\u624b\u52a8\u91cd\u65b0\u767b\u5f55");
                        return;
                    }
                    // The stored JSON includes the added method and password fields along with the
                    // server response.
                    SystemUtil.setSharedString("object", jsonObject.toString());
                    if (LoginDialog.dialog != null && LoginDialog.dialog.isShowing()) {
                        LoginDialog.dialog.dismiss();
                    }
                    // ApiConfig.userId is set from the parsed user so later reports such as
                    // reportEvent carry it.
                    ApiConfig.userId = ApiConfig.currentUser.getUserId();
                    callback.onResult("success");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    /**
     * 上报登录，获取一些必要的信息
     */
    public static void submitLogin(final Context context, final boolean autoLogin, final BaseCallBack callBack) {
        // Reports a login with device, app and channel fields plus the current token, then on
        // success refreshes all per-session state. It starts the five loaders in parallel without
        // waiting, restarts the timer, and for auto login checks the stored session before
        // completing. On failure only SdkCore.onLoginFailed runs, and callBack is not called.
        RequestParams req = new RequestParams(ApiConfig.submitLoginUrl);
        req.addQueryStringParameter("ccgame_id", ApiConfig.gameId);
        req.addQueryStringParameter("creative", "");
        req.addQueryStringParameter("screen_size", DeviceUtil.getScreenSize(context));
        req.addQueryStringParameter("device_id", DeviceUtil.getDeviceId(context));
        req.addQueryStringParameter("device_name", android.os.Build.MODEL);
        req.addQueryStringParameter("imsi", DeviceUtil.getImsi(context));
        req.addQueryStringParameter("imei", DeviceUtil.getImei(context));
        req.addQueryStringParameter("oaid", ApiConfig.oaid);
        req.addQueryStringParameter("system_version", android.os.Build.VERSION.SDK_INT + "");
        req.addQueryStringParameter("sdk_version", "133");
        req.addQueryStringParameter("package_name", context.getPackageName());
        req.addQueryStringParameter("application_name", AppUtil.getAppName(context));
        req.addQueryStringParameter("app_version", AppUtil.getVersionName(context));
        req.addQueryStringParameter("application_version", AppUtil.getVersionCode(context) + "");
        req.addQueryStringParameter("", "android");
        req.addQueryStringParameter("mac", DeviceUtil.getMacAddress(context));
        req.addQueryStringParameter("android_id", DeviceUtil.getAndroidId(context));
        req.addQueryStringParameter("", ApiConfig.appId);
        req.addQueryStringParameter("ccid", ApiConfig.appKey);
        req.addQueryStringParameter("pid", ApiConfig.channelId);
        // The request carries whatever token CallbackNotifier holds when it is built.
        req.addQueryStringParameter("token", CallbackNotifier.getToken());

        req.addQueryStringParameter("ipv6", NetworkUtil.getIpv6());
        req.addQueryStringParameter("manufacturer", DeviceUtil.getManufacturer());
        req.addQueryStringParameter("product", DeviceUtil.getProduct());
        req.addQueryStringParameter("brand", DeviceUtil.getBrand());
        req.addQueryStringParameter("model", DeviceUtil.getModel());
        req.addQueryStringParameter("board", DeviceUtil.getBoard());
        req.addQueryStringParameter("device", DeviceUtil.getDevice());
        req.addQueryStringParameter("fingerprint", DeviceUtil.getFingerprint());
        req.addQueryStringParameter("host", DeviceUtil.getHost());
        req.addQueryStringParameter("serial", DeviceUtil.getSerial());
        req.addQueryStringParameter("sdk_int", "" + DeviceUtil.getSdkInt());
        req.addQueryStringParameter("release", DeviceUtil.getOsVersion());
        req.addQueryStringParameter("language", DeviceUtil.getLanguage());

        // These underscore-prefixed fields repeat the set reportEvent sends, so both endpoints
        // receive the same device descriptors.
        req.addQueryStringParameter("_manufacturer", DeviceUtil.getManufacturer());
        req.addQueryStringParameter("_ryosversion", DeviceUtil.getOsVersion());
        req.addQueryStringParameter("_rydevicetype", android.os.Build.MODEL);
        req.addQueryStringParameter("_network", NetworkUtil.getNetworkType(context));
        req.addQueryStringParameter("_resolution", DeviceUtil.getScreenSize(context).replace("/", "*"));
        req.addQueryStringParameter("", NetworkUtil.getCarrier(context));
        req.addQueryStringParameter("_app_version", AppUtil.getVersionName(context));

        HttpClient.request(HttpMethod.POST, context, req, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Clearing isSplashPending here means a type 1 response from loadBannerAds that
                // arrives after this point no longer opens the welcome activity.
                ApiConfig.lastOrderNo = "";
                ApiConfig.isSplashPending = false;
                loadTipStatus(context);
                loadSetUpInfo(context, null);
                loadLeftDialogInfo(context, null);
                loadGiftInfo(context, null);
                // SdkCore.currentActivity is passed because loadNoticeDialog takes an Activity,
                // not the Context given to this method.
                loadNoticeDialog(SdkCore.currentActivity);

                // The old TimerHandle instance is cancelled and the last tag cleared before
                // TimerManager.start(context, 1) begins a new timer.
                if (TimerHandle.instance != null) {
                    TimerHandle.instance.cancel();
                }
                TimerHandle.lastTag = "";
                TimerManager.start(context, 1);

                // For auto login, a missing session shows the login page and returns, so
                // successLogin is not called on that path. Otherwise currentUser is dereferenced,
                // so it must be set whenever isLoggedIn() is true.
                if (autoLogin) {
                    if (!CallbackNotifier.isLoggedIn()) {
                        SdkCore.getInstance().showLoginPage();
                        return;
                    }
                    // loadUserProfile is asynchronous, so successLogin below fires before the age
                    // data arrives.
                    loadUserProfile(ApiConfig.currentUser.getUserId(), callBack);
                    ApiConfig.userId = ApiConfig.currentUser.getUserId();
                    AutoLoginStore.save(context, "auto", true);

                }
                // Reached for manual login and for auto login with a session; callBack receives
                // whatever ApiConfig.currentUser holds at this moment.
                ApiConfig.isAgeLimitEnabled = true;
                callBack.successLogin(ApiConfig.currentUser);
            }

            @Override
            public void onFailure(String err, int errorCode) {
                SdkCore.getInstance().onLoginFailed();
            }
        });
    }

    /**
     * Sends role data for the current SDK user as a signed GET built by buildUserInfoUrl; the
     * response is not acted on and errors are ignored. The result of getUser() is dereferenced
     * directly, so this needs a logged-in user.
     */
    public static void reportUserInfo(GUserinfo gUserinfo) {
        String userId = SdkCore.getInstance().getUser().getUserId();
        String url = buildUserInfoUrl(userId, ApiConfig.gameId, gUserinfo);
        RequestParams params = new RequestParams(url);
        org.xutils.x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                if (!TextUtils.isEmpty(result)) {
                    result.equals("success");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Builds the query in two parts. sbParams holds the game id, level, role name, server id and
     * user id, and only that part is signed. playerInfo holds the remaining fields and optional
     * extras and is appended after it unsigned. Role fields are passed through Uri.encode, while
     * userId and gameId are appended as given.
     */
    public static String buildUserInfoUrl(String userId, String gameId, GUserinfo gUserinfo) {
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("").append(gameId);
        sbParams.append("&glevel=").append(Uri.encode(gUserinfo.getGlevel()));
        sbParams.append("&rname=").append(Uri.encode(gUserinfo.getRname()));
        sbParams.append("").append(Uri.encode(gUserinfo.getSid()));
        sbParams.append("&uid=").append(userId);
        StringBuilder playerInfo = new StringBuilder();
        playerInfo.append("&relevel=").append(Uri.encode(gUserinfo.getRelevel()));
        playerInfo.append("&fightvalue=").append(Uri.encode(gUserinfo.getFightvalue()));
        playerInfo.append("&viplevel=").append(Uri.encode(gUserinfo.getViplevel()));
        playerInfo.append("&onlinetime=").append(Uri.encode(gUserinfo.getOnlinetime()));
        playerInfo.append("").append("133");

        // Optional fields are appended only when non-empty, in a fixed order, so absent values are
        // left out of the URL rather than sent empty.
        if (!StringUtil.isEmpty(gUserinfo.getRole_id())) {
            playerInfo.append("&role_id=").append(Uri.encode(gUserinfo.getRole_id()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getsName())) {
            playerInfo.append("&sName=").append(Uri.encode(gUserinfo.getsName()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getGameBalanceParams())) {
            playerInfo.append("&gameBalanceParams=").append(Uri.encode(gUserinfo.getGameBalanceParams()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getPartyId())) {
            playerInfo.append("&partyId=").append(Uri.encode(gUserinfo.getPartyId()));

        }

        if (!StringUtil.isEmpty(gUserinfo.getPartyName())) {
            playerInfo.append("&partyName=").append(Uri.encode(gUserinfo.getPartyName()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getPartyRoleName())) {
            playerInfo.append("&partyRoleName=").append(Uri.encode(gUserinfo.getPartyRoleName()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getProfessionId())) {
            playerInfo.append("&professionId=").append(Uri.encode(gUserinfo.getProfessionId()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getProfessionName())) {
            playerInfo.append("&professionName=").append(Uri.encode(gUserinfo.getProfessionName()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getProfessionGender())) {
            playerInfo.append("&professionGender=").append(Uri.encode(gUserinfo.getProfessionGender()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getFriendlist())) {
            playerInfo.append("&friendlist=").append(Uri.encode(gUserinfo.getFriendlist()));
        }

        if (!StringUtil.isEmpty(gUserinfo.getExtrasParams())) {
            playerInfo.append("&extrasParams=").append(Uri.encode(gUserinfo.getExtrasParams()));
        }


        // The sign is the MD5 of the signed part followed by appSecret: with signed part P and
        // secret S it hashes P+S. Changing any field in playerInfo therefore does not change the
        // sign.
        String sign = MD5.md5(sbParams.toString() + ApiConfig.appSecret);

        return ApiConfig.reportUserInfoUrl + sbParams.toString() + playerInfo.toString() + "&sign=" + sign;
    }

    //加载用户实名信息
    public static void loadUserProfile(String userId, final BaseCallBack callBack) {
        // Fetches age data for a user and rebuilds ApiConfig.ageLimit from it. Age 0 counts as no
        // profile; any other age marks has_profile true and stores the real name and ID card
        // values from the response. A missing key throws JSONException, which stops the handler
        // before ageLimit is replaced.
        RequestParams params = new RequestParams(ApiConfig.adultDetailUrl);
        params.addBodyParameter("user_id", userId);

        HttpClient.request(HttpMethod.GET, SdkCore.currentActivity, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getInt("age") == 0) {
                        jsonObject.put("has_profile", false);
                    } else {
                        jsonObject.put("has_profile", true);
                        SystemUtil.setSharedString(ApiConfig.realnameKey, jsonObject.getString(ApiConfig.realnameKey));
                        SystemUtil.setSharedString(ApiConfig.idCardKey, jsonObject.getString(ApiConfig.idCardKey));
                    }
                    // persistAgeLimit's return value replaces ApiConfig.ageLimit, so
                    // notifyAgeLimit and updateTimerState act on that returned object, not the one
                    // built here.
                    ApiConfig.ageLimit = new AgeLimit(jsonObject.getInt("age"), 0, userId, jsonObject.getBoolean("has_profile"));
                    ApiConfig.ageLimit.setCallBack(callBack);
                    ApiConfig.ageLimit = CallbackNotifier.persistAgeLimit(ApiConfig.ageLimit);
                    CallbackNotifier.notifyAgeLimit(ApiConfig.ageLimit);
                    ApiConfig.ageLimit.updateTimerState();

                    // Without a profile, the caller is notified of success at once. With a profile
                    // and an age under AgeLimit.minAdultAge, the dialog is shown only when the
                    // local hour is 22 or later or earlier than 8. For example, age 15 at hour 23
                    // or hour 7 shows it, while hour 8 or 21 does not.
                    if (!jsonObject.getBoolean("has_profile")) {
                        CallbackNotifier.notifySuccess(callBack);
                    } else if (jsonObject.getBoolean("has_profile") && jsonObject.getInt("age") < AgeLimit.minAdultAge) {
                        Calendar cal = Calendar.getInstance();
                        int hour = cal.get(Calendar.HOUR_OF_DAY);
                        if (hour >= 22 || hour < 8) {
                            SdkCore.getInstance().showDialog(265);
                        }
                    }
                    if (jsonObject.getBoolean("has_profile")) {
                        // userAge is updated only for users with a profile, so a user without one
                        // keeps any earlier value.
                        ApiConfig.userAge = ApiConfig.ageLimit.getAge();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    /**
     * Requests activity pages of type 1 and 2 in parallel and reads the first element of each JSON
     * array response. Type 1 fills the splash fields and may open ZzWelcomeActivity; type 2 fills
     * the banner fields. An empty array, a missing key or a request failure sets
     * isBannerLoadFailed for either type, and nothing here resets it.
     */
    public static void loadBannerAds(final Activity activity) {
        for (int i = 1; i < 3; i++) {
            final int index = i;
            RequestParams params = new RequestParams(ApiConfig.activityPageUrl);
            params.addQueryStringParameter("type", i + "");
            HttpClient.request(HttpMethod.GET, activity, params, false, new HttpClient.HttpCallback() {
                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONArray(result).getJSONObject(0);
                        if (index == 1) {
                            ApiConfig.splashLinkUrl = jsonObject.getString("click_enter_url");
                            ApiConfig.splashImageUrl = jsonObject.getString("img_url");
                            ApiConfig.splashPosition = jsonObject.getString("position");
                            // The welcome activity opens only when a splash is still pending,
                            // position is 1, and the image URL is neither empty nor the text null.
                            // Clearing isSplashPending first stops the same flag from launching it
                            // twice.
                            if (ApiConfig.isSplashPending && ApiConfig.splashPosition.equals("1") && !StringUtil.isEmpty(ApiConfig.splashImageUrl) && !StringUtil.toStr(ApiConfig.splashImageUrl).equals("null")) {
                                ApiConfig.isSplashPending = false;
                                Intent intent = new Intent(activity, ZzWelcomeActivity.class);
                                activity.startActivity(intent);
                            }
                        } else {
                            ApiConfig.bannerImageUrl = StringUtil.toStr(jsonObject.getString("img_url"));
                            ApiConfig.bannerLinkUrl = StringUtil.toStr(jsonObject.getString("click_enter_url"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ApiConfig.isBannerLoadFailed = true;
                    }
                }

                @Override
                public void onFailure(String err, int errorCode) {
                    ApiConfig.isBannerLoadFailed = true;
                }
            });
        }
    }

    //加载公告
    public static void loadNoticeDialog(final Activity activity) {
        // Builds an AdDialog when the response has a usable image URL and otherwise constructs a
        // FallbackDialog. Parse errors and request failures also construct the fallback.
        RequestParams params = new RequestParams(ApiConfig.activityPopupUrl);
        HttpClient.request(HttpMethod.GET, activity, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String imgUrl = jsonObject.getString("img_url");
                    String linkUrl = jsonObject.getString("link_url");
                    String title = jsonObject.getString("title");
                    // getString returns the text null for a JSON null, so that value is rejected
                    // as well as an empty one.
                    if (!StringUtil.isEmpty(imgUrl) && !StringUtil.toStr(imgUrl).equals("null")) {
                        AdDialog adDialog = new AdDialog(activity, imgUrl, linkUrl, title);
                        adDialog.show();
                    } else {
                        new FallbackDialog(activity);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    new FallbackDialog(activity);
                }

            }

            @Override
            public void onFailure(String err, int errorCode) {
                new FallbackDialog(activity);
            }
        });
    }

    // 页面设置的信息
    public static void loadSetUpInfo(Context context, final DoneCallback callback) {
        // Replaces the SetUpInfo singleton with the parsed response and saves its login phone. A
        // non-null callback runs instead of the float window refresh. With a null callback, as
        // from submitLogin and invisibleLogin, an existing FloatWindow is refreshed.
        RequestParams params = new RequestParams(ApiConfig.profileSetupStateUrl);

        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                SetUpInfo instance = JsonUtil.parse(result, SetUpInfo.class);

                SetUpInfo.setInstance(instance);
                CallbackNotifier.saveLoginPhone(instance.getLogin_phone());

                if (callback != null) callback.onDone();
                else {
                    if (FloatWindow.instance != null) {
                        FloatWindow.instance.refresh();
                    }
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    //加载是否开启支付和获取Config
    public static void loadConfigSwitches(final Context context) {
        // Reads the share config, WeChat id and key, and the pay switch, then initialises
        // ShareHelper and WeChatHelper only when their values are non-empty. The reads run in
        // order and throw on a missing key, so one missing key skips every later assignment and
        // both initialisations. For example, without wechat_key, isPayEnabled keeps its previous
        // value.
        RequestParams params = new RequestParams(ApiConfig.configUrl + "?game_id=" + ApiConfig.gameId);

        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    ShareHelper.shareConfig = jsonObject.getString("");
                    WeChatHelper.wechatId = jsonObject.getString("wechat_id");
                    WeChatHelper.wechatKey = jsonObject.getString("wechat_key");
                    ApiConfig.isPayEnabled = jsonObject.getBoolean("config_sw");
                    if (!StringUtil.isEmpty(ShareHelper.shareConfig)) {
                        ShareHelper.init(context);
                    }
                    if (!StringUtil.isEmpty(WeChatHelper.wechatId) && !StringUtil.isEmpty(WeChatHelper.wechatKey)) {
                        WeChatHelper.init(context);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    /**
     * Downloads url to savePath with auto rename off, so the file keeps the given path. On success
     * it installs only if UpdateManager reports the download complete. The install path comes from
     * Constants.apkFilePath, not from the downloaded File, so savePath has to name that same file
     * for this download to be installed.
     */
    public static void downloadFile(String url, final String savePath) {
        RequestParams params = new RequestParams(url);
        params.setSaveFilePath(savePath);
        params.setAutoRename(false);
        org.xutils.x.http().get(params, new Callback.CommonCallback<File>() {

            @Override
            public void onSuccess(File result) {
                if (UpdateManager.getInstance().isDownloaded()) {
                    UpdateManager.getInstance().setApkPath(Constants.apkFilePath);
                    UpdateManager.getInstance().isUpdating = true;
                    UpdateManager.getInstance().install();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * Posts a signed use or close report with the same sorted-key MD5 scheme as reportInstall, but
     * over identifier fields only and with no URL encoding. type 1 goes to the use endpoint; any
     * other value, such as 0 or 2, goes to the close endpoint. Results and errors are ignored.
     */
    public static void reportUseOrClose(final Context context, final int type) {
        Map<String, String> params = new HashMap<>();
        try {
            params.put("imsi", DeviceUtil.getImsi(context));
            params.put("imei", DeviceUtil.getImei(context));
            params.put("oaid", ApiConfig.oaid);
            params.put("", ApiConfig.appId);
            params.put("ccid", ApiConfig.appKey);
            params.put("pid", ApiConfig.channelId);

            Set<String> keyset = params.keySet();
            List<String> keylist = new ArrayList<>(keyset);
            Collections.sort(keylist);

            StringBuilder signStr = new StringBuilder();
            final int len = keylist.size();
            for (int i = 0; i < len; i++) {
                String key = keylist.get(i);
                signStr.append(key).append("=").append(params.get(key));
                if (i != len - 1) {
                    signStr.append("&");
                }
            }
            signStr.append("");
            String privateKey = "" + signStr.toString();
            String sign = com.se7en.endecryption.MD5.md5(signStr.toString());

            // The body is tab-separated pairs followed by sign=, matching reportInstall's layout.
            StringBuilder data = new StringBuilder();
            for (int i = 0; i < len; i++) {
                String key = keylist.get(i);
                data.append(key).append("=").append(params.get(key)).append("\t");
            }
            data.append("sign=").append(sign);

            RequestParams req;
            if (type == 1) {
                req = new RequestParams("http://api.wap.sdkhost.example/report/use");
            } else {
                req = new RequestParams("http://api.wap.sdkhost.example/report/close");
            }
            req.addBodyParameter("data", data.toString());
            org.xutils.x.http().post(req, new Callback.CommonCallback<String>() {
                @Override
                public void onSuccess(String result) {
                }

                @Override
                public void onError(Throwable ex, boolean isOnCallback) {
                }

                @Override
                public void onCancelled(CancelledException cex) {
                }

                @Override
                public void onFinished() {
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches a trial account and extends it with the register type as action, a registration time
     * from StringUtil.formatDate(null), and method=trial. The result goes to a TrialDialog
     * together with callBack. Unlike the other requests, it uses the four-argument
     * HttpClient.request overload. A parse error or request failure shows nothing and never calls
     * callBack.
     */
    public static void requestTrialLogin(final Activity activity, final BaseCallBack callBack) {
        RequestParams params = new RequestParams(ApiConfig.demoAccountUrl);
        HttpClient.request(HttpMethod.GET, activity, params, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    jsonObject.put("action", ApiConfig.registerType);
                    jsonObject.put("reg_time", StringUtil.formatDate(null));
                    jsonObject.put("method", "trial");

                    TrialDialog trialDialog = new TrialDialog(activity, callBack, jsonObject);
                    trialDialog.show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    /**
     * Sends a log line as an encoded query value in a GET, so characters such as ampersands and
     * spaces do not split the query. The response is ignored.
     */
    public static void sendLog(String log) {
        RequestParams params = new RequestParams("http://h5.sdkhost.example/platform/logger?log=" + Uri.encode(log));
        HttpClient.request(HttpMethod.GET, SdkCore.appContext, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }

    //加载可领取的礼包信息
    public static void loadGiftInfo(Context context, final DoneCallback callback) {
        // Builds the gift list URL from the base, game id and list path. It replaces the static
        // GiftInfo list with the parsed response and then runs the optional callback; on failure
        // neither happens.
        String url = ApiConfig.gameBaseUrl + ApiConfig.gameId + ApiConfig.cardGiftListPath;
        RequestParams params = new RequestParams(url);
        HttpClient.request(HttpMethod.GET, context, params, false, new HttpClient.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                GiftInfo.setGiftInfos(JsonUtil.parseList(result, GiftInfo.class));
                if (callback != null) callback.onDone();
            }

            @Override
            public void onFailure(String err, int errorCode) {

            }
        });
    }
}
