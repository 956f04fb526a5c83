package com.fennovel.app;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/** The main screen: the home map and device list tabs, and the Mine entry. */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
    public static MainActivity instance;

    @ViewInject(R.id.main_tabs)
    private RadioGroup mTabs;
    @ViewInject(R.id.main_tab_home)
    private RadioButton mTabHome;
    @ViewInject(R.id.main_tab_list)
    private RadioButton mTabList;
    @ViewInject(R.id.main_tab_mine)
    private RadioButton mTabMine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        mTabHome.setText(mLanguageUtil.getString("main_tab_home"));
        mTabList.setText(mLanguageUtil.getString("main_tab_list"));
        mTabMine.setText(mLanguageUtil.getString("main_tab_mine"));
        mTabs.setOnCheckedChangeListener(this);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setHiddenSysLeftButton();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
