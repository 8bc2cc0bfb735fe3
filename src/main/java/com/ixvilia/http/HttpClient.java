/*
 * Sends an xUtils request through x.http() and reduces the outcome to a two-method callback. It
 * can also show a modal loading dialog while the request is in flight. Errors become a message and
 * a code, which is the HTTP status for HttpException and -1 for anything else.
 */
package com.ixvilia.http;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.ex.HttpException;
import org.xutils.http.HttpMethod;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HttpClient {
    public interface HttpCallback {
        void onSuccess(String result);

        void onFailure(String err, int errorCode);
    }

    public static void request(HttpMethod method, Context context, RequestParams params, HttpCallback callback) {
        // This overload always asks for the loading dialog.
        request(method, context, params, true, callback);
    }

    public static void request(HttpMethod method, Context context, RequestParams params, boolean showLoading, final HttpCallback callback) {
        // A progress dialog needs an Activity, so a plain Context gets no dialog even when
        // showLoading is true.
        final ProgressDialog loading = showLoading && context instanceof Activity
                ? ProgressDialog.show(context, null, "加载中...") : null;
        x.http().request(method, params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // For example, an HttpException with code 500 gives (message, 500), and any other
                // exception gives (message, -1).
                callback.onFailure(ex.getMessage(), ex instanceof HttpException ? ((HttpException) ex).getCode() : -1);
            }

            @Override
            public void onCancelled(CancelledException cex) {
            }

            @Override
            public void onFinished() {
                // Dismissing here gives a single closing point instead of one in each outcome
                // handler.
                if (loading != null) loading.dismiss();
            }
        });
    }
}
