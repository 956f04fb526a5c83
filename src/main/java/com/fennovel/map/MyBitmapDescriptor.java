/*
 * Holds the bitmap a marker draws. It is decoded from a resource through the Map's context, or
 * rendered from a view laid out at its unconstrained natural size.
 */
package com.fennovel.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;

/** A marker's picture: a drawable, or a view drawn into a bitmap at its natural size. */
public class MyBitmapDescriptor {
    final Bitmap bitmap;

    public MyBitmapDescriptor(int drawableRes) {
        bitmap = BitmapFactory.decodeResource(Map.getContext().getResources(), drawableRes);
    }

    public MyBitmapDescriptor(View view) {
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(unspecified, unspecified);
        // Clamped to at least 1 because Bitmap.createBitmap rejects a zero width or height, which
        // an empty view would measure.
        int width = Math.max(1, view.getMeasuredWidth());
        int height = Math.max(1, view.getMeasuredHeight());
        view.layout(0, 0, width, height);
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
    }
}
