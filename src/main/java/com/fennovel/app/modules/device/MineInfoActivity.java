/*
 * Shows the signed-in user's account, nickname, phone and email, with labels taken from
 * mLanguageUtil, and sends a tap on each row to the matching edit screen or to sign-out. The
 * fields are refilled in onResume from SharedPre and GlobalData, so values saved by other screens
 * appear when this one returns. Sign-out runs in a fixed order over EventBus: the confirm dialog
 * calls notifyServer, which sends either push_haiwei then reg_Logout, or reg_Logout alone, through
 * mSProxy. Only the reply to reg_Logout, whether success or failure, runs the local logout.
 */
package com.fennovel.app.modules.device;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.utils.FileSaveUtil;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

/**
 * 个人信息
 */
@ContentView(R.layout.device_mine_info)
public class MineInfoActivity extends BaseActivity {

    @ViewInject(R.id.mine_account_tv)
    TextView mAccount;
    @ViewInject(R.id.mine_nick_tv)
    TextView mNick;
    @ViewInject(R.id.mine_tel_tv)
    TextView mTel;
    @ViewInject(R.id.mine_email_tv)
    TextView mEmail;
    @ViewInject(R.id.mine_exit_bt)
    TextView tvExit;
    @ViewInject(R.id.mine_pwd_tv)
    TextView tvMinePwd;
    @ViewInject(R.id.mine_email_text)
    TextView tvEmail;
    @ViewInject(R.id.mine_tel_text)
    TextView tvPhone;
    @ViewInject(R.id.mine_command_text)
    TextView tvName;
    @ViewInject(R.id.mine_account_tv)
    TextView tvAccountName;
    @ViewInject(R.id.mine_account_text)
    TextView tvAccount;
    @ViewInject(R.id.tv_replace_icon)
    TextView tvReplaceIcon;

