/*
 * getMap must run first: it makes the camera holder, a FrameLayout and the MapSurface inside it,
 * and many methods read these without checks. The surface's first size calls onSurfaceSized, which
 * marks the map loaded and works out the visible box. Each camera change recomputes that box,
 * moves the info window and redraws. Markers and circles live in lists the surface reads for
 * drawing and hit tests; taps and drags come back from the surface as onTap and onDrag. The
 * phone's marker is kept apart from the list, drawn only while setIsShowPhone is on, and survives
 * clear.
 */
package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMapStatusChangeCallBack;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The app's map module. It keeps the map's state (camera target and zoom, the markers with their extra
 * info, alpha and order, the circles, the phone's position, the info window, the visible box that follows
 * from target, zoom and size) over the map SDK's camera, calls its callbacks, and draws on a plain view.
 * Positions are in the map's coordinates; the projection is Web Mercator with 256-pixel tiles.
 */
public class Map {
    /** The province and city the phone was last located in. */
    public static String mProvince;
    public static String mCity;
    /**
     * Application context, set by init or, if still missing, by getMap; myLocation uses it.
     */
    private static Context sContext;
    private static final int CIRCLE_RADIUS_METERS = 500;

    /** The label of the phone's own marker. */
    public String locationString = "";

    private BaiduMap mBaiduMap;
    private FrameLayout mMapView;
    private MapSurface mSurface;
    private PanoramaView mPanoramaView;
    private OnPanoramaReadyCallback mPanoramaCallback;
    private OnMapLoadedCallback mLoadedCallback;
    private OnMapStatusChangeCallBack mStatusCallback;
    private OnMarkerClickListener mMarkerClickListener;
    private OnLocationListener mLocationListener;
    private boolean mLoaded;
    private boolean mShowPhone;
    /**
     * Counter behind nextOrder; among markers with the same top flag, larger orders draw above
     * smaller ones.
     */
    private long mOrder;
    /**
     * Kept in insertion order; getMarkers gives the drawing order.
     */
    final List<MyMarker> markers = new ArrayList<>();
    final List<MyCircleOverlay> circles = new ArrayList<>();
    /**
     * Kept outside markers, so clear and getMarkers leave it out; its order is 0.
     */
    MyMarker phoneMarker;
    private View mInfoWindow;
    private MyLatLng mInfoWindowAt;
    private int mInfoWindowOffset;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    static Context getContext() {
        return sContext;
    }

    /** Makes the map inside container (a FrameLayout) and returns its view. */
    public View getMap(Activity activity, View container, Bundle savedInstanceState) {
        if (sContext == null) {
            init(activity);
        }
        mBaiduMap = new BaiduMap();
        // Each status change is turned into a MapChange for mStatusCallback, which is read at call
        // time, so a callback set later still gets later changes.
        mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus status) {
                if (mStatusCallback != null) {
                    mStatusCallback.onMapStatusChangeStart(change(status));
                }
            }

            @Override
            public void onMapStatusChange(MapStatus status) {
                // Bounds are refreshed before the callback, so a callback reading getLatLngBounds
                // sees the moved box.
                updateBounds();
                if (mStatusCallback != null) {
                    mStatusCallback.onMapStatusChange(change(status));
                }
            }

