// Stand-in for the Baidu panorama SDK, which no registry serves: street imagery is not rebuilt. A plain view
// that shows the place it was asked for and reports the load to its listener.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

public class PanoramaView extends TextView {
    private PanoramaViewListener listener;

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setBackgroundColor(0xFF5D6D7E);
        setTextColor(0xFFFFFFFF);
    }

    public void setPanoramaViewListener(PanoramaViewListener panoramaViewListener) {
        listener = panoramaViewListener;
    }

    public void setPanorama(double lng, double lat) {
        if (listener != null) {
            listener.onLoadPanoramaBegin();
        }
        setText(String.format(Locale.US, "%.5f, %.5f", lat, lng));
        if (listener != null) {
            listener.onLoadPanoramaEnd("");
        }
    }
}
