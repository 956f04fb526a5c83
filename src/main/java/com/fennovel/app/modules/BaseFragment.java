package com.fennovel.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.views.NavigationBar;
import com.lidroid.xutils.ViewUtils;

/**
 * The base of the main screen's tabs: @ViewInject and @OnClick injection on the fragment's view, the
 * host's navigation bar and waiting dialog, the server proxy and the texts.
 */
public abstract class BaseFragment extends Fragment {
    protected LanguageUtil mLanguageUtil = LanguageUtil.getInstance();
    protected ServiceProcessProxy mSProxy = ServiceProcessProxy.getInstance();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ViewUtils.inject(this, getView());
    }

    /** Sets the host's title bar up for this tab; the host calls it when the tab shows. */
    public void initNavigationBar() {
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public NavigationBar getNavigation() {
        return getMainActivity().getNavigation();
    }

    public BaseActivity getMainActivity() {
        return (BaseActivity) getActivity();
    }

    public View findViewById(int id) {
        return getView().findViewById(id);
    }

    public void showToast(String text) {
        getMainActivity().showToast(text);
    }

    public void showProgressDialog(String text) {
        getMainActivity().showProgressDialog(text);
    }

    public void closeProgressDialog() {
        Activity host = getActivity();
        if (host != null) {
            ((BaseActivity) host).closeProgressDialog();
        }
    }

    public void log(String msg) {
        LogUtil.d(getClass().getSimpleName() + ": " + msg);
    }

    public void startActivity(Class<?> target) {
        startActivity(new Intent(getActivity(), target));
    }

    public void startActivity(Class<?> target, Bundle extras) {
        Intent intent = new Intent(getActivity(), target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    /** Starts target for a result that comes back to this fragment's onActivityResult. */
    public void startActivity(Class<?> target, int requestCode) {
        startActivityForResult(new Intent(getActivity(), target), requestCode);
    }
}
