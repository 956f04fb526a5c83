package com.fennovel.map.listener;

import com.baidu.lbsapi.panoramaview.PanoramaViewListener;

/** What the street view beside the map tells its screen. */
public interface OnPanoramaReadyCallback extends PanoramaViewListener {
}
