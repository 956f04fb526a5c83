package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/** A device on the map: its name on a coloured label above its icon, turned to its heading. */
public class MarkerView extends LinearLayout {
    public static int mOffineDevice = R.drawable.device_marker_offline;
    public static int mStaticDevice = R.drawable.device_marker_static;
    public static int mOnlineDevice = R.drawable.device_marker_online;

    private final TextView label;
    private final ImageView icon;

    public MarkerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_marker, this, true);
        label = findViewById(R.id.marker_label);
        icon = findViewById(R.id.marker_icon);
    }

    public void setIcon(int drawableRes) {
        icon.setImageResource(drawableRes);
    }

    public void setIcon(Bitmap bitmap) {
        icon.setImageBitmap(bitmap);
    }

    /** Loads the icon at url; the listener is told when it came. */
    public void setIcon(String url, SimpleImageLoadingListener listener) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(getContext().getApplicationContext()));
        }
        loader.loadImage(url, listener);
    }

    public void setMarkerContent(String name, int backgroundRes, int colorRes) {
        label.setText(name);
        label.setBackgroundResource(backgroundRes);
        label.setTextColor(ContextCompat.getColor(getContext(), colorRes));
    }

    /** Turns the icon to a heading in degrees, 0 north, clockwise. */
    public void setDegree(int degree) {
        icon.setRotation(degree);
    }

    /** The height of half the icon, as a fraction of the whole marker: the icon's centre measured from the bottom. */
    public float getAnchor() {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        return getMeasuredHeight() == 0 ? 0.5f : icon.getMeasuredHeight() / 2f / getMeasuredHeight();
    }
}
