/*
 * Holds one risk-alert order from the server, with helpers for display: whether it is a scene
 * alert, the payment's name from the language pack, and a status that is never null.
 */
package com.fennovel.app.entitys;

import android.content.Context;
import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;

/** A risk-alert order. */
public class RaiOrderInfo {
    public String raiType;
    public String imei;
    public String orderCode;
    public String payMonth;
    public String payMoney;
    /** "WECHAT" or "ALIPAY". */
    public String payType;
    public String expirationDate;
    /** USING, FAILED, TOBEUSE or EXPIRED. */
    public String status;

    public boolean isSceneRAI() {
        return "SCENE_RAI".equals(raiType);
    }

    /** The payment's name. */
    public String getRayType(Context context) {
        // Any payType other than "ALIPAY", null included, gives the WeChat text; context goes
        // unused.
        return LanguageUtil.getInstance().getString("ALIPAY".equals(payType) ? "alipay" : "wechat_pay");
    }

    public String getStatus() {
        return TextUtils.isEmpty(status) ? "" : status;
    }
}
