package com.fennovel.app.entitys;

import java.io.Serializable;

/** An alarm of a device: what happened, where (GPS) and when. */
public class AlarmInfo implements Serializable {
    public String id;
    public String imei;
    public String devName;
    public String statusName;
    public String lat;
    public String lng;
    public String addr;
    public String pushTime;
    /** Set for a SIM-expiry alarm: the SIM to recharge. */
    public String iccid;
}
