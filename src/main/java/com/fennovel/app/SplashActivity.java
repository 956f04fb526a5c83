/*
 * Runs the launch screen. It waits at least three seconds while language data loads, a background
 * login runs and a system notice is fetched, then routes to the guide, login or main screen. Two
 * flags gate navigation: timeFinish is set by the countdown and logined by a successful reg_login
 * reply. toMain only proceeds when both are true, so whichever event comes last triggers the move.
 * Login requests go out through ServiceProcessProxy and replies come back as EventBus events
 * handled in onEventMainThread. The ad path hands over to AdActivity and is coordinated with
 * GetAdTimer through isToAdAct and isGetAdTimeFinish.
 */
package com.fennovel.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.fennovel.app.common.C;
import com.fennovel.app.common.Des;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.user.LoginActivity;
import com.fennovel.app.modules.user.SystemNoticeActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.app.utils.Constant;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import rx.Observer;

public class SplashActivity extends Activity {


    /**
     * Computed once when the class loads, from the external storage root plus C.ADS_PATH.
     */
    public final static String adPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + C.ADS_PATH;

    /**
     * Notification model from the launch intent's msg_model extra, passed on to MainActivity or
     * AdActivity.
     */
    private NotifiPushModel mTOMainNotifyMesseg = null;
    /**
     * Filled asynchronously by getSystemNotice; it stays empty until the response arrives, and
     * showNotice skips an empty value.
     */
    private String mSystemMsg = "";
    private Bitmap mBm;

    /**
     * Set only after a successful auto-login; together with timeFinish it gates toMain.
     */
    private boolean logined = false;
    /**
     * Set when the three-second countdown ends, or in onDestroy.
     */
    private boolean timeFinish = false;
    /**
     * Once toLogin has opened the guide, later toLogin calls do nothing.
     */
    private boolean isStartGuide = false;

    private boolean isLogined = false;

    private SharedPre mSP;
    private Des mDes;
    private UserInfo mUserInfo;
    private ServiceProcessProxy serviceProcessProxy;


    private CountDownTimer timer;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate because MainApplication's onActivityCreated runs inside that
        // call and would otherwise restart the app.
        MainApplication.APP_STATUS = MainApplication.APP_STATUS_NORMAL;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        ImageView normal_pic = findViewById(R.id.normal_pic);
        mSP = SharedPre.getInstance(SplashActivity.this);
        // Paired with the unregister in onDestroy; reg_login and GetAdvertising replies arrive
        // through this registration.
        EventBus.getDefault().register(this);
        initApiHost();


