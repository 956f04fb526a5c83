package com.fennovel.app.entitys;

import java.io.Serializable;

/** One ad: where it shows (type), when, its text, picture and page. */
public class ADbean implements Serializable {
    /** 2 home map, 3 device list. */
    public int type;
    public long startTime;
    public long endTime;
    public String content;
    public String clickUrl;
    public String pics;

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getContent() {
        return content;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getPics() {
        return pics;
    }
}
