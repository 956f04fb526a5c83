package com.fennovel.map.listener;

/** The navigation engine's answer: 1 no route, 3 route planned. */
public interface OnNaviErrorListener {
    void onNavi(int state);
}
