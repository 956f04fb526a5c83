// Stand-in for the Baidu navigation SDK, which no registry serves. The device-side navigation engine is not
// rebuilt: init is ready at once, and planning a route succeeds for two valid, different points (the
// straight line between them) and fails otherwise. Results come on the main thread.
package com.baidu.navisdk.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BaiduNaviManager {
    private static final BaiduNaviManager INSTANCE = new BaiduNaviManager();
    private boolean inited;

    public interface RoutePlanListener {
        void onRoutePlanSuccess();

        void onRoutePlanFailed();
    }

    public static BaiduNaviManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String ttsAppId) {
        inited = true;
    }

    public boolean isNaviInited() {
        return inited;
    }

    public void routePlan(BNRoutePlanNode start, BNRoutePlanNode end, final RoutePlanListener listener) {
        final boolean planned = valid(start) && valid(end)
                && (start.latitude != end.latitude || start.longitude != end.longitude);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (planned) {
                    listener.onRoutePlanSuccess();
                } else {
                    listener.onRoutePlanFailed();
                }
            }
        });
    }

    private static boolean valid(BNRoutePlanNode node) {
        return node != null && Math.abs(node.latitude) <= 90 && Math.abs(node.longitude) <= 180;
    }
}
