// Stand-in for the Baidu navigation SDK, which no registry serves: a point of a route, in BD-09.
package com.baidu.navisdk.adapter;

public class BNRoutePlanNode {
    final double longitude;
    final double latitude;

    public BNRoutePlanNode(double longitude, double latitude) {
        this.longitude = longitude;
        this.latitude = latitude;
    }
}
