/*
 * Drives start-up under Robolectric against BackendServer: the first launch through the guide to
 * login, manual login, login errors, and auto-login from saved credentials. Starting an activity
 * here only records its intent. Each test therefore waits for the intents the app starts and
 * launches the next screen itself.
 */
package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.SystemNoticeActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

public class StartUpTest extends AppTestCase {

    @Test
    public void firstStartGoesThroughTheGuideToLogin() {
        launch(SplashActivity.class);
        // The splash starts the guide, but the guide runs only once the test launches it from the
        // recorded intent.
        Intent guide = waitForStart(GuideActivity.class);
        GuideActivity activity = launch(GuideActivity.class, guide);
        click(activity, R.id.guide_start);
        waitForStart(LoginActivity.class);
        // Checked after LoginActivity starts, by which time the guide has finished itself and
        // cleared the just-installed flag.
        assertTrue(activity.isFinishing());
        assertEquals(false, SharedPre.getInstance(app).getJustInstall());
    }

    @Test
    public void loginWithTheDemoAccountOpensMainAndTurnsOnAutoLogin() {
        login();
        SharedPre sp = SharedPre.getInstance(app);
        assertTrue(sp.getAutoLogin());
        assertEquals("1001", sp.getUserID());
        assertEquals("demo", GlobalData.getUser().account);
    }

    @Test
    public void wrongPasswordAndEmptyFieldsAreTold() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.login_button);
        // Each click is checked by its toast, in order: empty account, then empty password, then a
        // rejected password.
        waitForToast("请输入账号");
        type(login, R.id.login_account, "demo");
        click(login, R.id.login_button);
        waitForToast("请输入密码");
        type(login, R.id.login_password, "wrong");
        click(login, R.id.login_button);
        waitForToast("账号或密码错误");
        assertTrue(!SharedPre.getInstance(app).getAutoLogin());
    }

    @Test
    public void nextStartLogsInByItselfAndShowsTheNotice() {
        SharedPre sp = SharedPre.getInstance(app);
        sp.saveJustInstall(false);
        sp.saveAutoLogin(true);
        sp.saveAccount("demo");
        sp.saveUserPswd("demo123");
        launch(SplashActivity.class);
        waitUntil("the login reply", () -> GlobalData.getUser() != null);
        // Moves the main looper three seconds on, so that delayed navigation from the splash runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForStart(MainActivity.class);
        Intent notice = waitForStart(SystemNoticeActivity.class);
        // The notice screen starts after MainActivity, and its title from the backend must mention
        // maintenance.
        assertTrue(notice.getStringExtra("top_title").contains("维护"));
    }

    @Test
    public void defaultPasswordGoesBackToLogin() {
        SharedPre sp = SharedPre.getInstance(app);
        sp.saveJustInstall(false);
        sp.saveAutoLogin(true);
        sp.saveAccount("fleet");
        sp.saveUserPswd("888888");
        launch(SplashActivity.class);
        // Waits for the fleet account's reply specifically; with the password 888888 the app then
        // starts the login screen again.
        waitUntil("the login reply", () -> GlobalData.getUser() != null && "fleet".equals(GlobalData.getUser().account));
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        waitForStart(LoginActivity.class);
    }
}
