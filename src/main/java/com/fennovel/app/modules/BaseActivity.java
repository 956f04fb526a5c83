package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.ThreadUtils;
import com.fennovel.app.views.CustomProgressDialog;
import com.fennovel.app.views.NavigationBar;
import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the app's screens: the navigation bar above the screen's layout, injection of @ContentView,
 * @ViewInject and @OnClick (also when the layout was set before super.onCreate), the server proxy, the
 * texts and the waiting dialog.
 */
public abstract class BaseActivity extends FragmentActivity {
    protected Activity activity;
    protected LanguageUtil mLanguageUtil;
    protected ServiceProcessProxy mSProxy;
    protected CustomProgressDialog mProgressDialog;
    protected NavigationBar mNavigation;
    private final List<ThreadUtils.Task<?>> mAutoDestroyTasks = new ArrayList<>();
    private boolean mSwipeBackEnable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        mLanguageUtil = LanguageUtil.getInstance();
        mSProxy = ServiceProcessProxy.getInstance();
        mProgressDialog = new CustomProgressDialog(this);
        ViewUtils.inject(this);
        mNavigation.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        initNavigationBar();
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayout(layoutResID));
    }

    @Override
    public void setContentView(View view) {
        ViewGroup root = (ViewGroup) getLayout(R.layout.base_activity);
        mNavigation = root.findViewById(R.id.navigation_bar);
        ((FrameLayout) root.findViewById(R.id.base_content)).addView(view);
        super.setContentView(root);
    }

    /** Sets the title bar up; called at the end of onCreate. */
    public void initNavigationBar() {
    }

    public NavigationBar getNavigation() {
        return mNavigation;
    }

    public LayoutInflater getLayout() {
        return LayoutInflater.from(this);
    }

    public View getLayout(int layoutId) {
        return getLayout().inflate(layoutId, null);
    }

    public void showToast(String text) {
        ToastUtil.showToast(this, text);
    }

    public void showProgressDialog(String text) {
        if (!isFinishing()) {
            mProgressDialog.show(text);
        }
    }

    public void closeProgressDialog() {
        if (mProgressDialog.isShow()) {
            mProgressDialog.dismiss();
        }
    }

    public void startActivity(Class<?> target) {
        startActivity(new Intent(this, target));
    }

    public void startActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(this, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** Keeps task so that it is cancelled when this screen is destroyed. */
    public <T extends ThreadUtils.Task<?>> T addAutoDestroyTask(T task) {
        mAutoDestroyTasks.add(task);
        return task;
    }

    /** Sizes view to the status bar's height. */
    public void setStatusBarView(View view) {
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        view.setLayoutParams(params);
    }

    /** Whether a swipe from the left edge may close this screen; the screens here close with back only. */
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackEnable = enable;
    }

    @Override
    protected void onDestroy() {
        for (ThreadUtils.Task<?> task : mAutoDestroyTasks) {
            task.cancel();
        }
        closeProgressDialog();
        super.onDestroy();
    }
}
