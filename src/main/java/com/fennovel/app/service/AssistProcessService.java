/*
 * Runs as a started service that puts itself in the foreground with a minimum-importance
 * notification titled with the app name, and asks the system to restart it if it is killed. On O
 * and later, a channel with the fixed id is created before the builder is made, because a builder
 * there needs a channel id. The service refuses binding.
 */
package com.fennovel.app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.fennovel.app.R;

/**
 * The app's helper service (action com.fennovel.app.service.assistprocess). Started in the foreground on
 * O and later, it keeps the app's process running with its notification.
 */
public class AssistProcessService extends Service {
    private static final String CHANNEL_ID = "assist";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_MIN));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        Notification notification = builder.setContentTitle(getString(R.string.app_name))
                .setSmallIcon(R.drawable.splash_logo)
                .build();
        // Notification id 1 is reused on every start, so repeated starts update one notification
        // instead of adding more.
        startForeground(1, notification);
        // START_STICKY asks the system to recreate the service after killing it. A recreated start
        // may pass a null intent, which this method never reads.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses every bind, so the service can only be started.
        return null;
    }
}
