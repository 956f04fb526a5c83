// Stand-in for the Alipay SDK, which no registry serves. Billing is not rebuilt: every payment answers
// unpaid (6001, left without paying). fetchOrderInfoFromH5PayUrl reads the order out of an Alipay H5 pay URL.
package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

public class PayTask {
    private static final String UNPAID = "6001";

    public PayTask(Activity activity) {
    }

    /** The order info of an Alipay H5 pay URL (its "order" parameter), or "" for any other URL. */
    public String fetchOrderInfoFromH5PayUrl(String url) {
        Uri uri = Uri.parse(url == null ? "" : url);
        String order = uri.getHost() != null && uri.getHost().endsWith("alipay.com") ? uri.getQueryParameter("order") : null;
        return order == null ? "" : order;
    }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={" + UNPAID + "};memo={};result={}";
    }

    public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
        return new H5PayResultModel(UNPAID);
    }
}
