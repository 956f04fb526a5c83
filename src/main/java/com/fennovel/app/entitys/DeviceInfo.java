package com.fennovel.app.entitys;

/** What a device's SIM card may be. */
public class DeviceInfo {
    /** The SIM operators by type number. */
    public interface SIMTYPE {
        int CARD_SHANGTONG = 5;
    }
}