    private AlertDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must stay registered until onDestroy, because onEventMainThread is the only place the
        // sign-out chain continues after notifyServer.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refilling on every resume, not once in onCreate, lets a change made by
        // MinePhoneModifyActivity show as soon as this screen returns, since that screen writes
        // GlobalData.getUser().phone before it finishes.
        initView();
    }


    private void initView() {
        tvExit.setText(mLanguageUtil.getString("common_exit_text"));
        tvMinePwd.setText(mLanguageUtil.getString("common_modify_pwd"));
        tvEmail.setText(mLanguageUtil.getString("common_email"));
        tvPhone.setText(getString(R.string.phone_number));
        tvName.setText(mLanguageUtil.getString("common_nick"));
        tvAccountName.setText(mLanguageUtil.getString("mine_server_text"));
        tvAccount.setText(mLanguageUtil.getString("common_account"));
        tvReplaceIcon.setText(mLanguageUtil.getString("mine_icon_text"));

        // Account and nickname come from SharedPre, while phone and email come from the in-memory
        // GlobalData user, which must be non-null here or the field reads throw.
        mAccount.setText(SharedPre.getInstance(MineInfoActivity.this).getAccount());
        mNick.setText(SharedPre.getInstance(MineInfoActivity.this).getUserName());
        mTel.setText(GlobalData.getUser().phone);
        mEmail.setText(GlobalData.getUser().email);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("person_res"));
    }

    @OnClick({R.id.mine_icon_layout, R.id.mine_command_layout, R.id.mine_tel_layout, R.id.mine_email_layout, R.id.mine_feedback_layout, R.id.mine_exit_bt, R.id.mine_account_layout})
    public void onClick(View v) {
        // A new Bundle is made for each tap; only the email and nickname branches fill it, with
        // the single int extra "modify".
        Bundle mBundle = new Bundle();
        switch (v.getId()) {
            case R.id.mine_tel_layout:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_dhan");
                // Each edit row first checks Functions.isTasteAccount; for such accounts it shows
                // the no-right toast and opens nothing, though the analytics event above has
                // already been sent.
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                } else {
                    startActivity(MinePhoneModifyActivity.class);
                }
                break;
            case R.id.mine_email_layout:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_yxan");
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                } else {
                    // Email opens MineInfoModifyActivity with modify=2, and the nickname row below
                    // opens the same screen with modify=0, so the two rows differ only in this
                    // value.
                    mBundle.putInt("modify", 2);
                    startActivity(MineInfoModifyActivity.class, mBundle);
                }
                break;
            case R.id.mine_command_layout:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_ncan");
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                } else {
                    mBundle.putInt("modify", 0);
                    startActivity(MineInfoModifyActivity.class, mBundle);
                }
                break;
            case R.id.mine_feedback_layout:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_xgmman");
                if (Functions.isTasteAccount(MineInfoActivity.this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                } else {
                    startActivity(DeviceMineModifyPwd.class);
                }
                break;
            // The account row records the tap and opens nothing.
            case R.id.mine_account_layout:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_zh");
                break;
            case R.id.mine_exit_bt:
                BuryingPointUtils.onEvent(MineInfoActivity.this, "c_app_tqzx_wd_grzl_tcdlan");

                // The app's own AlertDialog class is written out in full because
                // android.app.AlertDialog is imported under the same simple name; nothing else
                // happens until the user confirms.
                final com.fennovel.app.views.AlertDialog alertDialog = new com.fennovel.app.views.AlertDialog(MineInfoActivity.this);
                alertDialog.createDialog();
                alertDialog.setMsg(mLanguageUtil.getString("is_exit_current_account"));
                alertDialog.setWarnIconVisibity(true);
                alertDialog.setOkOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        alertDialog.dismiss();
                        // The dialog is dismissed before notifyServer so that only the progress
                        // dialog it opens stays on screen while the server replies.
                        notifyServer();
                    }
                });
                alertDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Runs only from onEventMainThread after the reg_Logout reply. It clears the stored auto-login
     * flag and the push token, finishes MainActivity through its static instance, cancels all
     * notifications, drops the HTTP session and the saved object, then starts LoginActivity in a
     * fresh task.
     */
    private void logout() {
        SharedPre.getInstance(MineInfoActivity.this).saveAutoLogin(false);
        SharedPre.getInstance(MineInfoActivity.this).setShowpanorama(true);
        SharedPre.getInstance(MineInfoActivity.this).saveQuitApp(true);
        MainApplication.getInstance().token_huawei = "";
        // MainActivity.instance must be set when this runs, or the call throws.
        MainActivity.instance.finish();
        NotificationManager mNotificationManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        //清除app token
        OkHttp3Utils.clearSession();

        FileSaveUtil.saveObject(MineInfoActivity.this, null);
        Intent intent = new Intent(MineInfoActivity.this, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every activity of the old task, so Back from the login
        // screen cannot return to the signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
        GlobalData.logout();
    }

    /**
     * Opens a progress dialog that stays up until onEventMainThread sees the reg_Logout reply.
     * When GlobalData.ROOM_TYPE is "1", push_haiwei is sent first and its reply sends reg_Logout;
     * otherwise reg_Logout is sent at once.
     */
    public void notifyServer() {
        showProgressDialog("");
        if ("1".equals(GlobalData.ROOM_TYPE)) {
            mSProxy.Method("push_haiwei", GlobalData.getUser().id, "aaaaaaaa");
        } else {
            mSProxy.Method("reg_Logout", "");
        }

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(EventBusModel eventBusModel) {
        // Success and failure are handled alike, so the device signs out locally even when the
        // server could not be told.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_Logout"))
                || eventBusModel.flag.equals(C.message.getFailureFlag("reg_Logout"))) {
            // 通知服务器客户端已注销后才调注销
            closeProgressDialog();
            logout();
        }

        // Either outcome of push_haiwei continues the chain with reg_Logout, whose reply then
        // reaches the check above.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("push_haiwei"))
                || eventBusModel.flag.equals(C.message.getFailureFlag("push_haiwei"))) {
            mSProxy.Method("reg_Logout", "");
        }
    }

}
