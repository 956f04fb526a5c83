/*
 * Countdown whose ticks do nothing; when it finishes it marks SplashActivity's ad wait as over
 * and, unless AdActivity was already opened, calls toMain, which still needs timeFinish and
 * logined.
 */
package com.fennovel.app;

import android.os.CountDownTimer;

class GetAdTimer extends CountDownTimer {
    final SplashActivity splashActivity;

    GetAdTimer(SplashActivity splashActivity, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.splashActivity = splashActivity;
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
        splashActivity.isGetAdTimeFinish = true;
        if (splashActivity.isToAdAct) {
            return;
        }
        splashActivity.toMain();
    }
}
