/*
 * Hosts a web page inside the app and connects it to payment and sharing. onCreate appends the
 * stored user info to the incoming URL, loads it in a WebView and exposes a JsBind object to page
 * scripts. The WebViewClient hands Alipay order URLs to PayTask and, for one SIM type, WeChat pay
 * URLs to the WeChat app. Page scripts call JsBind to start a WeChat payment or open the share
 * dialog, and share outcomes come back through the PlatformActionListener callbacks to a Handler
 * that shows toasts. The static isCanBackable flag is cleared once a payment resolves, and from
 * then on back navigation finishes the screen with RESULT_OK instead of walking WebView history.
 */
package com.fennovel.app.modules.ad;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DeviceInfo;
import com.fennovel.app.entitys.PayResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.ThreadUtils;
import com.fennovel.app.views.ShareDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdWebViewActivity extends BaseActivity implements PlatformActionListener {
    public static final int RESULT_CODE_ALI_PAY = 104;		//支付宝支付
    public static final int RESULT_CODE_QR_SCAN = 162;		//扫描二维码

    private static final int WHAT_GREQUEST_CODE = 101;
    private static final int SCANNIN_GREQUEST_CODE = 102;

    /**
     * Static, so the static wxPayResult can clear it; onCreate resets it to true. Once it is
     * false, both back paths set RESULT_OK and close the screen instead of going back in page
     * history.
     */
    public static boolean isCanBackable = true;//!< 控制关闭页面通知刷新界面

    private String mUrl;
    /**
     * Written by onPageStarted on the UI thread and read by the JsBind methods, which the WebView
     * calls on its own background thread; volatile makes each write visible to those reads.
     */
    private volatile String mPageUrl;//!< 当前显示的页面, JS接口只响应与mUrl同源的页面
    /**
     * Static values outlive the activity, so onCreate resets both to empty; resultUrl fills them
     * from page JSON.
     */
    private static String mSuccessUrl = "";
    private static String mFailUrl = "";
    /**
     * Static so that wxPayResult, which has no instance, can reach the WebView and, through its
     * context, the activity that owns it.
     */
    private static WebView mWebView;
    private View mEmptyView;
    private ProgressBar progressBar;
    private PayReq req;
    private IWXAPI api;
    private ShareDialog shareDialog;
    /**
     * Read from the "sim_type" extra and defaulting to 1. It picks the WeChat app ID, decides
     * whether WeChat pay URLs are intercepted, and decides whether a failed Alipay payment closes
     * the screen.
     */
    private int simType;//!< SIM卡运营商
    public boolean isNeedClear = false;//!< mall是否需要清除缓存和js脚本引擎

    /**
     * Created on the main thread, so share results posted from SDK callbacks are shown there.
     * Codes 2 to 4 are per-platform success, 5 is cancel and 6 is failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 5:
                    showToast(mLanguageUtil.getString("cancle_share"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_webview);
        super.onCreate(savedInstanceState);
        // Resets the static state left by any earlier instance before this one reads it.
        isCanBackable = true;
        mSuccessUrl = "";
        mFailUrl = "";
        simType = getIntent().getIntExtra("sim_type", 1);
        mUrl = getIntent().getStringExtra("mUrl");
        isNeedClear = getIntent().getBooleanExtra("clear", false);
        if (mUrl == null) mUrl = "";
        // The stored user info is always added as a query parameter. A URL that already holds "?"
        // gets "&userInfo=..."; any other URL gets "?userInfo=..." to start its query.
        if (mUrl.contains("?")) {
            mUrl += "&userInfo=" + SharedPre.getInstance(this).getUserInfo();
        } else {
            mUrl += "?userInfo=" + SharedPre.getInstance(this).getUserInfo();
        }
        progressBar = (ProgressBar) findViewById(R.id.mall_fragment_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        mEmptyView = findViewById(R.id.mall_fragment_empty);
        mWebView = (WebView) findViewById(R.id.mall_fragment_webview);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);//!< 支持javaScript脚本
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString("JimiApp/tuqiang/Android");//!< 设置Agent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);//!< 安全页面不加载不安全内容
        }
        // Seeding mPageUrl with the start URL means isOwnPage never parses a null URL, and it
        // matches for scripts that run before the first onPageStarted.
        mPageUrl = mUrl;
        mWebView.loadUrl(mUrl);
        mWebView.addJavascriptInterface(new JsBind(), "JimiApp");
        mWebView.setWebViewClient(new WebViewClient() {
            // Each navigation takes one of three routes. For SIM type CARD_SHANGTONG, tenpay URLs
            // are reloaded with an added Referer header and WeChat wap-pay URLs are sent to the
            // WeChat app. Any URL from which PayTask extracts an Alipay order starts the payment
            // and returns false, so the WebView still loads it. Every other URL is loaded by hand
            // and true is returned.
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, String url) {
                if (DeviceInfo.SIMTYPE.CARD_SHANGTONG == simType) {
                    if (url.contains("https://wx.tenpay.com")) {
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", "http://cmp.example");
                        view.loadUrl(url, extraHeaders);
                        return true;
                    }
                    if (url.startsWith("weixin://wap/pay?") || url.startsWith("weixin://wap/pay")) {
                        //用intent调起微信支付
                        if (api.isWXAppInstalled()) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(url));
                            startActivity(intent);
                        } else {
                            //如果微信没安装，回退
                            if (mWebView.canGoBack()) {
                                mWebView.goBack();
                            } else
                                finish();
                            showToast("未检测到手机微信客户端，无法调用微信支付！");
                        }
                        return true;
                    }
                }

                // fetchOrderInfoFromH5PayUrl gives an empty or null result for URLs that are not
                // Alipay H5 pay pages, so those fall through to the plain load below.
                final PayTask task = new PayTask(AdWebViewActivity.this);
                String orderInfo = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(orderInfo)) {
                    startAlipay(task, orderInfo);
                    return false;
                }
                view.loadUrl(url);
                return true;
            }


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Records the page being loaded, so that isOwnPage checks each JsBind call against
                // it.
                mPageUrl = url;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main document shows the empty view; a failed image or
                // script leaves the page as it is.
                if (request.isForMainFrame()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // PayTask.pay and h5Pay block until the payment ends, so they run on a cached
            // background thread rather than the UI thread.
            private void startAlipay(final PayTask task, final String orderInfo) {
                ThreadUtils.executeByCached(addAutoDestroyTask(new ThreadUtils.SimpleTask<String>() {
                    boolean isAliPayInstalled;

                    @Override
                    public String doInBackground() throws Throwable {
                        // The installed check is kept in a field so onSuccess knows which result
                        // it received: the raw result string from pay, which resultCodeAliPay
                        // parses, or the bare result code from h5Pay.
                        isAliPayInstalled = checkAliPayInstalled(AdWebViewActivity.this);
                        if (isAliPayInstalled) {
                            return task.pay(orderInfo, true);
                        } else {
                            return task.h5Pay(orderInfo, true).getResultCode();
                        }
                    }

                    @Override
                    public void onSuccess(final String resultCode) {
                        if (isAliPayInstalled) {
                            resultCodeAliPay(resultCode);
                        } else {//未安装支付宝客户端,调用H5支付
                            // Uses the same codes as resultCodeAliPay. "9000" succeeded; "8000" is
                            // still being confirmed and leaves the screen as it is; anything else
                            // failed and steps the page back.
                            if (resultCode.equals("9000")) {
                                isCanBackable = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_success"));
                                        payOk();
                                    }
                                });
                            } else if (resultCode.equals("8000")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_sure"));
                                    }
                                });
                            } else {
                                isCanBackable = false;
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_fail"));
                                        mWebView.goBack();
                                    }
                                });
                            }
                        }
                    }
                }));

            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides only at 100 percent. Any lower value, such as 35 on a new
                // navigation, shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Each page title becomes the navigation title, which initNavigationBar caps in
                // width.
                getNavigation().setNavTitle(title);
            }
        });
        // 按SIM卡类型注册对应的微信应用
        if (simType == 1) {
            // SIM types 1, 2 and 4 each register a WeChat app, with types 2 and 4 sharing the
            // second ID. Any other type registers nothing.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_1");
            api.registerApp("YOUR_WECHAT_APP_ID_1");
        } else if (simType == 2) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_2");
            api.registerApp("YOUR_WECHAT_APP_ID_2");
        } else if (simType == 4) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID_2");
            api.registerApp("YOUR_WECHAT_APP_ID_2");
        }

        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mWebView == null) return;
                // Once a payment has resolved, the caller gets RESULT_OK however the screen
                // closes.
                if (!isCanBackable) {
                    setResult(RESULT_OK);
                }
                // Page history is walked only while no payment has resolved. Otherwise, or when
                // there is no history, the screen closes.
                if (mWebView.canGoBack() && isCanBackable) {
                    mWebView.goBack();
                } else {
                    AdWebViewActivity.this.finish();
                }
            }
        });
        // An extra close icon on the left finishes the screen directly, skipping page history.
        ImageView view = new ImageView(this);
        view.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.pay_delete_icon));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        view.setAdjustViewBounds(true);
        getNavigation().getmLeftBars().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        getNavigation().addLeftBar(view, lp);
    }




    private void resultCodeAliPay(String rawResult) {

        // PayResult parses the raw string from PayTask.pay, and only its status decides the
        // branch.
        PayResult payResult = new PayResult(rawResult);

        String resultStatus = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        if (TextUtils.equals(resultStatus, "9000")) {
            showToast(mLanguageUtil.getString("mine_pay_success"));
            isCanBackable = false;
            payOk();
        } else {
            // 判断resultStatus 为非“9000”则代表可能支付失败
            // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
            if (TextUtils.equals(resultStatus, "8000")) {
                showToast(mLanguageUtil.getString("mine_pay_sure"));
            } else {
                // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                showToast(mLanguageUtil.getString("mine_pay_fail"));
                isCanBackable = false;
                // SIM type 3 closes the screen on failure; other types step back to the page
                // before the payment.
                if (simType == 3) {
                    finish();
                } else {
                    mWebView.goBack();
                }
            }
        }
    }


    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Caps the title at 200 density-independent pixels on one line. For example, a density-3
        // screen gives 3 × 200 = 600 px.
        getNavigation().getNavTitleView().setMaxWidth((int) (dm.density * 200));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setShowBackButton(false);

    }

    public boolean checkAliPayInstalled(Context context) {

        // Asks the package manager whether any activity handles the alipays scheme; a non-null
        // component means one does.
        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    public boolean checkWeiXinInstalled(Context context) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        // Scans every installed package for the WeChat package name. The loop keeps going after a
        // match, but the result is the same.
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                if (pinfo.get(i).packageName.equals("com.tencent.mm")) {
                    flag = true;
                }
            }
        }
        return flag;
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebView == null) {
            super.onKeyDown(keyCode, event);
        }
        // Runs for every key, so any key press after a payment has resolved sets RESULT_OK.
        if (!isCanBackable) {
            setResult(RESULT_OK);
        }
        // Back goes through page history only while no payment has resolved. Otherwise the default
        // handling takes over.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isCanBackable && mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    private void genPayReq(final String payInfo) {

        // The check runs before anything is parsed, so without WeChat no request is built.
        if (!checkWeiXinInstalled(this)) {
            showToast("未检测到手机微信客户端，无法调用微信支付！");
            return;
        }
        req = new PayReq();
        byte[] buf = payInfo.getBytes();
        // An empty payInfo only writes a log line; JsBind already refuses empty strings.
        if (buf != null && buf.length > 0) {
            String content = new String(buf);
            try {
                // Expects JSON with partnerid, prepayid, noncestr, timestamp and sign strings. A
                // missing key throws JSONException, which is only printed, and no request is sent.
                JSONObject json = new JSONObject(content);
                // The app ID follows simType as in the registration in onCreate, but only types 1
                // and 2 set it here.
                if (simType == 1) {
                    req.appId = "YOUR_WECHAT_APP_ID_1";
                } else if (simType == 2) {
                    req.appId = "YOUR_WECHAT_APP_ID_2";
                }
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                // The package value is fixed; every other field comes from the page.
                req.packageValue = "Sign=WXPay";
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.sign = json.getString("sign");
                api.sendReq(req);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.d("PAY_GET", "返回错误");
        }
    }


    private void openShareWindow(String title, String link) {
        // Builds a new dialog on each call. Items are told apart by their displayed text, compared
        // with the localized strings, and share results return through this activity's
        // PlatformActionListener methods.
        shareDialog = new ShareDialog(this);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setQRcodeGone(true);
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                @SuppressWarnings("unchecked")
                HashMap<String, Object> map = (HashMap<String, Object>) parent
                        .getItemAtPosition(position);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);//!< 标题
                sp.setUrl(link);//!< 链接
                sp.setTitleUrl(link);//!< 标题的超链接
                sp.setImagePath(Functions.getIconPath(AdWebViewActivity.this, "shareIcon.png"));//!< 封面

                sp.setShareType(Platform.SHARE_WEBPAGE);//!< 分享的类型
                // Copy puts only the link on the clipboard and shares nothing.
                if (map.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    ClipboardManager cmb = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("text", link));
                    showToast(mLanguageUtil.getString("copy_succ"));
                } else {
                    Platform plat = null;
                    if (map.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
                        plat = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (map.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
                        plat = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (map.get("ItemText").equals("QQ")) {
                        plat = ShareSDK.getPlatform(QQ.NAME);
                    } else if (map.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
                        plat = ShareSDK.getPlatform(QZone.NAME);
                    } else if (map.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
                        plat = ShareSDK.getPlatform(SinaWeibo.NAME);
                        // Weibo also receives the link as body text.
                        sp.setText(link);
                    }
                    plat.setPlatformActionListener(AdWebViewActivity.this);
                    plat.share(sp);
                }
                shareDialog.dismiss();
            }
        });
        shareDialog.show();
    }


    public void payOk() {
        setResult(RESULT_OK);
        // Pages whose start URL contains Constant.GOODS_NEW_DEVICEPATH reload that URL after
        // payment and stay open. Others close and hand RESULT_OK to the caller.
        if (mUrl.contains(Constant.GOODS_NEW_DEVICEPATH)) {
            mWebView.loadUrl(mUrl);
        } else {
            finish();
        }
    }


    public static void wxPayResult(final int errCode) {

        // Takes the WeChat pay error code while a screen's WebView exists. Any code first marks
        // the payment as resolved.
        if (mWebView != null) {
            isCanBackable = false;
            switch (errCode) {
                // Code 0 completes the payment on the activity that owns the WebView; 1 and 2 step
                // the page back; other codes change nothing more.
                case 0:
                    Context mContext = mWebView.getContext();
                    if (mContext instanceof AdWebViewActivity) {
                        ((AdWebViewActivity) mContext).payOk();
                    }
                    break;
                case 1:
                case 2:
                    mWebView.goBack();
                    break;

            }
        }

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Maps each platform to a handler code: Weibo 1, WeChat 2, Moments 3 and QQ 4. QZone sends
        // nothing.
        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int action,
                        Throwable t) {
        t.printStackTrace();
        // Posts code 6 with the error message attached; the handler shows a generic failure text.
        Message msg = new Message();
        msg.what = 6;
        msg.obj = t.getMessage();
        handler.sendMessage(msg);
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // Compares by reference with the Weibo platform object from ShareSDK; a cancel from any
        // other platform posts code 5.
        if (platform != ShareSDK
                .getPlatform(SinaWeibo.NAME))
            handler.sendEmptyMessage(5);
    }


    @Override
    protected void onDestroy() {
        // 清除WebView缓存
        if (mWebView != null && isNeedClear) {
            // With the "clear" extra, the WebView databases, cache, history, form data and SSL
            // choices are also removed. A failure in destroy is printed, and onDestroy still
            // reaches super.
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearMatches();
            mWebView.clearFormData();
            mWebView.clearSslPreferences();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
            mWebView = null;
        } else if (mWebView != null && mWebView.getContext() == this) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    /**
     * Whether the page shown has the scheme, host and port of the page this screen opened.
     */
    private boolean isOwnPage() {
        Uri page = Uri.parse(mPageUrl);
        Uri own = Uri.parse(mUrl);
        // Uri.getPort returns -1 when no port is written, so an explicit default port counts as
        // different. A page URL with ":443" against a start URL without a port compares 443 with
        // -1 and is refused.
        return TextUtils.equals(page.getScheme(), own.getScheme()) && TextUtils.equals(page.getHost(), own.getHost())
                && page.getPort() == own.getPort();
    }

    /**
     * Registered under the name "JimiApp". Page scripts call these methods on a WebView background
     * thread, so each one checks isOwnPage first and runs UI work through runOnUiThread.
     */
    public class JsBind {
        @JavascriptInterface
        public void wechatpay(final String payInfo) {
            if (isOwnPage() && !TextUtils.isEmpty(payInfo)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        genPayReq(payInfo);
                    }
                });
            }
        }

        @JavascriptInterface
        public void shareAdvertisement(final String json) {
            if (!isOwnPage()) return;
            LogUtil.e("shareAdvertisement: json=" + json);
            String title = "";
            String link = "";
            try {
                JSONObject jsonObject = new JSONObject(json);
                // A key is read only when its name appears anywhere in the raw text, and both
                // title and link must end up non-empty. For example, {"title":"A"} leaves link
                // empty, so no dialog opens.
                if (json.contains("title")) {
                    title = jsonObject.getString("title");
                }
                if (json.contains("link")) {
                    link = jsonObject.getString("link");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!title.isEmpty() && !link.isEmpty()) {
                final String shareTitle = title;
                final String shareLink = link;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openShareWindow(shareTitle, shareLink);
                    }
                });
            }
        }

        @JavascriptInterface
        public void resultUrl(final String json) {
            if (!isOwnPage()) return;
            LogUtil.e("resultUrl: json=" + json);
            try {
                JSONObject jsonObject = new JSONObject(json);
                // Only the keys present are copied; a malformed string is printed and leaves both
                // URLs as they were.
                if (json.contains("sucessurl")) {
                    mSuccessUrl = jsonObject.getString("sucessurl");
                }
                if (json.contains("failurl")) {
                    mFailUrl = jsonObject.getString("failurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
