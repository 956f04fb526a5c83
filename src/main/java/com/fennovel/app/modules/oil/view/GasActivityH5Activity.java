/*
 * Shows a web page in a WebView whose URL comes from the "mUrl" intent extra. The WebView runs
 * with JavaScript and DOM storage on, no cache, a fixed user agent, and mixed content blocked from
 * Lollipop on. A progress bar follows page loading and hides when it reaches 100. The navigation
 * bar's back click and the hardware back key both step back through the WebView history while
 * isCanBackable is true; otherwise they leave the screen. onDestroy detaches and tears down the
 * WebView before the base class cleans up.
 */
package com.fennovel.app.modules.oil.view;

import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;

public class GasActivityH5Activity extends BaseActivity {
    private WebView mWebView;
    private String mUrl;
    private ProgressBar progressBar;    //加载进度条
    /**
     * While true, back first walks the WebView history. While false, back sets RESULT_OK and
     * leaves the screen at once. onCreate always sets it back to true.
     */
    public boolean isCanBackable = true;//h5返回状态

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle("活动");
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // The title width is capped at 200 dp converted to pixels, e.g. 600 px at density 3.0.
        getNavigation().getNavTitleView().setMaxWidth((int) (200 * metrics.density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setShowBackButton(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_webview);
        super.onCreate(savedInstanceState);
        isCanBackable = true;
        mUrl = getIntent().getStringExtra("mUrl");

        // A missing extra becomes an empty string so that loadUrl is never handed null.
        if (mUrl == null) {
            mUrl = "";
        }

        progressBar = (ProgressBar) findViewById(R.id.mall_fragment_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);

        mWebView = (WebView) findViewById(R.id.mall_fragment_webview);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUserAgentString("tqzxAndroid");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning the base result (false) lets the WebView load every link itself
                // instead of handing it to another app.
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //加载需要显示的网页
        mWebView.loadUrl(mUrl);
        //设置Web视图
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Any value below 100 makes the bar visible again, so it reappears on each new
                // page load inside the WebView.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完毕进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载进度条设置为可见
                }
                progressBar.setProgress(newProgress);//设置进度值
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
            }

        });

        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click can arrive before the WebView is assigned or after it is gone, hence
                // the guard.
                if (mWebView == null)
                    return;

                // The result is set before deciding, so it is also kept when the screen ends
                // through finish below.
                if (!(isCanBackable)) {
                    setResult(RESULT_OK);
                }
                if (mWebView.canGoBack() && isCanBackable) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mWebView == null) {
            super.onKeyDown(keyCode, event);
        }
        if (!(isCanBackable)) {
            setResult(RESULT_OK);
        }

        // Only the back key is consumed here, and only when there is history to go back to; every
        // other key, or back with no history, falls through to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && isCanBackable) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onDestroy() {
        // The WebView is removed from its parent and stopped before destroy. Any Throwable from
        // destroy is swallowed so that super.onDestroy still runs.
        if (mWebView != null) {
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable ex) {
            }
        }
        super.onDestroy();
    }

}
