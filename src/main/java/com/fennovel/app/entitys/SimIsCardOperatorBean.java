package com.fennovel.app.entitys;

/** A device's SIM: its ICCID and operator type. */
public class SimIsCardOperatorBean {
    public String iccid;
    public String simType;
}
