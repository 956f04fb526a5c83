package com.fennovel.app.modules.rai;

/** How a risk alert is paid for. */
public enum PayType {
    WECHAT("WECHAT"),
    ALIPAY("ALIPAY");

    private final String type;

    PayType(String type) {
        this.type = type;
    }

    /** The name the server knows the payment by. */
    public String getType() {
        return type;
    }
}