        // The service is started by action with an explicit package, which newer Android requires
        // for service intents; on O and above it must be started as a foreground service.
        Intent intent_assist = new Intent();
        intent_assist.setAction("com.fennovel.app.service.assistprocess");
        intent_assist.setPackage(this.getPackageName());

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent_assist);
        } else {
            startService(intent_assist);
        }
        getSystemNotice();
        mTOMainNotifyMesseg = (NotifiPushModel) getIntent().getSerializableExtra("msg_model");
        // If the proxy cannot be obtained, toLogin is called but does nothing until timeFinish is
        // set; the timer later calls toLogin again because logined is still false.
        try {
            serviceProcessProxy = ServiceProcessProxy.getInstance();
        } catch (Exception e) {
            e.printStackTrace();
            toLogin();
        }

        // Background thread that moves an old folder: if it exists, it is copied to C.FILE_PATH
        // under external storage and then deleted.
        Thread thread = new Thread() {
            @Override
            public void run() {
                String oldFile = Environment.getExternalStorageDirectory() + "/tuqianyuying";
                String newFile = Environment.getExternalStorageDirectory() + C.FILE_PATH;
                File file = new File(oldFile);
                if (file.exists()) {
                    Functions.copyDir(oldFile, newFile);
                    Functions.deleteDir(file);
                }
            }
        };
        thread.start();
        normal_pic.setVisibility(View.VISIBLE);
        // Minimum splash time of 3000 ms; ticks are ignored. For example, if reg_login succeeds at
        // 1 s, toCheckOpenAd runs but toMain waits because timeFinish is false; at 3 s onFinish
        // sees logined is true and goes on to MainActivity.
        timer = new CountDownTimer(3000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                timeFinish = true;
                if (logined) {
                    toCheckOpenAd();
                } else {
                    toLogin();
                }
            }
        };
        timer.start();


        // The analytics event is chosen by whether the locale language ends with zh.
        if (getResources().getConfiguration().locale.getLanguage().endsWith("zh")) {
            BuryingPointUtils.onEvent(SplashActivity.this, "z_app_tqzx_dl_yysb_zw");
        } else {
            BuryingPointUtils.onEvent(SplashActivity.this, "z_app_tqzx_dl_yysb_yw");
        }

    }


    private void initApiHost() {
        // A stored value of 1 calls toTestApiHost, 2 calls toTakeApiHost, and any other value
        // leaves GlobalData's host unchanged.
        if (SharedPre.getInstance(this).isApiHost() == 1) {
            GlobalData.toTestApiHost();
        } else if (SharedPre.getInstance(this).isApiHost() == 2) {
            GlobalData.toTakeApiHost();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start. Once language strings load, a fresh install goes to the guide and
        // any other install starts auto-login. On failure only a toast is shown, so the timer's
        // toLogin path decides.
        LanguageUtil.getInstance().loading(new LanguageUtil.ILoadingLanguageListener() {
            @Override
            public void onSuccess() {
                if (mSP.getJustInstall()) {
                    Intent intent = new Intent(SplashActivity.this, GuideActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    loginTask();
                }
            }

            @Override
            public void onFail() {
                ToastUtil.showToast(SplashActivity.this, "Network error!");
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        // Cancelling stops onFinish from navigating after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timeFinish = true;
        }
        // Frees the bitmap's pixel memory before the reference is cleared.
        if (mBm != null) {
            mBm.recycle();
        }
        mBm = null;
        cancelGetAdTimer();
    }

    private CountDownTimer mGetAdverTimer;

    /**
     * Fetches the notice from Constant.SYSTEM_NOTICE_RLEASE through ConnectServiceImpl. The body
     * text becomes mSystemMsg; errors are only printed, which leaves it empty.
     */
    private void getSystemNotice() {
        Map<String, String> map = new HashMap<>();
        map.put("url", Constant.SYSTEM_NOTICE_RLEASE);
        Observer<ResponseBody> objectObserver = new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                try {
                    mSystemMsg = responseBody.string();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };
        ConnectServiceImpl.DynamicUrl(map, objectObserver);
    }

    /**
     * With auto-login off, goes to login. Otherwise sends reg_login with the saved account and
     * password, each DES-encrypted, and waits for the EventBus reply. Any exception, including a
     * missing proxy, falls back to toLogin.
     */
    private void loginTask() {
        if (!mSP.getAutoLogin()) {
            toLogin();
        } else {
            try {
                mDes = new Des("YOUR_DES_KEY");
                serviceProcessProxy.Method("reg_login", mDes.encrypt(mSP.getAccount()),
                        mDes.encrypt(mSP.getUserPswd()));
            } catch (Exception e) {
                e.printStackTrace();
                toLogin();
            }
        }
    }

    /**
     * Does nothing before the timer ends. After that, it opens the guide on a fresh install, or
     * otherwise the login screen plus any system notice, then finishes.
     */
    private void toLogin() {

        if (isStartGuide) {
            return;
        }
        if (timeFinish) {
            if (mSP.getJustInstall()) {
                isStartGuide = true;
                startActivity(new Intent(this, GuideActivity.class));
            } else {
                logined = false;
                isLogined = true;
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                showNotice();
            }
            finish();
        }
    }

    /**
     * Package-private so GetAdTimer can call it. Proceeds only when both timeFinish and logined
     * are true; the notification model and nid (default 0) are passed on when a model is present.
     */
    final void toMain() {

        if (timeFinish && logined) {
            Intent intent = new Intent(this, MainActivity.class);
            if (mTOMainNotifyMesseg != null) {
                intent.putExtra("msg_click", true);
                intent.putExtra("msg_model", mTOMainNotifyMesseg);
                intent.putExtra("nid", getIntent().getIntExtra("nid", 0));
            }
            startActivity(intent);
            showNotice();
            finish();
        }

    }

    /**
     * Both branches end in toMain, which applies the same timeFinish and logined check again.
     */
    private void toCheckOpenAd() {

        if (timeFinish && logined) {
            String userID = mSP.getUserID();
            String userType = mSP.getUserType();
            if (!TextUtils.isEmpty(userID) && !TextUtils.isEmpty(userType)) {
                userType.equals("3");
            }
            toMain();
        } else {
            toMain();
        }
    }

    /**
     * Shared with GetAdTimer: isToAdAct marks that AdActivity was opened, so the timer does not
     * also go to main; isGetAdTimeFinish marks that the timer fired, so a late ad reply is
     * ignored.
     */
    boolean isToAdAct = false;
    boolean isGetAdTimeFinish = false;

    /**
     * Passes the notification model and system message to AdActivity and fades it in.
     */
    private void toAdAct() {
        Intent intent = new Intent(this, AdActivity.class);
        intent.putExtra("nofitymsg", mTOMainNotifyMesseg);
        intent.putExtra("systemMsg", mSystemMsg);
        startActivity(intent);
        finish();
        isToAdAct = true;
        overridePendingTransition(R.anim.ad_activity_fade_in, android.R.anim.fade_out);
    }

    /**
     * The notice shows only if its fetch finished before navigation; the raw response text is
     * passed as the title.
     */
    private void showNotice() {
        if (mSystemMsg != null && !mSystemMsg.isEmpty()) {
            Intent intent = new Intent(SplashActivity.this, SystemNoticeActivity.class);
            intent.putExtra("top_title", mSystemMsg);
            startActivity(intent);
        }
    }

    /**
     * EventBus calls this on the main thread for each posted EventBusModel; the flag is compared
     * with the success and failure flags of reg_login and GetAdvertising.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("reg_login"))) {
            try {
                PackageModel model = eventBusModel.getData();
                // A reply with code 0 and data stores the user in GlobalData and SharedPre. A null
                // model ends in toLogin through the catch.
                if (model != null && model.getData() != null && model.code == 0) {
                    mUserInfo = (UserInfo) model.getData();
                    GlobalData.setUser(mUserInfo);
                    GlobalData.isFirstLoad = true;
                    mSP.saveAccount(mUserInfo.account);
                    mSP.saveUserName(mUserInfo.name);
                    mSP.saveUserID(mUserInfo.id);
                    mSP.saveUserCompany(mUserInfo.companyName);
                    mSP.saveUserType(mUserInfo.type);
                    mSP.saveUserParentFlag(mUserInfo.parentFlag);
                    // An account whose saved password equals this fixed value is sent to the login
                    // screen instead of on to the main screen.
                    if (!mSP.getUserPswd().equals("888888")) {
                        logined = true;
                        toCheckOpenAd();
                    } else {
                        toLogin();
                    }
                } else {
                    ToastUtil.showToast(SplashActivity.this, RetCode.getCodeMsg(SplashActivity.this, model.code));
                    toLogin();
                }
            } catch (Exception e) {
                e.printStackTrace();
                toLogin();
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("reg_login"))) {
            ToastUtil.showToast(SplashActivity.this, LanguageUtil.getInstance().getString("protocol_send_failure_and_error_code"));
            toLogin();
        }
        // Whichever comes first, the ad reply or GetAdTimer, decides. The reply cancels the timer
        // and is acted on only if the timer had not already fired: code 0 opens AdActivity and
        // anything else goes to main.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetAdvertising"))) {
            try {
                cancelGetAdTimer();
                if (!isGetAdTimeFinish) {
                    if (eventBusModel != null && eventBusModel.getCode() == 0) {
                        toAdAct();
                    } else {
                        toMain();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                cancelGetAdTimer();
                if (!isGetAdTimeFinish) {
                    toMain();
                }
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetAdvertising"))) {
            // A failed ad request goes to main unless the timer already fired.
            cancelGetAdTimer();
            if (!isGetAdTimeFinish) {
                toMain();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking pairs this with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The timer is checked for null and reset to null, so repeated calls from onDestroy and the
     * event handlers do nothing after the first.
     */
    private void cancelGetAdTimer() {
        if (mGetAdverTimer != null) {
            mGetAdverTimer.cancel();
            mGetAdverTimer = null;
        }
    }
}
