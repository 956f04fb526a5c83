/*
 * Fills the first page by asking GetOrganizeForDevList for the "all" state.
 */
package com.fennovel.app.modules.device;

/** All the user's devices. */
public class ListItemFragmentAll extends ListItemFragment {

    @Override
    public void getNetData() {
        mSProxy.Method("GetOrganizeForDevList", userId(), "all");
    }
}
