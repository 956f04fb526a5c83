/*
 * Lets the user replace the account phone number, using a number field and a code field with clear
 * buttons, a send-code button with a sixty-second countdown, and a confirm button. Both buttons
 * check the number against 1[013-9][0-9]{9}, then call mSProxy with SendSmsValidCode or
 * EditUserPhone, and the replies come back through onEventMainThread. The countdown state lives in
 * time, which the number watcher, the timer task and the UI thread share, and in GlobalData.mTime,
 * which can suppress the SMS request. A successful EditUserPhone writes the number into
 * GlobalData.getUser() and closes the screen.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.BuryingPointUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 手机号码修改
 */
@ContentView(R.layout.device_mine_phone_modify)
public class MinePhoneModifyActivity extends BaseActivity {
    @ViewInject(R.id.et_phone)
    EditText etPhone;
    @ViewInject(R.id.iv_clear_phone)
    ImageView ivClearPhone;
    @ViewInject(R.id.et_verification_code)
    EditText etVerCode;
    @ViewInject(R.id.iv_clear_ver_code)
    ImageView ivClearVerCode;
    @ViewInject(R.id.tv_send_ver_code)
    TextView tvSendVerCode;
    @ViewInject(R.id.tv_modify_phone)
    TextView tvModifyPhone;

