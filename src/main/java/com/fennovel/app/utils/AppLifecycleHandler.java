/*
 * Tracks the foreground activity. Each resume records the activity in MainApplication, and a pause
 * clears the record only if the paused activity is the one recorded. The class has an effect only
 * once it is registered as an Application's activity lifecycle callbacks; the other lifecycle
 * events do nothing.
 */
package com.fennovel.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fennovel.app.MainApplication;

/** Keeps MainApplication's resumed activity up to date. */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MainApplication.getInstance().setmResumeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // The identity check keeps a pause from wiping the entry of a different activity that was
        // recorded later.
        if (MainApplication.getInstance().getmResumeActivity() == activity) {
            MainApplication.getInstance().setmResumeActivity(null);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
