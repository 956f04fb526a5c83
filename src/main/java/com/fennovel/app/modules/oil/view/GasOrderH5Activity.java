package com.fennovel.app.modules.oil.view;

/** The pay page of a new fuel order ("mUrl"). */
public class GasOrderH5Activity extends GasActivityH5Activity {

    @Override
    public void initNavigationBar() {
        super.initNavigationBar();
        getNavigation().setNavTitle(mLanguageUtil.getString("gas_order_pay"));
    }
}
