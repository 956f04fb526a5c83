/*
 * Receives a MapChange when a map change starts, continues and finishes.
 */
package com.fennovel.map.listener;

import com.fennovel.map.MapChange;

public interface OnMapStatusChangeCallBack {
    void onMapStatusChangeStart(MapChange change);

    void onMapStatusChange(MapChange change);

    void onMapStatusChangeFinish(MapChange change);
}
