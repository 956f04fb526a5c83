/*
 * Hosts the home map and device list fragments under a radio-button tab bar, switching them by
 * hiding and showing rather than replacing, so each keeps its state. A third tab opens a chooser
 * for personal info or fuel orders and never stays checked. onCreate also sets up sharing and
 * fetches the version file; a newer version code that is neither installed nor the saved one
 * brings up the update dialog. The visible fragment gets key presses first.
 */
package com.fennovel.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.DetectUpdateInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.HomeFragment;
import com.fennovel.app.modules.device.ListFragment;
import com.fennovel.app.modules.device.MineInfoActivity;
import com.fennovel.app.modules.oil.view.GasOrderActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.ThreadUtils;
import com.fennovel.app.utils.jackdownloads.UpdateNoticeDialog;
import com.google.gson.Gson;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;
import rx.Observer;

/**
 * The main screen: the home map and device list tabs, and the Mine entry (personal info, fuel orders).
 * At start it checks for a newer version of the app.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    /**
     * Set to the most recently created screen in onCreate.
     */
    public static MainActivity instance;
    public ShareHelper mShareHelper;

    @ViewInject(R.id.main_tabs)
    private RadioGroup mTabs;
    @ViewInject(R.id.main_tab_home)
    private RadioButton mTabHome;
    @ViewInject(R.id.main_tab_list)
    private RadioButton mTabList;
    @ViewInject(R.id.main_tab_mine)
    private RadioButton mTabMine;
    private HomeFragment mHomeFragment;
    private ListFragment mListFragment;
    private BaseFragment mShown;
    /**
     * Limits the ad fetch in onStart to this instance's first start, not every return to the
     * foreground.
     */
    private boolean mAdsShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        mTabHome.setText(mLanguageUtil.getString("main_tab_home"));
        mTabList.setText(mLanguageUtil.getString("main_tab_list"));
        mTabMine.setText(mLanguageUtil.getString("main_tab_mine"));
        mHomeFragment = new HomeFragment();
        mListFragment = new ListFragment();
        // Both fragments are added once and the list is hidden, so mShown must start as the home
        // fragment to match.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.main_content, mHomeFragment)
                .add(R.id.main_content, mListFragment)
                .hide(mListFragment)
                .commit();
        mShown = mHomeFragment;
        getNavigation().setVisibility(View.GONE);
        mTabHome.setChecked(true);
        // The listener is attached after the home tab is checked, so that first check sends no
        // callback.
        mTabs.setOnCheckedChangeListener(this);
        checkUpdate();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mAdsShown) {
            mAdsShown = true;
            mHomeFragment.getADdata();
            mListFragment.getADdata();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setHiddenSysLeftButton();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.main_tab_home) {
            show(mHomeFragment);
        } else if (checkedId == R.id.main_tab_list) {
            show(mListFragment);
        } else if (checkedId == R.id.main_tab_mine) {
            openMine();
            // Re-checking the tab that was shown fires this method again with home or list, where
            // show returns early because that fragment is already mShown.
            group.check(mShown == mHomeFragment ? R.id.main_tab_home : R.id.main_tab_list);
        }
    }

    private void show(BaseFragment tab) {
        if (tab == mShown) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.hide(mShown).show(tab).commit();
        mShown = tab;
        // The navigation bar stays hidden on the home map and shows on the list.
        getNavigation().setVisibility(tab == mHomeFragment ? View.GONE : View.VISIBLE);
    }

    /** The Mine entry: personal info or the fuel orders. */
    private void openMine() {
        String[] entries = {mLanguageUtil.getString("person_res"), mLanguageUtil.getString("gas_order_list")};
        new AlertDialog.Builder(this).setItems(entries, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is personal info; any other item opens the fuel orders.
                startActivity(which == 0 ? MineInfoActivity.class : GasOrderActivity.class);
            }
        }).show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key presses go to the visible fragment first; when it handles one, the activity does
        // not.
        if (mShown != null && mShown.onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /** Asks for the latest version; a newer one the user has not chosen to ignore is offered. */
    private void checkUpdate() {
        Map<String, String> map = new HashMap<>();
        map.put("url", Constant.UPDATE_PATH + "version/android.json");
        ConnectServiceImpl.DynamicUrl(map, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                LogUtil.e("update check failed: " + e);
            }

            @Override
            public void onNext(ResponseBody body) {
                try {
                    // A failed body read (IOException) or unparsable JSON (RuntimeException from
                    // Gson) is only logged, and no dialog appears.
                    final DetectUpdateInfo info = new Gson().fromJson(body.string(), DetectUpdateInfo.class);
                    // The dialog is shown from a runnable handed to ThreadUtils with no delay
                    // rather than from this callback.
                    ThreadUtils.runOnUiThreadDelayed(new Runnable() {
                        @Override
                        public void run() {
                            offerUpdate(info);
                        }
                    }, 0);
                } catch (IOException | RuntimeException e) {
                    LogUtil.e("update info unreadable: " + e);
                }
            }
        });
    }

    private void offerUpdate(DetectUpdateInfo info) {
        int latest = Integer.parseInt(info.versionCode);
        // For example, with 12 installed, a latest of 13 is offered unless 13 is the version code
        // saved in SharedPre; a latest of 12 or less, or a finishing screen, shows nothing.
        if (isFinishing() || latest <= installedVersionCode() || latest == SharedPre.getInstance(this).getVersionCode()) {
            return;
        }
        UpdateNoticeDialog dialog = new UpdateNoticeDialog(this);
        dialog.setDetectUpdateInfo(info);
        dialog.setShowIgnore(false);
        dialog.show();
    }

    private int installedVersionCode() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // With no package info the installed code counts as 0, so any positive latest code is
            // offered.
            return 0;
        }
    }

    @Override
    protected void onDestroy() {
        // Closes any share window still open before the screen goes.
        mShareHelper.dismiss();
        super.onDestroy();
    }
}
