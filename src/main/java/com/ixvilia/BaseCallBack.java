/*
 * Callbacks through which the SDK reports login, account switch, payment results and failures with
 * a numeric code.
 */
package com.ixvilia;

import com.ixvilia.bean.Order;
import com.ixvilia.bean.User;

public interface BaseCallBack {
    void successLogin(User user);

    void successSwitch(User user);

    void successPay(Order order);

    void failed(int code, Object msg);
}
