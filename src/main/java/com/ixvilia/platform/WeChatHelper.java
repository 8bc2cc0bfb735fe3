/*
 * Creates and registers the WeChat API object with wechatId; wechatId must be set first, and api
 * stays null until init runs.
 */
package com.ixvilia.platform;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
    public static String wechatId;
    public static String wechatKey;
    public static IWXAPI api;

    public static void init(Context context) {
        api = WXAPIFactory.createWXAPI(context, wechatId, true);
        api.registerApp(wechatId);
    }
}
