/*
 * Fills the offline page; the request carries the user's id and the "offline" state.
 */
package com.fennovel.app.modules.device;

/** The devices offline. */
public class ListItemFragmentOffline extends ListItemFragment {

    @Override
    public void getNetData() {
        mSProxy.Method("GetOrganizeForDevList", userId(), "offline");
    }
}
