package com.fennovel.app.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/** Usage events for the analytics service. */
public class BuryingPointUtils {

    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /** An event of a device screen: where it was opened from (source) and what was done (action). */
    public static void onDeviceEvent(Context context, String source, String action) {
        MobclickAgent.onEvent(context, source + "_" + action);
    }
}
