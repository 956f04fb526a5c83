/*
 * WheelView calls these on touch down and after the release has set the new item.
 */
package com.fennovel.app.views.wheelview.views;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
