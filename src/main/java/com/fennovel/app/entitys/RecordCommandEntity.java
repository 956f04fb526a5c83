/*
 * Holds a device's network setting and recording-time name and value as text.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

public class RecordCommandEntity {
    private String equipNet;
    private String recordTimesName;
    private String recordTimesValue;

    /**
     * Null or empty gives false; otherwise the text is parsed as a float, so "1" and "1.0" both
     * give true, and non-numeric text throws NumberFormatException.
     */
    public boolean is4G() {
        return !TextUtils.isEmpty(equipNet) && (Float.parseFloat(equipNet) == 1);
    }

    public void setEquipNet(String equipNet) {
        this.equipNet = equipNet;
    }

    public String getEquipNet() {
        return equipNet;
    }

    public String getRecordTimesName() {
        return recordTimesName;
    }

    public void setRecordTimesName(String recordTimesName) {
        this.recordTimesName = recordTimesName;
    }

    public String getRecordTimesValue() {
        return recordTimesValue;
    }

    public void setRecordTimesValue(String recordTimesValue) {
        this.recordTimesValue = recordTimesValue;
    }
}
