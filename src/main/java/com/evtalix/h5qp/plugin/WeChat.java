/*
 * Connects a web page's WeChat requests to the WeChat Open SDK and returns the results to the
 * page. onWeChatEvent checks that WeChat is installed, then sends login, pay, share or
 * mini-program requests through the one IWXAPI built in the constructor. WeChat answers through
 * handleIntent, which passes the intent back to the SDK so that onResp runs on this object. onResp
 * turns each reply into callSuccess or callErr. The m_bLogin flag is the only state shared between
 * the request and reply sides.
 */
package com.evtalix.h5qp.plugin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.alibaba.fastjson.JSONObject;
import com.evtalix.h5qp.MainWebView;
import com.evtalix.h5qp.gtea.tools.SysTools;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

public class WeChat extends ThirdParty implements IWXAPIEventHandler{
    /**
     * Built and registered once in the constructor, and used for every request and for intent
     * handling.
     */
    private IWXAPI wxapi;
    /**
     * Set by Login and cleared only by a successful login reply, so onResp can tell that an OK
     * reply carries an auth code.
     */
    private boolean m_bLogin = false;
    public WeChat(Context context, String appId, MainWebView activity){
        // The final true makes the SDK check the app signature. registerApp must come before any
        // sendReq.
        wxapi = WXAPIFactory.createWXAPI(context, appId, true);
        wxapi.registerApp(appId);
        mActivity = activity;
    }

