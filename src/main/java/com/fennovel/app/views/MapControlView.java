/*
 * Wires the buttons of an inflated layout to a map and to caller callbacks. All five buttons share
 * one onClick that dispatches on view id. The location, panorama and locate-now buttons only call
 * their callbacks when these are set, and the location button also logs a usage event tagged with
 * buryingSource. The zoom buttons change the map's zoom by one step, clamped to 3..19, and then
 * controlZoom updates which of them are enabled. Zoom taps do nothing until a map that is not
 * isNull is set.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.app.utils.BuryingPointUtils;
import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;

/** The buttons over a map: locate, street view, locate now, zoom in and out. */
public class MapControlView extends LinearLayout implements View.OnClickListener {
    /**
     * Read once by the constructor as pixel padding, so a change only affects views built
     * afterwards.
     */
    public static int DEFAULTPADDING = 6;
    public static int DEFAULTPADDINGBOTTOM = 6;
    /**
     * These bounds serve both the clamp in onClick and the enabling in controlZoom.
     */
    private static final float MAX_ZOOM = 19;
    private static final float MIN_ZOOM = 3;

    private final CheckBox panorama;
    private final View locateImmediately;
    private final View zoomIn;
    private final View zoomOut;
    private Map map;
    private int buryingSource;
    private LocationCallback locationCallback;
    private PanoramaCallback panoramaCallback;
    private LocationImmediatelyCallback locationImmediatelyCallback;

    public interface LocationCallback {
        void location();
    }

    public interface PanoramaCallback {
        void openPanorama();

        void closePanorama();
    }

    public interface LocationImmediatelyCallback {
        void locationImmediately();
    }

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setPadding(DEFAULTPADDING, DEFAULTPADDING, DEFAULTPADDING, DEFAULTPADDINGBOTTOM);
        LayoutInflater.from(context).inflate(R.layout.view_map_control, this, true);
        panorama = findViewById(R.id.map_control_panorama);
        locateImmediately = findViewById(R.id.map_control_locate_now);
        zoomIn = findViewById(R.id.map_control_zoom_in);
        zoomOut = findViewById(R.id.map_control_zoom_out);
        findViewById(R.id.map_control_location).setOnClickListener(this);
        panorama.setOnClickListener(this);
        locateImmediately.setOnClickListener(this);
        zoomIn.setOnClickListener(this);
        zoomOut.setOnClickListener(this);
    }

    public void setMap(Map mapToControl) {
        setMap(mapToControl, true);
    }

    /** The map the buttons act on; the zoom buttons show when showZoom is set. */
    public void setMap(Map mapToControl, boolean showZoom) {
        map = mapToControl;
        zoomIn.setVisibility(showZoom ? VISIBLE : GONE);
        zoomOut.setVisibility(showZoom ? VISIBLE : GONE);
        // Zoom state is only read from a map that is present and not isNull; otherwise the zoom
        // buttons keep their enabled state.
        if (map != null && !map.isNull()) {
            controlZoom();
        }
    }

    /** Where the map was opened from, for the usage events of its buttons. */
    public void setBuryingSource(int source) {
        buryingSource = source;
    }

    public CompoundButton getPanoramaControl() {
        return panorama;
    }

    public View getLocateImmediatelyImageview() {
        return locateImmediately;
    }

    public void setLocationCallback(LocationCallback callback) {
        locationCallback = callback;
    }

    public void setPanoramaCallback(PanoramaCallback callback) {
        panoramaCallback = callback;
    }

    public void setLocationImmediatelyCallback(LocationImmediatelyCallback callback) {
        locationImmediatelyCallback = callback;
    }

    /** Enables the zoom buttons that can still act at the map's zoom. */
    public void controlZoom() {
        if (map == null || map.isNull()) {
            return;
        }
        // At zoom 19 zoom-in is disabled and at 3 zoom-out is disabled; at 18.5 both stay enabled.
        zoomIn.setEnabled(map.getZoom() < MAX_ZOOM);
        zoomOut.setEnabled(map.getZoom() > MIN_ZOOM);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.map_control_location) {
            BuryingPointUtils.onDeviceEvent(getContext(), String.valueOf(buryingSource), "location");
            if (locationCallback != null) {
                locationCallback.location();
            }
        } else if (id == R.id.map_control_panorama) {
            if (panoramaCallback != null) {
                // The CheckBox has already toggled when the click arrives, so checked means the
                // user just turned panorama on.
                if (panorama.isChecked()) {
                    panoramaCallback.openPanorama();
                } else {
                    panoramaCallback.closePanorama();
                }
            }
        } else if (id == R.id.map_control_locate_now) {
            if (locationImmediatelyCallback != null) {
                locationImmediatelyCallback.locationImmediately();
            }
        } else if (map != null && !map.isNull()) {
            float step = id == R.id.map_control_zoom_in ? 1 : -1;
            // At zoom 18.6, zoom in gives min(19, 19.6) = 19; at 3.4, zoom out gives max(3, 2.4) =
            // 3.
            float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, map.getZoom() + step));
            map.animateCamera(new MyCameraUpdate(), zoom);
            // Reads the zoom the map reports right after animateCamera returns.
            controlZoom();
        }
    }
}
