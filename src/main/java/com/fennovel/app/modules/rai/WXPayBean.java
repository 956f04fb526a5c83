/*
 * Holds the WeChat payment fields that Gson parses from the server reply and copies each one into
 * an SDK PayReq; the JSON key "package" maps to packageValue because package is a Java keyword.
 */
package com.fennovel.app.modules.rai;

import com.google.gson.annotations.SerializedName;
import com.tencent.mm.opensdk.modelpay.PayReq;

/** The WeChat pay data of an order, as the server gives it. */
public class WXPayBean {
    private String appid;
    private String partnerid;
    private String prepayid;
    @SerializedName("package")
    private String packageValue;
    private String noncestr;
    private String timestamp;
    private String sign;

    public PayReq getWXPayReq() {
        PayReq req = new PayReq();
        req.appId = appid;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.packageValue = packageValue;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.sign = sign;
        return req;
    }
}
