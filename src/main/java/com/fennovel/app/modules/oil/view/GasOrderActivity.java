/*
 * Hosts GasOrderFragment in gas_order_container under the gas_order_list title.
 */
package com.fennovel.app.modules.oil.view;

import android.os.Bundle;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;

/** The user's fuel orders: the host of GasOrderFragment. */
@ContentView(R.layout.activity_gas_order)
public class GasOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the existing one, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.gas_order_container, new GasOrderFragment()).commit();
        }
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("gas_order_list"));
    }
}
