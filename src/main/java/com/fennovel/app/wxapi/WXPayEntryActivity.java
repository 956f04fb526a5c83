/*
 * Receives WeChat's callback intent and passes a payment result of any outcome to
 * AdWebViewActivity. On success it posts an EventBusModel, then closes itself.
 */
package com.fennovel.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.ad.AdWebViewActivity;
import com.fennovel.app.utils.Constant;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * Where WeChat returns a payment's result. It hands the result to the web page's pay flow and, when the
 * payment went through, tells the risk-alert purchase (EventBusModel type 2, flag and caller
 * "com.fennovel.app.wx").
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public static final String WX_PAY_FLAG = "com.fennovel.app.wx";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Constant.WEIXIN_PAY_APPID);
        // handleIntent calls onReq or onResp on this activity for the intent it was started with.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest callback when the activity is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Other response types are ignored but still close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Cancelled and failed payments are reported too, with their error code.
            AdWebViewActivity.wxPayResult(resp.errCode);
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                EventBusModel paid = new EventBusModel(2);
                paid.flag = WX_PAY_FLAG;
                paid.caller = WX_PAY_FLAG;
                EventBus.getDefault().post(paid);
            }
        }
        // The activity finishes after any response, so it stays open only while handling one.
        finish();
    }
}
