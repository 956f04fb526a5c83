// Stand-in for the Baidu panorama SDK, which no registry serves: what a street view tells its user.
package com.baidu.lbsapi.panoramaview;

public interface PanoramaViewListener {
    void onLoadPanoramaBegin();

    void onLoadPanoramaEnd(String json);

    void onLoadPanoramaError(String error);

    void onMoveStart();

    void onMoveEnd();

    void onCustomMarkerClick(String key);

    void onDescriptionLoadEnd(String json);

    void onMessage(String msgName, int msgType);
}
