/*
 * Holds a RAI usage status with a name, a type and a target class; getRaiStatus turns null into
 * "", and both value constructors set raiType to "" so isSceneRAI stays false until raiType is
 * changed.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

public class RaiUseStatusBean {

    public Class<?> classObj;
    public String name;
    public String raiStatus;
    public String raiType;//SCENE_RAI为场景rai
    public String raiRemindFlag;

    public RaiUseStatusBean() {
    }

    public RaiUseStatusBean(String raiStatus, String name) {
        this.raiStatus = raiStatus;
        this.raiType = "";
        this.name = name;
    }

    public RaiUseStatusBean(String raiStatus) {
        this.raiStatus = raiStatus;
        this.raiType = "";
        this.name = "";
    }

    public boolean isSceneRAI() {
        return !TextUtils.isEmpty(raiType) && raiType.equals("SCENE_RAI");
    }

    public String getRaiStatus() {
        if (TextUtils.isEmpty(raiStatus)) {
            return "";
        }
        return raiStatus;
    }
}
