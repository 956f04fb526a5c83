/*
 * Pages a ViewPager over the caller's fragment list, held as given rather than copied: position n
 * returns the nth fragment and the page count is the list's size, so positions must stay below
 * that size.
 */
package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** The pages of the device list: one fragment per state. */
public class HomeListAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    public HomeListAdapter(FragmentManager manager, ArrayList<Fragment> fragments, Context context) {
        super(manager);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
