package com.fennovel.app.modules.device;

/** The devices not yet activated. */
public class ListItemFragmentActive extends ListItemFragment {

    @Override
    public void getNetData() {
        mSProxy.Method("GetOrganizeForDevList", userId(), "inactive");
    }
}
