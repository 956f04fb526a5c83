/*
 * Tests the personal info screen, the phone change screen and logging out, each after logging in
 * as the test account demo. Codes for a phone change are read from the backend's record of sent
 * codes, and stopping the backend makes requests fail.
 */
package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.fennovel.app.AppTestCase;
import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MineTest extends AppTestCase {

    @Test
    public void personalInfoShowsTheAccountAndEachRowOpensItsScreen() {
        login();
        MineInfoActivity mine = launch(MineInfoActivity.class);
        assertEquals("demo", text(mine, R.id.mine_account_tv));
        assertEquals("演示用户", text(mine, R.id.mine_nick_tv));
        assertEquals("13800138000", text(mine, R.id.mine_tel_tv));
        assertEquals("demo@example.com", text(mine, R.id.mine_email_tv));
        click(mine, R.id.mine_tel_layout);
        waitForStart(MinePhoneModifyActivity.class);
        click(mine, R.id.mine_email_layout);
        // The email row passes modify 2 and the command row passes 0; the feedback row opens the
        // password change screen.
        assertEquals(2, waitForStart(MineInfoModifyActivity.class).getIntExtra("modify", -1));
        click(mine, R.id.mine_command_layout);
        assertEquals(0, waitForStart(MineInfoModifyActivity.class).getIntExtra("modify", -1));
        click(mine, R.id.mine_feedback_layout);
        waitForStart(DeviceMineModifyPwd.class);
    }

    @Test
    public void aPhoneChangeNeedsTheCodeThatWasSent() {
        login();
        MinePhoneModifyActivity modify = launch(MinePhoneModifyActivity.class);
        type(modify, R.id.et_phone, "13912345678");
        click(modify, R.id.tv_send_ver_code);
        waitForToast("验证码已发送");
        // Retyping the number during the countdown leaves the button off.
        type(modify, R.id.et_phone, "1391234567");
        type(modify, R.id.et_phone, "13912345678");
        assertFalse(modify.findViewById(R.id.tv_send_ver_code).isEnabled());
        type(modify, R.id.et_verification_code, "000000");
        click(modify, R.id.tv_modify_phone);
        waitForToast("验证码错误");
        // The real code recorded by the backend for that number.
        type(modify, R.id.et_verification_code, backend.data.getAsJsonObject("smsCodes").get("13912345678").getAsString());
        click(modify, R.id.tv_modify_phone);
        waitForToast("修改成功");
        // Success finishes the screen and updates the global user's phone.
        assertTrue(modify.isFinishing());
        assertEquals("13912345678", GlobalData.getUser().phone);
    }

    @Test
    public void aPhoneChangeThatGetsNoReplyClosesItsSpinnerAndSaysSo() {
        login();
        MinePhoneModifyActivity modify = launch(MinePhoneModifyActivity.class);
        type(modify, R.id.et_phone, "13912345678");
        type(modify, R.id.et_verification_code, "123456");
        // Stopped after the fields are filled, so only the change request fails; the spinner shown
        // on the click must be closed when the failure toast appears.
        backend.stop();
        click(modify, R.id.tv_modify_phone);
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        waitForToast("网络连接失败");
        assertFalse(spinner.isShowing());
    }

    @Test
    public void logOutSignsOutAndOpensTheLogin() {
        login();
        MainActivity main = launch(MainActivity.class);
        MineInfoActivity mine = launch(MineInfoActivity.class);
        click(mine, R.id.mine_exit_bt);
        // The exit asks for confirmation, and alert_ok accepts it.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_ok).performClick();
        Intent login = waitForStart(LoginActivity.class);
        // The login screen is started with clear-task, so the main screen finishes, auto-login is
        // turned off and the global user is null.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertFalse(SharedPre.getInstance(app).getAutoLogin());
        assertTrue(main.isFinishing());
        assertNull(GlobalData.getUser());
    }
}