    /**
     * Replies come back as intents. This hands them to the SDK, which calls onReq or onResp on
     * this handler.
     */
    public void handleIntent(Intent intent){
        wxapi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        JSONObject jResult = new JSONObject();
        // Mini-program launch responses are cast to WXLaunchMiniProgram.Resp and only logged, so a
        // mini-program return never reaches the web callback.
        if(baseResp.getType()==ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM){
            String extMsg = ((WXLaunchMiniProgram.Resp)baseResp).extMsg;
            mActivity.myLog("miniprogram is back : " + extMsg);
        } else {
            // Maps SDK error codes to the page's codes: denied is 3, cancel is 2, general failure
            // is 1, and any other code is 4, passing on the SDK's errStr.
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    callErr(-1, 3, "用户拒绝授权！");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callErr(-1, 2, "用户取消操作！");
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    callErr(-1, 1, "操作发生异常！");
                    break;
                case BaseResp.ErrCode.ERR_OK:
                    try {
                        // Only a login reply is cast to SendAuth.Resp: the flag may still be set
                        // by a cancelled or denied login when a pay or share reply comes, and
                        // those return just the bundle id.
                        if(m_bLogin && baseResp instanceof SendAuth.Resp){
                            jResult.put("code", ((SendAuth.Resp) baseResp).code);
                            m_bLogin = false;
                        }

                        jResult.put("bundleid", mActivity.getPackageName());
                        callSuccess(jResult);
                    }catch (Exception ex)
                    {
                        ex.printStackTrace();
                        callErr(-1, 1, "操作发生异常！");
                    }
                    break;
                default:
                    callErr(-1, 4, baseResp.errStr);
                    break;
            }
        }
    }

    /**
     * An event name that matches none of the four branches is ignored, and no callback is made.
     */
    public void onWeChatEvent(String Event, int callbackId, Map<String, Object> params){
        if(!wxapi.isWXAppInstalled()){
            callErr(callbackId, 5, "请先安装微信！");
            return;
        }

        if (Event.equals("Login")){
            Login(callbackId, params);
        }
        else if (Event.equals("Pay")){
            Pay(callbackId, params);
        }
        else if (Event.equals("Share")){
            Share(callbackId, params);
        }
        else if (Event.equals("OpenMiniProgram")){
            OpenMiniProgram(callbackId, params);
        }
    }

    /**
     * A null or unknown scene name falls back to a chat session, so sharing never fails on a bad
     * scene.
     */
    private int getMsgScene(String key) {
        if(key == null) return SendMessageToWX.Req.WXSceneSession;
        if(key.equals("session")) return SendMessageToWX.Req.WXSceneSession;
        if(key.equals("timeline")) return SendMessageToWX.Req.WXSceneTimeline;
        if(key.equals("favorite")) return SendMessageToWX.Req.WXSceneFavorite;
        return SendMessageToWX.Req.WXSceneSession;
    }

    private void Login(int callbackId, Map<String, Object> params){
        // Returns at once if checkCallbackId refuses the id, before the login flag is set.
        if (!checkCallbackId(callbackId)) return;
        m_bLogin = true;

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The stored nCallbackId is sent as the OAuth state in decimal text.
        req.state = String.valueOf(nCallbackId);
        wxapi.sendReq(req);
    }

    private void Pay(int callbackId, Map<String, Object> params){
        // The whole payment must sit in a nested "pay" map. Only its absence is checked; missing
        // fields inside it go through as null.
        Map<String, Object> pay = (Map)params.get("pay");
        if (pay == null){
            callErr(callbackId, 5, "参数不全！");
            return;
        }

        PayReq request = new PayReq();
        request.appId = (String)pay.get("appid");
        request.partnerId = (String)pay.get("partnerid");
        request.prepayId= (String)pay.get("prepayid");
        request.packageValue = (String)pay.get("package");
        request.nonceStr= (String)pay.get("noncestr");
        // The timestamp must arrive as an Integer. Any other numeric type throws
        // ClassCastException here.
        request.timeStamp= String.valueOf((Integer)pay.get("timestamp"));
        request.sign= (String)pay.get("sign");
        wxapi.sendReq(request);
    }

    private void Share(int callbackId, Map<String, Object> params){
        String type = (String)params.get("type");
        if (type == null){
            callErr(callbackId, 5, "参数不全！");
            return;
        }

        // A type other than text, url or image is ignored without a callback.
        if(type.equals("text")) ShareText(callbackId, params);
        else if(type.equals("url")) ShareUrl(callbackId, params);
        else if(type.equals("image")) ShareImage(callbackId, params);
    }

    private String buildTransaction(String type) {
        // Gives a label plus the current millisecond count, such as "img" followed by the millis,
        // so each request gets a different transaction string.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void ShareText(int callbackId, Map<String, Object> params) {
        // Neither value is checked. A missing scene means a chat session through getMsgScene.
        String scene = (String)params.get("scene");
        String text = (String)params.get("text");

        //初始化WXTextObject对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        //用WXTextObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.mediaObject = textObj;
        msg.description = text;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.scene = getMsgScene(scene);
        req.message = msg;
        wxapi.sendReq(req);
    }


    private void ShareUrl(int callbackId, Map<String, Object> params){
        String scene = (String)params.get("scene");
        String url = (String)params.get("url");
        String title = (String)params.get("title");
        String desc = (String)params.get("desc");
        String img = (String)params.get("img");
        // All four values are required. img is a path relative to the activity's gamePath and is
        // used for the thumbnail.
        if (url == null || title == null || desc == null || img == null){
            callErr(callbackId, 5, "参数不全！");
            return;
        }

        Bitmap bmp = SysTools.getImageFromFile(mActivity.gamePath +  img);
        if (bmp == null){
            callErr(callbackId, 6, "缩略图不存在");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = desc;

        // The thumbnail bytes come from SysTools; the second argument is passed as true.
        msg.thumbData = SysTools.bmpToByteArray(bmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.scene = getMsgScene(scene);
        req.message = msg;
        wxapi.sendReq(req);
    }

    private void ShareImage(int callbackId, Map<String, Object> params) {
        String scene = (String)params.get("scene");
        String img = (String)params.get("img");
        String base64Data = (String)params.get("base64Data");
        Integer thumb_scale = (Integer)params.get("thumb_scale");
        // One image source is needed. If both are given, the file in img is used and base64Data is
        // ignored.
        if (img == null && base64Data == null){
            callErr(callbackId, 5, "参数不全！");
            return;
        }

        Bitmap bmp = null;

        if(img != null){
            bmp = SysTools.getImageFromFile(mActivity.gamePath +  img);
        }else if (base64Data != null){
            byte[] bitmapArray = Base64.decode(base64Data, Base64.DEFAULT);
            bmp = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        }

        if (bmp == null){
            callErr(callbackId, 6, "缩略图不存在");
            return;
        }

        // thumb_scale is a percentage of the original size. A missing or non-positive value
        // becomes 10, so a 1080x1920 image gives a 108x192 thumbnail.
        if(thumb_scale == null || thumb_scale <= 0) thumb_scale = 10; //1/10
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = new WXImageObject(bmp);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, bmp.getWidth()*thumb_scale/100, bmp.getHeight()*thumb_scale/100, true);
        // The full bitmap is recycled only after both the image object and the scaled thumbnail
        // have been built from it.
        bmp.recycle();
        msg.thumbData = SysTools.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("img");
        req.scene = getMsgScene(scene);
        req.message = msg;
        wxapi.sendReq(req);
    }

    private void OpenMiniProgram(int callbackId, Map<String, Object> params){
        String mini_id = (String)params.get("miniId");
        String mini_path = (String)params.get("miniPath");
        // miniType is unboxed, so a missing value throws NullPointerException. The reply in onResp
        // is only logged.
        int mini_type = (Integer)params.get("miniType");
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = mini_id; // 小程序原始id
        req.path = mini_path;                  // 拉起小程序页面的路径
        req.miniprogramType = mini_type;// 小程序版本类型
        wxapi.sendReq(req);
    }
}
