/*
 * Draws from Map's lists at the screen pixels given by Map.toScreen. It turns touches into a tap
 * or a drag for Map by the distance between down and up. Its first non-zero size tells Map it is
 * laid out.
 */
package com.fennovel.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

/** The plain view the map is drawn on: a background, the circles, the markers and the phone's position. */
class MapSurface extends View {
    private static final int BACKGROUND = Color.rgb(232, 236, 226);
    private final Map map;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int touchSlop;
    private float downX;
    private float downY;

    MapSurface(Context context, Map map) {
        super(context);
        this.map = map;
        // Movement under the platform touch slop counts as a tap.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The phone's marker: a blue dot with its label. */
    static View phoneView(Context context, String label) {
        TextView view = new TextView(context);
        view.setText(label);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setPadding(12, 6, 12, 6);
        view.setBackgroundColor(Color.rgb(62, 127, 255));
        return view;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A zero size is not reported, so Map stays unloaded until a real layout.
        if (w > 0 && h > 0) {
            map.onSurfaceSized();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUND);
        paint.setStyle(Paint.Style.FILL);
        // Circles share a blue fill at alpha 60 of 255, so overlaps darken.
        paint.setColor(Color.argb(60, 62, 127, 255));
        for (MyCircleOverlay circle : map.circles) {
            double[] center = map.toScreen(circle.center.mLatLng.latitude, circle.center.mLatLng.longitude);
            double[] edge = map.toScreen(circle.center.mLatLng.latitude
                    + Math.toDegrees(circle.radiusMeters / 6378137.0), circle.center.mLatLng.longitude);
            canvas.drawCircle((float) center[0], (float) center[1], (float) Math.abs(center[1] - edge[1]), paint);
        }
        // getMarkers is ordered bottom to top, so later markers paint over earlier ones, and the
        // phone marker paints over all of them.
        for (MyMarker marker : map.getMarkers()) {
            draw(canvas, marker);
        }
        if (map.phoneMarker != null && map.isShowPhone()) {
            draw(canvas, map.phoneMarker);
        }
    }

    private void draw(Canvas canvas, MyMarker marker) {
        if (marker.icon == null) {
            return;
        }
        Bitmap bitmap = marker.icon.bitmap;
        float[] corner = corner(marker);
        // A marker alpha of 0.5 gives a paint alpha of 127; it is set back to 255 afterwards for
        // the shared paint.
        paint.setAlpha((int) (marker.alpha * 255));
        canvas.drawBitmap(bitmap, corner[0], corner[1], paint);
        paint.setAlpha(255);
    }

    private float[] corner(MyMarker marker) {
        double[] point = map.toScreen(marker.mMyLatLng.mLatLng.latitude, marker.mMyLatLng.mLatLng.longitude);
        Bitmap bitmap = marker.icon.bitmap;
        // Anchors are fractions of the bitmap: anchor (0.5, 0.5) on a 40×40 icon at (100, 200)
        // puts the corner at (80, 180).
        return new float[]{(float) point[0] - marker.anchorX * bitmap.getWidth(),
                (float) point[1] - marker.anchorY * bitmap.getHeight()};
    }

    boolean hit(MyMarker marker, float x, float y) {
        if (marker.icon == null) {
            return false;
        }
        float[] corner = corner(marker);
        Bitmap bitmap = marker.icon.bitmap;
        // Hits use the same corner as drawing, so the icon's whole rectangle, edges included, can
        // be clicked.
        return x >= corner[0] && x <= corner[0] + bitmap.getWidth()
                && y >= corner[1] && y <= corner[1] + bitmap.getHeight();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // Both axes must stay under the slop for a tap; otherwise the whole movement is
                // applied once, on release.
                if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                    map.onTap(event.getX(), event.getY());
                } else {
                    map.onDrag(dx, dy);
                }
                return true;
            default:
                return true;
        }
    }
}
