/*
 * Shows the current GlobalData user's account and name, and on confirm returns
 * HomeFragment.RESULTCODE with a "nickname" extra holding that user's name, then closes. The user
 * is read again at click time rather than kept from onCreate, so the name returned is whatever
 * GlobalData holds at that moment. A null user gives an empty line on screen and an empty
 * nickname.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.HomeFragment;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * The account switch, in its plainest form: it shows the signed-in account, and confirming answers
 * HomeFragment.RESULTCODE with that account's name as "nickname".
 */
@ContentView(R.layout.activity_switch_user)
public class SwitchUserActivity extends BaseActivity {
    @ViewInject(R.id.switch_user_account)
    private TextView mAccount;
    @ViewInject(R.id.switch_user_confirm)
    private Button mConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo user = GlobalData.getUser();
        // Account and name are joined by two spaces, e.g. "a01" and "Li" show as "a01  Li".
        mAccount.setText(user == null ? "" : user.account + "  " + user.name);
        mConfirm.setText(mLanguageUtil.getString("common_text_OK"));
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("switch_user_title"));
    }

    @OnClick(R.id.switch_user_confirm)
    public void onClick(View view) {
        UserInfo user = GlobalData.getUser();
        setResult(HomeFragment.RESULTCODE, new Intent().putExtra("nickname", user == null ? "" : user.name));
        finish();
    }
}
