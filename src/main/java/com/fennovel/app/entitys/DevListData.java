package com.fennovel.app.entitys;

import java.util.List;

/** One page of the device list: its devices and the user's device counts by state. */
public class DevListData {
    public int total;
    public int onlineCount;
    public int offlineCount;
    public int inactiveCount;
    public List<Device> list;
}
