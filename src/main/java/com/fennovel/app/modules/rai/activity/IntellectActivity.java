/*
 * Screen with one checkbox that mirrors a remote on/off setting for the device named by the "imei"
 * intent extra. onCreate registers with EventBus and requests the current config, and the reply
 * sets the box. A user tap sends an edit request. A successful edit sets the box from the returned
 * config, while an error code or network failure flips the box back.
 */
package com.fennovel.app.modules.rai.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.RiskRaiConfigInfo;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_intellect)
public class IntellectActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    @ViewInject(R.id.on_off)
    CheckBox mOnOff;

    private String imei;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        mOnOff.setOnCheckedChangeListener(this);
        riskRaiConfig();
    }

    @Override
    public void initNavigationBar() {
        // imei is read from the launching intent here; both requests send it.
        imei = getIntent().getStringExtra("imei");
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(getString(R.string.intellect_rai));
    }

    private void riskRaiConfig() {
        mSProxy.Method("getRiskRaiConfig", imei);
    }

    private void editRiskRaiConfig(boolean enabled) {
        // The new state is sent as the string "true" or "false".
        mSProxy.Method("editRiskRaiConfig", imei, String.valueOf(enabled));
    }

    public void onEventMainThread(EventBusModel event) {
        PackageModel pi;
        if (event.flag.equals(C.message.getSuccessFlag("getRiskRaiConfig"))) {
            pi = event.getData();
            if (pi != null && pi.code == 0) {
                RiskRaiConfigInfo riskRaiConfigInfo = (RiskRaiConfigInfo) pi.getData();
                // setChecked fires onCheckedChanged, but the isPressed check there keeps this from
                // sending an edit.
                mOnOff.setChecked(riskRaiConfigInfo.getEnabled());
            } else if (pi != null) {
                showToast(RetCode.getCodeMsg(this, pi.code));
            }
        } else if (event.flag.equals(C.message.getFailureFlag("getRiskRaiConfig"))) {
            showToast(mLanguageUtil.getString("common_network_error1"));
        }

        // A separate if, not else-if, so one event is tested against both the read and the edit
        // flags.
        if (event.flag.equals(C.message.getSuccessFlag("editRiskRaiConfig"))) {
            pi = event.getData();

            if (pi != null && pi.code == 0) {
                RiskRaiConfigInfo riskRaiConfigInfo = (RiskRaiConfigInfo) pi.getData();
                mOnOff.setChecked(riskRaiConfigInfo.getEnabled());
            } else {
                if (pi != null)
                    showToast(RetCode.getCodeMsg(this, pi.code));
                // Undoes the tap: if the user checked the box (true) and the edit fails, it is set
                // back to false without sending another request.
                mOnOff.setChecked(!mOnOff.isChecked());
            }
        } else if (event.flag.equals(C.message.getFailureFlag("editRiskRaiConfig"))) {
            showToast(mLanguageUtil.getString("common_network_error1"));
            mOnOff.setChecked(!mOnOff.isChecked());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only presses by the user send an edit; changes made in code through setChecked are
        // ignored here, which prevents a loop of requests.
        if (!buttonView.isPressed())
            return;
        editRiskRaiConfig(isChecked);
    }
}