            @Override
            public void onMapStatusChangeFinish(MapStatus status) {
                if (mStatusCallback != null) {
                    mStatusCallback.onMapStatusChangeFinish(change(status));
                }
            }
        });
        // The FrameLayout holds the surface and, above it, any info window.
        mMapView = new FrameLayout(activity);
        mSurface = new MapSurface(activity, this);
        mMapView.addView(mSurface, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ((ViewGroup) container).addView(mMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return mMapView;
    }

    private static MapChange change(MapStatus status) {
        return new MapChange(new MyLatLng(status.target.latitude, status.target.longitude), status.zoom);
    }

    public void setOnMapReadyCallback(final OnMapReadyCallback callback) {
        // Posted to the main thread, so the callback runs after the current work and only if
        // getMap has run by then; otherwise it is dropped.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mBaiduMap != null) {
                    callback.onMapReady();
                }
            }
        });
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        mLoadedCallback = callback;
        // A callback set after loading is called at once; one set before loading is called once,
        // by onSurfaceSized.
        if (mLoaded) {
            callback.onMapLoaded();
        }
    }

    public void setOnMapStatusChangeCallBack(OnMapStatusChangeCallBack callback) {
        mStatusCallback = callback;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setOnLocationListener(OnLocationListener listener) {
        mLocationListener = listener;
    }

    public boolean isNull() {
        return mBaiduMap == null;
    }

    public BaiduMap getMainMap() {
        return mBaiduMap;
    }

    /** The plain view has no zoom buttons of its own; MapControlView's are used. */
    public void hideZoomControls() {
    }

    /** The plain view is not tilted, so there is no overlooking gesture to switch. */
    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    // camera

    public float getZoom() {
        return mBaiduMap.getMapStatus().zoom;
    }

    /** Moves the camera to latLng; a null position is ignored. */
    public void location(MyLatLng latLng) {
        if (latLng != null && mBaiduMap != null) {
            mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLng(latLng.mLatLng));
        }
    }

    public void animateCamera(MyCameraUpdate update) {
        // With a zoom, target and zoom move together, keeping the current target when none is
        // given. With only a target the zoom stays; with neither, nothing moves.
        if (update.zoom != null) {
            animateCamera(update, update.zoom);
        } else if (update.target != null) {
            location(update.target);
        }
    }

    public void animateCamera(MyCameraUpdate update, float zoom) {
        LatLng target = update.target != null ? update.target.mLatLng : mBaiduMap.getMapStatus().target;
        mBaiduMap.animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(target, zoom));
    }

    public MyProjection getProjection() {
        // MyProjection gets null until the surface has a width, since the screen math needs a
        // size.
        return new MyProjection(mSurface != null && mSurface.getWidth() > 0 ? this : null);
    }

    public MyLatLngBounds getLatLngBounds() {
        return new MyLatLngBounds(mBaiduMap.getMapStatus().bound);
    }

    /** The size of the map on screen, or 0 by 0 before it is laid out. */
    public Point getSize() {
        return mSurface == null ? new Point() : new Point(mSurface.getWidth(), mSurface.getHeight());
    }

    private static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    private static double[] world(double lat, double lng, float zoom) {
        double size = worldSize(zoom);
        // Latitude is clamped to ±85° because the log below grows without bound as sin nears ±1.
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        double x = (lng + 180) / 360 * size;
        // At zoom 0 the world is 256 px: lat 0, lng 0 gives (128, 128), and lng 90 gives x 192.
        double y = (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * size;
        return new double[]{x, y};
    }

    double[] toScreen(double lat, double lng) {
        MapStatus status = mBaiduMap.getMapStatus();
        double[] point = world(lat, lng, status.zoom);
        double[] center = world(status.target.latitude, status.target.longitude, status.zoom);
        // The target lands at the view's centre: on a 1080×1920 surface it maps to (540, 960), and
        // other points keep their world-pixel distance from it.
        return new double[]{point[0] - center[0] + mSurface.getWidth() / 2.0,
                point[1] - center[1] + mSurface.getHeight() / 2.0};
    }

    MyLatLng fromScreen(double x, double y) {
        MapStatus status = mBaiduMap.getMapStatus();
        double size = worldSize(status.zoom);
        double[] center = world(status.target.latitude, status.target.longitude, status.zoom);
        double worldX = center[0] + x - mSurface.getWidth() / 2.0;
        double worldY = center[1] + y - mSurface.getHeight() / 2.0;
        double lng = worldX / size * 360 - 180;
        // Inverse of world: a worldY of half the world size gives latitude 0, and the x side is
        // linear in longitude.
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY / size))));
        return new MyLatLng(lat, lng);
    }

    /** Called when the view gets its size: the visible box is known from then on. */
    void onSurfaceSized() {
        updateBounds();
        // mLoaded is set only once, so later size changes refresh the bounds without calling the
        // loaded callback again.
        if (!mLoaded) {
            mLoaded = true;
            if (mLoadedCallback != null) {
                mLoadedCallback.onMapLoaded();
            }
        }
    }

    private void updateBounds() {
        // Without a width the screen corners have no meaning, so the box keeps its last value.
        if (mSurface == null || mSurface.getWidth() == 0) {
            return;
        }
        MyLatLng northwest = fromScreen(0, 0);
        MyLatLng southeast = fromScreen(mSurface.getWidth(), mSurface.getHeight());
        // The first corner is the north-east one (top latitude, right longitude), the second the
        // south-west one.
        mBaiduMap.getMapStatus().bound = new LatLngBounds(
                new LatLng(northwest.mLatLng.latitude, southeast.mLatLng.longitude),
                new LatLng(southeast.mLatLng.latitude, northwest.mLatLng.longitude));
        // The info window and the drawing follow every camera or size change from here.
        placeInfoWindow();
        redraw();
    }

    // overlays

    public MyMarker addMarker(MyMarkerOptions options) {
        // Returns null before getMap or without a position; nothing is added.
        if (mBaiduMap == null || options.position == null) {
            return null;
        }
        MyMarker marker = new MyMarker(this, options, nextOrder());
        markers.add(marker);
        redraw();
        return marker;
    }

    /** The markers from the bottom one to the top one. */
    public List<MyMarker> getMarkers() {
        List<MyMarker> sorted = new ArrayList<>(markers);
        // Markers with top set sort last and so draw above the rest; ties go by creation order. A
        // top marker of order 1 and a plain one of order 2 give [order 2, order 1].
        Collections.sort(sorted, (a, b) -> a.top != b.top ? (a.top ? 1 : -1) : Long.compare(a.order, b.order));
        return sorted;
    }

    public MyCircleOverlay drawCircle(MyLatLng center) {
        // Every circle gets CIRCLE_RADIUS_METERS; MapSurface converts it to pixels at draw time.
        MyCircleOverlay circle = new MyCircleOverlay(this, center, CIRCLE_RADIUS_METERS);
        circles.add(circle);
        redraw();
        return circle;
    }

    void removeCircle(MyCircleOverlay circle) {
        circles.remove(circle);
        redraw();
    }

    /** Removes the markers, circles and info window; the phone's position stays. */
    public void clear() {
        markers.clear();
        circles.clear();
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
            mInfoWindow = null;
        }
        redraw();
    }

    /** Shows view with its bottom centre at latLng, moved down by yOffset pixels (up when negative), until the next clear. */
    public void showWindowInfo(MyLatLng latLng, View view, int yOffset) {
        // Only one info window exists; a new one replaces the old view.
        if (mInfoWindow != null) {
            mMapView.removeView(mInfoWindow);
        }
        mInfoWindow = view;
        mInfoWindowAt = latLng;
        mInfoWindowOffset = yOffset;
        mMapView.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        placeInfoWindow();
    }

    private void placeInfoWindow() {
        if (mInfoWindow == null || mSurface.getWidth() == 0) {
            return;
        }
        // Measuring with no limits gives the view's natural size, which is needed before layout
        // has run.
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        mInfoWindow.measure(unspecified, unspecified);
        double[] point = toScreen(mInfoWindowAt.mLatLng.latitude, mInfoWindowAt.mLatLng.longitude);
        mInfoWindow.setTranslationX((float) point[0] - mInfoWindow.getMeasuredWidth() / 2f);
        // At point (540, 800), a 200×100 window with yOffset -20 gets the translation (440, 680).
        mInfoWindow.setTranslationY((float) point[1] - mInfoWindow.getMeasuredHeight() + mInfoWindowOffset);
    }

    long nextOrder() {
        // Pre-increment, so the first marker gets order 1.
        return ++mOrder;
    }

    void redraw() {
        if (mSurface != null) {
            mSurface.invalidate();
        }
    }

    /** A tap on the view: the topmost marker under it, if any, goes to the click listener. */
    void onTap(float x, float y) {
        List<MyMarker> sorted = getMarkers();
        // The phone marker is appended last, so it is checked first, matching its drawing on top.
        if (phoneMarker != null && mShowPhone) {
            sorted.add(phoneMarker);
        }
        // Walking from the end tests the topmost marker first, so only that one is reported.
        for (int i = sorted.size() - 1; i >= 0; i--) {
            MyMarker marker = sorted.get(i);
            if (mSurface.hit(marker, x, y)) {
                if (mMarkerClickListener != null) {
                    mMarkerClickListener.onMarkerClick(marker);
                }
                return;
            }
        }
    }

    /** A drag on the view moves the camera by the dragged distance. */
    void onDrag(float dx, float dy) {
        // The new centre is the point the drag brought to the middle: dragging right by 100 px
        // takes the point 100 px left of centre, so the map follows the finger.
        MyLatLng target = fromScreen(mSurface.getWidth() / 2.0 - dx, mSurface.getHeight() / 2.0 - dy);
        location(target);
    }

    // the phone's position

    public void setIsShowPhone(boolean show) {
        mShowPhone = show;
        redraw();
    }

    /** Locates the phone and shows it, labelled locationString, marker extra "marker" = "1". */
    public void myLocation() {
        new MyLocation(sContext, new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng latLng, String address) {
                if (mBaiduMap == null) {
                    return;
                }
                MyMarkerOptions options = new MyMarkerOptions().position(latLng).anchor(0.5f, 0.5f);
                options.icon(new MyBitmapDescriptor(MapSurface.phoneView(sContext, locationString)));
                // Each location result replaces the phone marker with a fresh one at order 0.
                phoneMarker = new MyMarker(Map.this, options, 0);
                Bundle extra = new Bundle();
                extra.putString("marker", "1");
                phoneMarker.setExtraInfo(extra);
                redraw();
                if (mLocationListener != null) {
                    mLocationListener.onLocationResult(latLng, address);
                }
            }
        }).onLocation();
    }

    boolean isShowPhone() {
        return mShowPhone;
    }

    // street view

    public void initPanorama(Activity activity, PanoramaView panoramaView, Bundle savedInstanceState) {
        mPanoramaView = panoramaView;
        // The callback and the panel can be given in either order; whichever comes second links
        // them.
        if (mPanoramaCallback != null && panoramaView != null) {
            panoramaView.setPanoramaViewListener(mPanoramaCallback);
        }
    }

    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback callback) {
        mPanoramaCallback = callback;
        if (mPanoramaView != null) {
            mPanoramaView.setPanoramaViewListener(callback);
        }
    }

    /** Street view exists wherever the screen has a street-view panel. */
    public boolean isHavePanorama(MyLatLng latLng) {
        return mPanoramaView != null && latLng != null;
    }

    public void showPanorama(double lng, double lat) {
        if (mPanoramaView != null) {
            mPanoramaView.setPanorama(lng, lat);
        }
    }

    // lifecycle

    public void onResume() {
        redraw();
    }

    public void onPause() {
    }

    public void onDestroy() {
        // Only the lists and two listeners are dropped; the phone marker, the info window and the
        // other callbacks stay.
        markers.clear();
        circles.clear();
        mMarkerClickListener = null;
        mStatusCallback = null;
    }
}
