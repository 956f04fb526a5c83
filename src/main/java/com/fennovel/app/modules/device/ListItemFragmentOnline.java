/*
 * Fills the online page; the request carries the user's id and the "online" state.
 */
package com.fennovel.app.modules.device;

/** The devices online. */
public class ListItemFragmentOnline extends ListItemFragment {

    @Override
    public void getNetData() {
        mSProxy.Method("GetOrganizeForDevList", userId(), "online");
    }
}
