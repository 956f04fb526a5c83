/*
 * Sets up the app process. Multidex is installed in attachBaseContext. In onCreate, push,
 * location, sharing, HTTP, analytics and device-ID setup run only when the current process name
 * equals the package name. Static handles (the instance, the notification manager and the last
 * location) are kept for other code, along with two activity lists that callers fill and later
 * finish. The class registers itself for activity lifecycle callbacks, so any activity created
 * while APP_STATUS is still APP_STATUS_KILLED closes its task and triggers a full relaunch. A
 * change of system language is stored and also restarts the process.
 */
package com.fennovel.app;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.adhub.ads.AdHubs;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.utils.AppLifecycleHandler;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.utils.Installation;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.listener.OnLocationListener;
import com.terran.frame.T;
import com.terran.frame.http.TDefultOkhttpClient;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MainApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    public static final String TAG = "csy.push";

    private static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    private static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    /**
     * Filled in initMainAppProcess, so it stays null in any process that skips that setup.
     */
    public static NotificationManager mNotificationManager = null;

    /**
     * Set first thing in onCreate; getInstance returns null before that point.
     */
    public static MainApplication mInstance = null;

    /**
     * Activities added through addActivity, read by getLastActivity and finished by exit.
     */
    private ArrayList<Activity> mActivitys = new ArrayList<Activity>();
    /**
     * A separate group added through addListActivitys that finishListActivitys finishes and
     * empties in one step.
     */
    private ArrayList<Activity> mListActivitys = new ArrayList<Activity>();


    public String token_huawei = "";


    //当前运行主界面
    private Activity mResumeActivity;

    public Activity getmResumeActivity() {
        return mResumeActivity;
    }

    public void setmResumeActivity(Activity mResumeActivity) {
        this.mResumeActivity = mResumeActivity;

    }

    /**
     * Latest location from MyLocation, also copied into GlobalData; null until the first result
     * arrives.
     */
    public static MyLatLng mLatLng = null;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run here, before onCreate, so classes in secondary dex files can
        // load when onCreate and the SDK inits run.
        MultiDex.install(this);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        // getProcessName returns null when the pid is not listed, and then the setup below is
        // skipped; lifecycle registration and the rest of onCreate still run in every process.
        String processName = getProcessName(this, android.os.Process.myPid());
        boolean isMainProcess = processName != null && processName.equals(this.getPackageName());
        if (null != processName && isMainProcess) {
            initPushByPlatform();
            initMainAppProcess();
        }
        registerActivityLifecycleCallbacks(this);
        closeAndroidPDialog();
        // Resets the stored alarm id and the navigation flag on every process start.
        SharedPre.getInstance(this).saveAlarmId("");
        SharedPre.getInstance(this).setNaviOnDestroy(true);

        AdHubs.init(getApplicationContext(),"YOUR_ADHUB_APP_ID");

    }

    /**
     * Only acts on Android P and above; each reflection step is wrapped so that a failure is
     * printed and startup continues.
     */
    private void closeAndroidPDialog() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                Class aClass = Class.forName("android.content.pm.PackageParser$Package");
                Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
                declaredConstructor.setAccessible(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Sets ActivityThread's hidden mHiddenApiWarningShown flag to true on the current
            // thread object, which Android P checks before showing its hidden-API warning dialog.
            try {
                Class cls = Class.forName("android.app.ActivityThread");
                Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
                declaredMethod.setAccessible(true);
                Object activityThread = declaredMethod.invoke(null);
                Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
                mHiddenApiWarningShown.setAccessible(true);
                mHiddenApiWarningShown.setBoolean(activityThread, true);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the shared HTTP client once, with a primary and a secondary base URL that both use
     * the /route/app dynamic path, and with PackageModel as the default JSON type for responses.
     */
    public void initHttp(){
        TDefultOkhttpClient tDefultOkhttpClient = new TDefultOkhttpClient(this);
        tDefultOkhttpClient.setmConnectTimeout(30);
        T.http().
                constructBuilder()
                .client(tDefultOkhttpClient)
                .addBaseUrl(Constant.IMG_HOST)
                .addDynamicBaseUrlSpace("/route/app")
                .addSecondBaseUrl(Constant.IMG_HOST_TEST)
                .addSecondDynamicBaseUrlSpace("/route/app")
                .setDefultJsonType(PackageModel.class).build();

    }


    /**
     * Only JPush is started here; ROOM_TYPE in GlobalData is set first, so later readers see it.
     */
    private void initPushByPlatform() {
        GlobalData.ROOM_TYPE = "4";
        LogUtil.e(TAG, "===oter platform==initJPush==");
        initJPush();
    }

    /**
     * Registers with MiPush using APP_ID and APP_KEY and routes the SDK's log output to Log.d
     * under TAG; tag changes are ignored.
     */
    private void initMiPush() {
        MiPushClient.registerPush(this, APP_ID, APP_KEY);
        Logger.setLogger(this, new LoggerInterface() {
            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d(TAG, content, t);
            }

            @Override
            public void log(String content) {
                Log.d(TAG, content);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void initMainAppProcess() {
        // A second lifecycle callback, in addition to the one onCreate registers on this class
        // itself.
        registerActivityLifecycleCallbacks(new AppLifecycleHandler());

        LogUtil.e("***********************************88888888888888******************************************");

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        GlobalData.initApiHost();
        Map.init(this);

        // Each location result replaces mLatLng, gets its address attached and is pushed to
        // GlobalData.
        new MyLocation(this, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng mlatLng, String address) {
                mLatLng = mlatLng;
                mLatLng.address = address;
                GlobalData.setLatLng(mLatLng);
            }
        }).onLocation();

        ShareSDK.initSDK(this);
        T.Ext.setDebug(true);
        T.Ext.init(this);
        initHttp();
        GlobalData.mScreenWidth = Functions.getScreenWidth(this);

        // Stores the startup language so that onConfigurationChanged can tell when it later
        // changes.
        Locale locale = getResources().getConfiguration().locale;
        SharedPre.getInstance(this).setLanguage(locale.getLanguage());
        UMConfigure.setLogEnabled(false);
        UMConfigure.init(this, "", "TQ_Umeng", UMConfigure.DEVICE_TYPE_PHONE, null);
        UMConfigure.setProcessEvent(true);
        // 手动采集页面事件
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_MANUAL);

        // On Android Q and above the device ID is always the installation id. Below Q, the
        // telephony device id is used only when the manager exists, READ_PHONE_STATE is granted
        // and the id is not null; otherwise the installation id is used. For example, on Android 9
        // with the permission denied, the early return leaves the installation id in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GlobalData.DEVICE_ID = Installation.getInstallation(this);
        } else {
            TelephonyManager mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephonyManager != null) {
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    GlobalData.DEVICE_ID = Installation.getInstallation(this);
                    return;
                }
                String device_id = mTelephonyManager.getDeviceId();
                if (device_id == null) {
                    device_id = Installation.getInstallation(this);
                }
                GlobalData.DEVICE_ID = device_id;
            } else {
                GlobalData.DEVICE_ID = Installation.getInstallation(this);
            }
        }
    }


    /**
     * Searches the running app processes one by one for the pid; returns null when the list is
     * null or no entry matches.
     */
    public static String getProcessName(Context cxt, int pid) {
        ActivityManager am = (ActivityManager) cxt.getSystemService(ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
            if (procInfo.pid == pid) {
                return procInfo.processName;
            }
        }
        return null;
    }

    /**
     * JPush is started with its debug logging turned on.
     */
    public void initJPush() {
        cn.jpush.android.api.JPushInterface.setDebugMode(true);   //极光推送日志
        cn.jpush.android.api.JPushInterface.init(this);
        LogUtil.e(TAG, "===oter platform==initJPush=成功=");
    }

    public static MainApplication getInstance() {
        return mInstance;
    }

    public static NotificationManager getmNotificationManager() {
        return mNotificationManager;
    }

    public void addActivity(Activity activity) {
        mActivitys.add(activity);
    }

    /**
     * Returns the most recently added activity; throws IndexOutOfBoundsException when none has
     * been added.
     */
    public Activity getLastActivity() {
        return mActivitys.get(mActivitys.size() - 1);
    }

    public void addListActivitys(Activity activity) {
        mListActivitys.add(activity);
    }

    /**
     * Finishes every activity in mListActivitys, then clears the list so the same ones are not
     * finished again.
     */
    public void finishListActivitys() {
        for (Activity activity : mListActivitys) {
            activity.finish();
        }
        mListActivitys.clear();
    }

    /**
     * Finishes each non-null tracked activity; the list itself is left as it is.
     */
    public void exit() {
        for (Activity activity : mActivitys) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    /**
     * Compares the new locale's language with the stored one. For example, stored zh and new en
     * saves en and restarts the app through reInitApp; the same language does nothing.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String language = newConfig.locale.getLanguage();
        String slanguage = SharedPre.getInstance(this).getLanguage();

        if (!language.equals(slanguage)) {
            SharedPre.getInstance(this).setLanguage(newConfig.locale.getLanguage());
            reInitApp();
        }
    }

    public static final int APP_STATUS_KILLED = 0;    // app被杀死
    public static final int APP_STATUS_NORMAL = 1;    // app正常
    /**
     * Static, so a new process starts at APP_STATUS_KILLED until SplashActivity sets
     * APP_STATUS_NORMAL in its onCreate.
     */
    public static int APP_STATUS = APP_STATUS_KILLED;

    /**
     * Starts the launcher activity in a fresh task through makeRestartActivityTask, then ends the
     * process, so statics such as APP_STATUS start over. With no launch intent it returns and
     * nothing restarts.
     */
    public void reInitApp() {
        String packageName = this.getPackageName();
        PackageManager manager = this.getPackageManager();
        Intent action = manager.getLaunchIntentForPackage(packageName);
        if (action == null) {
            return;
        }
        Intent intent = Intent.makeRestartActivityTask(action.getComponent());
        this.startActivity(intent);
        Runtime.getRuntime().exit(0);
    }

    /**
     * Finishes the tracked activities, opens the home screen in a new task, then ends the process,
     * so the app closes to the launcher.
     */
    public void resartApp() {
        exit();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
        System.exit(0);
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        /**
         * 当应用被杀死后，启动应用
         */
        if (APP_STATUS != APP_STATUS_NORMAL) {
            // Any activity created while the status is not normal, such as one restored after the
            // process was killed, closes its task and the app restarts from its launcher activity.
            // SplashActivity sets the status before super.onCreate, where this callback fires, so
            // the splash itself passes.
            ActivityCompat.finishAffinity(activity);
            MainApplication.getInstance().reInitApp();
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {

    }
}
