package com.fennovel.app.entitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fennovel.app.modules.rai.activity.IntroduceRaiActivity;
import com.fennovel.app.modules.rai.activity.RiskManagementActivity;

/** Which risk-alert screen a device opens: the management once it has a risk alert in use, else the introduction. */
public class RaiShowPageInfo {
    public String imei;
    /** "1": a risk alert is bought or on trial. */
    public String pageStatus;

    public Intent getPageStatus(Context context, Bundle extras) {
        Class<?> page = "1".equals(pageStatus) ? RiskManagementActivity.class : IntroduceRaiActivity.class;
        return new Intent(context, page).putExtras(extras);
    }
}
