package com.fennovel.app.entitys;

/** The hotel risk alert's settings of a device. */
public class HotelRaiConfigInfo {
    private static final String[] MONITOR_TIME_TYPES = {"whole_day", "whole_day_weekend", "day", "night", "custom"};

    private boolean enabled;
    /** "whole_day", "whole_day_weekend", "day", "night" or "custom". */
    public String monitorTimeType;
    /** "HH:mm-HH:mm" for a custom period. */
    public String monitorTimeExtra;
    /** The province and city, by name. */
    public String provinceCode;
    public String cityCode;
    public String[] districtCode;
    public String[] hotelType;
    /** Metres. */
    public String radius;
    /** Minutes. */
    public String stay;
    public String hotelName;

    public boolean getEnabled() {
        return enabled;
    }

    /** The monitor period's position among the monitor-time tags; custom when unknown. */
    public int getMonitorTimeType() {
        for (int i = 0; i < MONITOR_TIME_TYPES.length; i++) {
            if (MONITOR_TIME_TYPES[i].equals(monitorTimeType)) {
                return i;
            }
        }
        return MONITOR_TIME_TYPES.length - 1;
    }
}
