/*
 * Purchase details that are fixed at construction, used by SdkCore.pay. addTo writes every field
 * as a form body parameter of the payment request. The order number and amount are read back for
 * tracking and reporting.
 */
package com.ixvilia.bean;

import org.xutils.http.RequestParams;

public class Order {
    private String goodsId;
    private int amount;
    private int count;
    private int payType;
    private String orderNo;
    private String goodsName;
    private String userId;

    public Order(String goodsId, int amount, int count, int payType, String orderNo, String goodsName, String userId) {
        this.goodsId = goodsId;
        this.amount = amount;
        this.count = count;
        this.payType = payType;
        this.orderNo = orderNo;
        this.goodsName = goodsName;
        this.userId = userId;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public int getAmount() {
        return amount;
    }

    public void addTo(RequestParams params) {
        params.addBodyParameter("goods_id", goodsId);
        // Integers are sent as decimal text; e.g. amount 600 is sent as "600", and a count of 1 as
        // "1".
        params.addBodyParameter("amount", amount + "");
        params.addBodyParameter("count", count + "");
        params.addBodyParameter("pay_type", payType + "");
        params.addBodyParameter("order_no", orderNo);
        params.addBodyParameter("goods_name", goodsName);
        params.addBodyParameter("user_id", userId);
    }
}
