package com.fennovel.app.entitys;

/** The smart risk alert's setting of a device. */
public class RiskRaiConfigInfo {
    private boolean enabled;

    public boolean getEnabled() {
        return enabled;
    }
}