    /**
     * Held so that the success reply stores the exact number that was submitted, even if the field
     * has changed since.
     */
    private String mImprovePhone;
    /**
     * Seconds left in the countdown; 60 means no countdown is running, which the number watcher
     * relies on.
     */
    private int time = 60;
    /**
     * A single Timer per activity, cancelled in onDestroy; each send schedules a new task on it.
     */
    private Timer timer = new Timer();
    private TimerTask mSendVerCodeTask;

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(getString(R.string.modify_phone));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any request can be sent, so no reply is missed.
        EventBus.getDefault().register(this);
        initView();
    }


    private void initView() {
        String phone = GlobalData.getUser().phone;
        if (!TextUtils.isEmpty(phone)) {
            etPhone.setText(phone);
            ivClearPhone.setVisibility(View.VISIBLE);
            // Only the color is set for a stored 11-character number, because the watcher below is
            // not attached yet and so this setText does not run it or change the enabled state.
            if (phone.length() == 11) {
                tvSendVerCode.setTextColor(getResources().getColor(R.color.color_3E7FFF));
            }
        }

        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPhone.getText().length() > 0) {
                    ivClearPhone.setVisibility(View.VISIBLE);
                } else {
                    ivClearPhone.setVisibility(View.GONE);
                }
                // The button is enabled at exactly 11 characters, unless a countdown runs (time
                // is 60 only when none does). The stricter pattern check happens on click.
                if (etPhone.getText().length() == 11 && time == 60) {
                    tvSendVerCode.setEnabled(true);
                    tvSendVerCode.setTextColor(getResources().getColor(R.color.color_3E7FFF));
                } else {
                    tvSendVerCode.setEnabled(false);
                    tvSendVerCode.setTextColor(getResources().getColor(R.color.color_BCC4D4));
                }
            }
        });

        etVerCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etVerCode.getText().toString().length() > 0) {
                    ivClearVerCode.setVisibility(View.VISIBLE);
                } else {
                    ivClearVerCode.setVisibility(View.GONE);
                }
            }
        });

        /**
         * 获取验证码
         */
        tvSendVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = etPhone.getText().toString();
                // For example, "13000000000" passes, "12000000000" fails on the second digit, and
                // ten or twelve digits fail on length.
                if (!phone.matches("1[013-9][0-9]{9}")) {
                    showToast("请输入正确手机号");
                    return;
                }
                // Disabled at once so that a second tap cannot schedule another task before the
                // first tick runs.
                tvSendVerCode.setEnabled(false);

                // 每秒刷新一次倒计时，结束后恢复按钮
                mSendVerCodeTask = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The first tick runs immediately and shows 60s, and each later
                                // second shows one less. After the tick that shows 1s, time is 0,
                                // so the next tick, about 60 seconds after the tap, re-enables the
                                // button, cancels the task and resets time and GlobalData.mTime to
                                // 60.
                                if (time <= 0) {
                                    tvSendVerCode.setEnabled(true);
                                    tvSendVerCode.setText(getString(R.string.get_ver_code));
                                    // Only the task is cancelled, so the shared Timer can still
                                    // take the next send.
                                    mSendVerCodeTask.cancel();
                                    time = 60;
                                    GlobalData.mTime = 60;
                                } else {
                                    tvSendVerCode.setText(time + "s后重获");
                                    time--;
                                }
                            }
                        });
                    }
                };
                timer.schedule(mSendVerCodeTask, 0, 1000);
                // The countdown has already started, but while the shared GlobalData.mTime is
                // below 60 no SMS request is sent for this tap.
                if (GlobalData.mTime < 60) {
                    return;
                }

                mSProxy.Method("SendSmsValidCode", phone);
            }
        });

        /**
         * 修改手机号码
         */
        tvModifyPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuryingPointUtils.onEvent(getBaseContext(), "c_app_tqzx_wd_grzl_dhxgqd");
                mImprovePhone = etPhone.getText().toString();
                if (!mImprovePhone.matches("1[013-9][0-9]{9}")) {
                    showToast("请输入正确手机号");
                    return;
                }
                // 得到验证码
                String verCode = etVerCode.getText().toString().trim();
                // Because the code was trimmed above, a code made only of spaces is also rejected
                // here.
                if ("".equals(verCode)) {
                    Toast toast = Toast.makeText(getBaseContext(), "验证码不能为空", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return;
                }

                // Closed when the EditUserPhone reply arrives.
                showProgressDialog(mLanguageUtil.getString("common_sending_request"));
                improvePhone(mImprovePhone, verCode);
            }
        });

        ivClearPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etPhone.setText("");
            }
        });

        ivClearVerCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etVerCode.setText("");
            }
        });
    }

    /**
     * The result comes back as an EditUserPhone success or failure flag in onEventMainThread,
     * which closes the progress dialog.
     */
    private void improvePhone(String phone, String verCode) {
        mSProxy.Method("EditUserPhone", phone, verCode);
    }

    // EventBus 事件
    public void onEventMainThread(EventBusModel eventBusModel) {
        // A success flag means the server answered, and its code picks the sent toast for 0 or the
        // RetCode message for any other value. A failure flag carries JSON whose msg is shown;
        // JSON that cannot be parsed only prints the stack trace.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SendSmsValidCode"))) {
            if (eventBusModel.getCode() == 0) {
                showToast("验证码已发送");
            } else {
                showToast(RetCode.getCodeMsg(MinePhoneModifyActivity.this, eventBusModel.getCode()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SendSmsValidCode"))) {
            try {
                JSONObject obj = new JSONObject(eventBusModel.json);
                showToast(obj.getString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A failure only closes the progress dialog and shows a network error; the entered values
        // stay so the user can try again.
        if (eventBusModel.flag.equals(C.message.getFailureFlag("EditUserPhone"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("common_network_error1"));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("EditUserPhone"))) {
            closeProgressDialog();
            // Code 0 updates the in-memory user, which MineInfoActivity reads again in onResume,
            // then finishes. Any other code shows the server's msg and keeps the screen open.
            if (eventBusModel.getCode() == 0) {
                GlobalData.getUser().phone = mImprovePhone;
                showToast(mLanguageUtil.getString("revise_success_hint"));
                finish();
            } else {
                try {
                    JSONObject obj = new JSONObject(eventBusModel.json);
                    showToast(obj.getString("msg"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Stops any running countdown so that no tick posts UI work after the activity is gone.
        timer.cancel();
    }
}
