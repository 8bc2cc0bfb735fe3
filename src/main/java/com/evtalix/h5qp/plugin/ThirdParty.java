/*
 * Base for native plugins that answer the page through the global nativeCallback function. A
 * plugin stores the pending call's id with checkCallbackId. callSuccess consumes that id, and
 * callErr uses either an explicit id or the stored one. Only one pending id is held, so a second
 * request overwrites the first.
 */
package com.evtalix.h5qp.plugin;

import com.evtalix.h5qp.DynamicBaseWebViewActivity;

import java.util.HashMap;
import java.util.Map;

public class ThirdParty {
    protected DynamicBaseWebViewActivity mActivity;
    /**
     * -1 means no call is pending.
     */
    protected int nCallbackId = -1;

    protected boolean checkCallbackId(int callbackId) {
        // Negative ids are refused and leave any stored id in place.
        if (callbackId < 0) return false;
        nCallbackId = callbackId;
        return true;
    }

    protected void callSuccess(Map<String, Object> result) {
        Map<String, Object> params = new HashMap<>();
        params.put("callbackId", nCallbackId);
        params.put("code", 0);
        params.put("data", result);
        // Cleared before replying, so a later callErr(-1, ...) cannot answer the same call twice.
        nCallbackId = -1;
        mActivity.callJSFunction("nativeCallback", params);
    }

    protected void callErr(int callbackId, int code, String msg) {
        // -1 means use the stored id; e.g. with 5 stored, callErr(-1, 2, m) replies to 5 and
        // resets it, while callErr(7, ...) leaves 5 pending.
        if (callbackId == -1) {
            callbackId = nCallbackId;
            nCallbackId = -1;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("callbackId", callbackId);
        params.put("code", code);
        params.put("msg", msg);
        mActivity.callJSFunction("nativeCallback", params);
    }
}
