/*
 * Collects an account and password, sends both encrypted as a "reg_login" request through mSProxy,
 * and waits for the answer on the EventBus. onEventMainThread either shows the message for the
 * server's error code, or stores the returned user in GlobalData and preferences, turns on
 * auto-login and replaces this screen with MainActivity. Registering in onCreate and unregistering
 * in onDestroy limit reply handling to this screen's lifetime.
 */
package com.fennovel.app.modules.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/** Sign-in with account and password; a success turns auto-login on and opens the main screen. */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.login_account)
    private EditText mAccount;
    @ViewInject(R.id.login_password)
    private EditText mPassword;
    @ViewInject(R.id.login_button)
    private Button mLogin;
    private SharedPre mSP;
    /**
     * Kept from the last tap because the reply comes later and the password is saved only on
     * success; editing the field after tapping does not change what gets stored.
     */
    private String mPasswordText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mSP = SharedPre.getInstance(this);
        mAccount.setHint(mLanguageUtil.getString("login_account_hint"));
        mPassword.setHint(mLanguageUtil.getString("login_password_hint"));
        mLogin.setText(mLanguageUtil.getString("login_button"));
        // The last saved account is filled in, and the password field starts empty.
        mAccount.setText(mSP.getAccount());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setNavTitle(mLanguageUtil.getString("login_title"));
    }

    @OnClick(R.id.login_button)
    public void onClick(View view) {
        // Only the account is trimmed; the password is taken exactly as typed, spaces included.
        String account = mAccount.getText().toString().trim();
        mPasswordText = mPassword.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showToast(mLanguageUtil.getString("login_account_empty"));
            return;
        }
        if (TextUtils.isEmpty(mPasswordText)) {
            showToast(mLanguageUtil.getString("login_password_empty"));
            return;
        }
        showProgressDialog(mLanguageUtil.getString("common_sending_request"));
        // Account and password are each encrypted with the same Des instance; an exception from
        // building it, encrypting or sending closes the dialog and shows the send-failure text.
        try {
            Des des = new Des("YOUR_DES_KEY");
            mSProxy.Method("reg_login", des.encrypt(account), des.encrypt(mPasswordText));
        } catch (Exception e) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Only the success and failure flags of "reg_login" are handled, and events with any other
        // flag are ignored here.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            closeProgressDialog();
            PackageModel model = eventBusModel.getData();
            // A non-zero code or missing data counts as a rejected login and shows the text for
            // that code.
            if (model.code != 0 || model.getData() == null) {
                showToast(RetCode.getCodeMsg(this, model.code));
                return;
            }
            UserInfo user = (UserInfo) model.getData();
            GlobalData.setUser(user);
            GlobalData.isFirstLoad = true;
            mSP.saveAccount(user.account);
            mSP.saveUserPswd(mPasswordText);
            mSP.saveAutoLogin(true);
            mSP.saveUserName(user.name);
            mSP.saveUserID(user.id);
            mSP.saveUserCompany(user.companyName);
            mSP.saveUserType(user.type);
            mSP.saveUserParentFlag(user.parentFlag);
            startActivity(MainActivity.class);
            finish();
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
