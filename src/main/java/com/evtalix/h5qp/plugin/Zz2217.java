/*
 * Connects the web page to the ZzManager SDK. The constructor registers one BaseCallBack through
 * init, and the SDK reports login, account switch, payment and failure events through it. The
 * activity's lifecycle and result calls are forwarded to the SDK, while login, logout and pay
 * start SDK flows. A login result goes to the pending callback if there is one, or else to the
 * page's thirdPartyLogin function.
 */
package com.evtalix.h5qp.plugin;

import android.content.Intent;

import com.evtalix.h5qp.DynamicBaseWebViewActivity;
import com.ixvilia.BaseCallBack;
import com.ixvilia.ZzManager;
import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

import java.util.HashMap;
import java.util.Map;

public class Zz2217 extends ThirdParty {
    public Zz2217(DynamicBaseWebViewActivity activity) {
        mActivity = activity;
        init();
    }
    private   void init(){
        ZzManager.initActivity(mActivity, new BaseCallBack(){

            @Override
            public void successLogin(User user) {
                mActivity.myLog("登录成功！用户id:" + user.getUserId());
                Map<String, Object> result = new HashMap<>();
                result.put("uid", user.getUserId());
                result.put("name", user.getLoginName());

                // If no callback id is pending, for example when the SDK logs in by itself, the
                // result goes to the global JS handler instead.
                if (nCallbackId != -1) {
                    callSuccess(result);
                }
                else{
                    mActivity.callJSFunction("thirdPartyLogin", result);
                }
            }

            @Override
            public void successSwitch(User user) {
                mActivity.myLog("切换用户成功！用户id:" + user.getUserId());
            }

            @Override
            public void successPay(Order order) {
                // A successful payment is only logged; the page gets no callback from this branch.
                mActivity.myLog("支付成功! 订单id:" + order.getOrderNo());

            }

            @Override
            public void failed(int code, Object msg) {
                // SDK codes are renumbered for the page: cancelled login 3 becomes 2, failed login
                // 2 becomes 3, failed pay 7 becomes 4, cancelled pay 8 becomes 5. Other codes are
                // dropped.
                switch (code){
                    case 3:
                        mActivity.myLog("登录取消");
                        callErr(-1, 2, "登录取消");
                        break;
                    case 2:
                        mActivity.myLog("登录失败");
                        callErr(-1, 3, "登录失败");
                        break;
                    case 7:
                        mActivity.myLog("支付失败");
                        callErr(-1, 4, "支付失败");
                        break;
                    case 8:
                        mActivity.myLog("支付取消");
                        callErr(-1, 5, "支付取消");
                        break;
                    case 4:
                        // 切换账号
                        mActivity.callJSFunction("thirdPartyLogout", new HashMap<String, Object>());
                        mActivity.myLog("切换用户");
                        break;
                    default:
                        break;
                }
            }
        });
    }

    public void exit(){
        ZzManager.exit();
    }

    /**
     * Must be called from the activity's own onActivityResult so the SDK receives its result
     * intents.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        ZzManager.onActivityResult( requestCode,  resultCode,  data);
    }

    public  void onResume(){
        ZzManager.onResume(mActivity);
    }
    public  void onPause(){
        ZzManager.onPause(mActivity);
    }

    public void onDestroy(){
        ZzManager.onDestroy(mActivity);
    }

    public void login(int callbackId){
        if (!checkCallbackId(callbackId)) return;
        ZzManager.login();
    }

    public void logout(){
        ZzManager.accountSwitch();
    }

    public void pay(int callbackId, Map params){
        String orderId = (String)params.get("orderId");
        // price and uid must arrive as Integer values, because the casts unbox them. uid is turned
        // into a decimal string for the Order.
        int price = (int)params.get("price");
        String body = (String)params.get("nick");
        int uid = (int)params.get("uid");
        ZzManager.pay(new Order("1", price, 1, 0, orderId, body, String.valueOf(uid)));
    }
}
