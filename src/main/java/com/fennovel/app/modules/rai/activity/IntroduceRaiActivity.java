/*
 * Lists the RAI plans for one device and lets the user either take a free trial or buy plans,
 * paying through WeChat or Alipay. onCreate loads the plan list through mSProxy with the device
 * imei. The adapter reports trial taps and selection changes back to this screen; those fill
 * typeIds and the price summary, and the footer radio group sets payType. Every server reply and
 * the WeChat result come through onEventMainThread, which matches each event's flag to a call name
 * and then starts the matching payment SDK or shows a dialog. A granted trial or a completed
 * payment ends in payOk, which replaces this screen with RiskManagementActivity.
 */
package com.fennovel.app.modules.rai.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.PayResult;
import com.fennovel.app.entitys.RiskManagementBean;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.IntroduceRaiAdapter;
import com.fennovel.app.modules.rai.PayType;
import com.fennovel.app.modules.rai.WXPayBean;
import com.fennovel.app.utils.ThreadUtils;
import com.fennovel.app.views.AlertDialog;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.List;

@ContentView(R.layout.activity_introduce_rai)
public class IntroduceRaiActivity extends BaseActivity implements LoadingView.onNetworkRetryListener, IntroduceRaiAdapter.OnRiskManagementListener, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    private static final String WX_APP = "WX_APP_ID_PLACEHOLDER";

    @ViewInject(R.id.common_loadingview)
    LoadingView mLoadingView;
    @ViewInject(R.id.common_listview)
    PullToRefreshListView mRefreshView;
    private IntroduceRaiAdapter introduceRaiAdapter;
    /**
     * Stays WeChat until the footer radio group reports a change through onCheckedChanged.
     */
    private PayType payType = PayType.WECHAT;

    /**
     * Comma-terminated list of the selected typeIds, rebuilt by onBuyRaiListener on every
     * selection change; creatOrder strips the final comma, so "12,15," is sent as "12,15".
     */
    private StringBuilder typeIds = new StringBuilder();
    @ViewInject(R.id.all_money)
    TextView mAllMoney;
    @ViewInject(R.id.buying)
    TextView mBuying;
    @ViewInject(R.id.confirm_pay)
    TextView mConfirmPay;
    /**
     * Read from the launching intent in initNavigationBar, shown below the title and sent with the
     * introduce, creatOrder and raiProbation requests.
     */
    private String imei;
    private Gson mGson;
    private IWXAPI api;
    /**
     * Built in onTrialClickListener before the raiProbation request is sent, because the dialog
     * that shows it opens only later, when the success event arrives.
     */
    private String onTrialMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request goes out so that reply events have a receiver; onDestroy
        // undoes it.
        EventBus.getDefault().register(this);
        initview();
        mGson = new Gson();
        api = WXAPIFactory.createWXAPI(this, WX_APP);
        api.registerApp(WX_APP);
        mLoadingView.setNetworkRetryListener(this);
        // The loading view covers the list until a successful introduce reply hides it.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        introduce();
    }

    private void initview() {
        // Pull-to-refresh is off; the list is refetched only by the retry button or after a trial
        // dialog is cancelled.
        mRefreshView.setMode(PullToRefreshBase.Mode.DISABLED);
        introduceRaiAdapter = new IntroduceRaiAdapter(this, this);
        mRefreshView.setAdapter(introduceRaiAdapter);
        // Inflated with the list as parent for layout params but not attached, because
        // addFooterView adds it to the list itself.
        View view = getLayout().inflate(R.layout.footer_introduce_rai, mRefreshView, false);
        RadioGroup radioGroup = view.findViewById(R.id.radio_group);
        radioGroup.setOnCheckedChangeListener(this);
        mRefreshView.addFooterView(view);
    }

    /**
     * Sends nothing when no user is logged in. The reply is handled under the "creatOrder" flags
     * in onEventMainThread.
     */
    private void creatOrder() {
        if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
            mSProxy.Method("creatOrder", payType.getType(), GlobalData.getUser().id, imei, typeIds.substring(0, typeIds.length() - 1));
        }
    }

    private void introduce() {
        mSProxy.Method("introduce", imei);
    }

    /**
     * EventBus calls this on the main thread for every posted EventBusModel; each if-block below
     * checks its own flags, so one handler serves all three requests and the WeChat result.
     */
    public void onEventMainThread(EventBusModel messageEvent) {
        if (messageEvent.flag.equals(C.message.getSuccessFlag("creatOrder"))) {
            closeProgressDialog();
            PackageModel packageModel = messageEvent.getData();
            // A null package only closes the dialog; a non-zero code also shows the RetCode
            // message.
            if (packageModel == null || packageModel.code != 0) {
                if (packageModel != null)
                    showToast(RetCode.getCodeMsg(this, packageModel.code));
            } else {
                // payType is read when the reply arrives, so the radio choice at that moment
                // decides which SDK receives the order string.
                if (payType == PayType.WECHAT) {
                    sendWXPayReq(String.valueOf(packageModel.getData()));
                } else {
                    sendAliPay(String.valueOf(packageModel.getData()));
                }
            }
        } else if (messageEvent.flag.equals(C.message.getFailureFlag("creatOrder"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("common_network_error1"));
        }
        if (messageEvent.flag.equals(C.message.getSuccessFlag("introduce"))) {
            PackageModel packageModel = messageEvent.getData();
            if (packageModel != null && packageModel.code == 0) {
                mLoadingView.setVisibility(View.GONE);
                List<RiskManagementBean> riskManagementBeans = (List<RiskManagementBean>) packageModel.getData();
                // The first item's currentTime, when present, replaces the device clock. An empty
                // value keeps the device time, and a value such as "abc" throws
                // NumberFormatException, so the catch falls back to the device clock.
                long currentTimeMillis = System.currentTimeMillis();
                if (riskManagementBeans.size() > 0) {
                    try {
                        String currentTime = riskManagementBeans.get(0).currentTime;
                        if (!TextUtils.isEmpty(currentTime)) {
                            currentTimeMillis = Long.valueOf(currentTime);
                        }
                    } catch (Exception e) {
                        currentTimeMillis = System.currentTimeMillis();
                    }
                }
                introduceRaiAdapter.setCurrentTimeMillis(currentTimeMillis);
                introduceRaiAdapter.setData((List<RiskManagementBean>) packageModel.getData());
            } else {
                if (packageModel != null)
                    showToast(RetCode.getCodeMsg(this, packageModel.code));
                // On an error code the list is covered by the network-error view, whose retry
                // calls introduce again.
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingView.showNetworkError();
            }
        } else if (messageEvent.flag.equals(C.message.getFailureFlag("introduce"))) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.showNetworkError();
        }
        if (messageEvent.flag.equals(C.message.getSuccessFlag("raiProbation"))) {
            closeProgressDialog();
            PackageModel packageModel = messageEvent.getData();
            if (packageModel == null || packageModel.code != 0) {
                if (packageModel != null)
                    showToast(RetCode.getCodeMsg(this, packageModel.code));
            } else {
                // The trial was granted: OK leaves through payOk, as a completed purchase does,
                // while cancel stays here and reloads the list.
                final AlertDialog alertDialog = new AlertDialog(this);
                alertDialog.createDialog();
                alertDialog.setButtonOkText(getString(R.string.on_trai_rai));
                alertDialog.setMsg(onTrialMsg);
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        payOk();
                    }
                });
                alertDialog.setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The loading view is shown again and the plan list is fetched anew with
                        // the same imei.
                        mLoadingView.setVisibility(View.VISIBLE);
                        mLoadingView.showLoadingView();
                        introduce();
                    }
                });
                alertDialog.show();
            }
        } else if (messageEvent.flag.equals(C.message.getFailureFlag("raiProbation"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("common_network_error1"));
        }
        // A WeChat result posted with type 2 and both flag and caller "com.fennovel.app.wx" counts as
        // a completed payment.
        if (messageEvent.type == 2 && messageEvent.flag.equals("com.fennovel.app.wx") && messageEvent.caller.equals("com.fennovel.app.wx")) {
            payOk();
        }
    }

    /**
     * Passes on the extras this screen was started with, or a new bundle with isAlarm false when
     * there were none, then finishes so that back navigation does not return here.
     */
    private void payOk() {
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
            bundle.putBoolean("isAlarm", false);
        }
        startActivity(RiskManagementActivity.class, bundle);
        finish();
    }

    /**
     * 调起支付宝支付
     */
    private void sendAliPay(String data) {
        // An empty order string stops here with a failure toast and no payment.
        if (TextUtils.isEmpty(data)) {
            showToast("支付失败，请重试！");
            return;
        }
        final PayTask task = new PayTask(IntroduceRaiActivity.this);
        // h5支付需要一个参数，即传入的url
        final String orderInfo = task.fetchOrderInfoFromH5PayUrl(data);
        // When the SDK extracts no order info from the URL, nothing further happens and no message
        // is shown.
        if (!TextUtils.isEmpty(orderInfo)) {
            // PayTask.pay and h5Pay block until the payment flow ends, so they run on a cached
            // background thread and hand their result to onSuccess.
            ThreadUtils.executeByCached(addAutoDestroyTask(new ThreadUtils.SimpleTask<String>() {
                // Set in doInBackground and read in onSuccess, so both steps take the same branch.
                private boolean isAliPayInstalled;

                @Override
                public String doInBackground() {
                    isAliPayInstalled = checkAliPayInstalled(IntroduceRaiActivity.this);
                    if (isAliPayInstalled) {
                        return task.pay(orderInfo, true);
                    } else {
                        return task.h5Pay(orderInfo, true).getResultCode();
                    }
                }

                @Override
                public void onSuccess(String result) {
                    // Both branches reduce to one result code string: the app flow's raw result is
                    // parsed through PayResult, while the H5 flow already returned its code.
                    if (isAliPayInstalled) {
                        new PayResult(result);
                        final String resultStatus = PayResult.getResultStatus();
                        resultCodeAliPay(resultStatus);
                    } else {
                        resultCodeAliPay(result);
                    }
                }
            }));
        }
    }

    /**
     * "9000" is treated as paid: a success toast, a progress dialog, then after 2000 ms the dialog
     * closes and payOk leaves the screen. "8000" only shows the mine_pay_sure message and stays.
     * Any other code, null included, shows the failure message.
     */
    private void resultCodeAliPay(final String resultCode) {
        if (TextUtils.equals(resultCode, "9000")) {
            showToast(mLanguageUtil.getString("mine_pay_success"));
            showProgressDialog("支付中...");
            ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    closeProgressDialog();
                    payOk();
                }
            }, 2000);
        } else if (TextUtils.equals(resultCode, "8000")) {
            showToast(mLanguageUtil.getString("mine_pay_sure"));
        } else {
            showToast(mLanguageUtil.getString("mine_pay_fail"));
        }
    }

    /**
     * Asks the PackageManager whether any activity resolves a VIEW intent for the alipays: URI; a
     * null component means none does, and the H5 flow is used instead.
     */
    private boolean checkAliPayInstalled(Context context) {
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * 调起微信支付
     */
    private void sendWXPayReq(String data) {
        // The client check comes before the data check, so a missing WeChat client gets its own
        // message.
        if (!api.isWXAppInstalled()) {
            showToast("未检测到手机微信客户端，无法调用微信支付！");
            return;
        }
        if (TextUtils.isEmpty(data)) {
            showToast("支付失败，请重试！");
            return;
        }
        // The order payload is JSON for WXPayBean. sendReq only hands the request to WeChat; the
        // outcome comes back later as the event checked at the end of onEventMainThread.
        WXPayBean bean = mGson.fromJson(data, new TypeToken<WXPayBean>() {
        }.getType());
        api.sendReq(bean.getWXPayReq());
    }

    @Override
    public void initNavigationBar() {
        // imei is taken from this intent here, not in onCreate; introduce, creatOrder and
        // raiProbation all send this field.
        imei = getIntent().getStringExtra("imei");
        getNavigation().showCenterLayout();
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.risk_management_rai));
        getNavigation().setBelowTitle(imei);
        getNavigation().setShowRightButton(true);
        getNavigation().getRightButton().setText(getString(R.string.purchase_history));
        // Purchase history receives this screen's extras, so OrderRaiActivity can prefill its
        // search field from the same "imei" extra.
        getNavigation().getRightButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(OrderRaiActivity.class, getIntent().getExtras());
            }
        });
    }

    @Override
    public void onNetworkRetryEvent() {
        introduce();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate; without it EventBus would keep a reference to
        // the destroyed activity and keep calling onEventMainThread.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onTrialClickListener(RiskManagementBean riskManagementBean) {
        // Only status NOT_TRY, in any letter case, starts a trial request. Any other status opens
        // RiskManagementActivity directly and, unlike payOk, keeps this screen on the back stack.
        if (riskManagementBean.status.equalsIgnoreCase("NOT_TRY")) {
            onTrialMsg = getString(R.string.gain_rai, getString(riskManagementBean.isSceneRAI() ? R.string.scene_rai : R.string.intellect_rai), riskManagementBean.getFreeDay());
            showProgressDialog("");
            mSProxy.Method("raiProbation", imei, riskManagementBean.raiType);
        } else {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
                bundle.putBoolean("isAlarm", false);
            }
            startActivity(RiskManagementActivity.class, bundle);
        }
    }

    @Override
    public void onBuyRaiListener(List<RiskManagementBean> riskManagementBeans) {
        // Example: plan A has a checked option with price "30" and month "3", and plan B has none
        // checked. The total is 30.0, typeIds becomes "idA,", and the summary text is the buying
        // label plus the rai_month text for A followed by "、".
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.buying));
        typeIds.setLength(0);
        double price = 0;
        for (int i = 0; i < riskManagementBeans.size(); i++) {
            String type = riskManagementBeans.get(i).isSceneRAI() ? getString(R.string.scene_rai) : getString(R.string.intellect_rai);
            String selectMonth = "";
            // Every checked option adds its price and typeId. selectMonth keeps the month of the
            // last checked option, so each plan adds at most one summary entry.
            for (int j = 0; j < riskManagementBeans.get(i).buyType.size(); j++) {
                if (riskManagementBeans.get(i).buyType.get(j).isCheck) {
                    price += Float.parseFloat(riskManagementBeans.get(i).buyType.get(j).price);
                    selectMonth = riskManagementBeans.get(i).buyType.get(j).month;
                    typeIds.append(riskManagementBeans.get(i).buyType.get(j).typeId).append(",");
                }
            }
            if (!TextUtils.isEmpty(selectMonth)) {
                stringBuilder.append(getString(R.string.rai_month, selectMonth, type));
                stringBuilder.append("、");
            }
        }
        mAllMoney.setText(getString(R.string.all_money, price));
        // A zero total hides the summary and disables confirm while nothing priced is selected.
        if (price == 0) {
            mBuying.setVisibility(View.GONE);
            mConfirmPay.setEnabled(false);
        } else {
            mConfirmPay.setEnabled(true);
            mBuying.setVisibility(View.VISIBLE);
            // Drops the trailing "、" left after the last entry.
            mBuying.setText(stringBuilder.substring(0, stringBuilder.length() - 1));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Any checked id other than wechat_pay selects Alipay.
        payType = checkedId == R.id.wechat_pay ? PayType.WECHAT : PayType.ALIPAY;
    }

    @Override
    @OnClick(R.id.confirm_pay)
    public void onClick(View v) {
        // The progress dialog is closed by the creatOrder success or failure branch of
        // onEventMainThread.
        showProgressDialog("");
        creatOrder();
    }
}
