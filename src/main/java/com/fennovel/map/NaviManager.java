/*
 * Wraps the navigation engine singleton. isNavi initializes it on demand with the stored TTS app
 * id, and routeplanToNavi plans a route between two points. The result is reported as NAVI_READY
 * or NAVI_FAILED to whichever listener is set when the answer arrives, and is dropped if none is
 * set.
 */
package com.fennovel.map;

import android.app.Activity;

import com.baidu.navisdk.adapter.BNRoutePlanNode;
import com.baidu.navisdk.adapter.BaiduNaviManager;
import com.fennovel.map.listener.OnNaviErrorListener;

/** Route planning for turn-by-turn navigation; the answer comes through OnNaviErrorListener.onNavi. */
public class NaviManager {
    public static final int NAVI_FAILED = 1;
    public static final int NAVI_READY = 3;

    private final Activity activity;
    private String ttsAppId;
    private OnNaviErrorListener listener;

    public NaviManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Read by isNavi when it initializes the engine, so set it before that call.
     */
    public void setTTSAppID(String appId) {
        ttsAppId = appId;
    }

    public void setOnNaviErrorListener(OnNaviErrorListener naviListener) {
        listener = naviListener;
    }

    /** Whether the navigation engine is ready; it is set up on the first ask. */
    public boolean isNavi() {
        BaiduNaviManager engine = BaiduNaviManager.getInstance();
        if (!engine.isNaviInited()) {
            engine.init(activity, ttsAppId);
        }
        // Checked again after init, so a failed init returns false and the next call tries again.
        return engine.isNaviInited();
    }

    /** Plans a route between two points in the map's coordinates. */
    public void routeplanToNavi(MyLatLng start, MyLatLng end) {
        // Each node is built longitude first from the point's SDK LatLng.
        BaiduNaviManager.getInstance().routePlan(
                new BNRoutePlanNode(start.mLatLng.longitude, start.mLatLng.latitude),
                new BNRoutePlanNode(end.mLatLng.longitude, end.mLatLng.latitude),
                new BaiduNaviManager.RoutePlanListener() {
                    @Override
                    public void onRoutePlanSuccess() {
                        if (listener != null) {
                            listener.onNavi(NAVI_READY);
                        }
                    }

                    @Override
                    public void onRoutePlanFailed() {
                        if (listener != null) {
                            listener.onNavi(NAVI_FAILED);
                        }
                    }
                });
    }
}
